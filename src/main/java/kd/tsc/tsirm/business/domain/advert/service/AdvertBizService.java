/*
 * Recruitment advert business logic, reached through one lazily created shared instance. It checks
 * whether an advert may be published, enabled or edited: the channel must be enabled, the position
 * status must allow it, the advert must not be stopped, no approval may be open and the end date
 * must not have passed. It turns advert edits into change bills that go to workflow, and it writes
 * approval snapshots back to adverts in two ways: with approval per channel, or by undoing the
 * approval. It decides direct versus pending publication by comparing start and end dates with the
 * start of a given day, and builds the localized result messages for callers. It also sets form
 * field visibility and editability per channel and page status, and sends message-center notices
 * that link to the advert detail page.
 */
package kd.tsc.tsirm.business.domain.advert.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.interaction.InteractionContext;
import kd.bos.entity.operate.interaction.KDInteractionException;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.position.service.PositionDataHelper;
import kd.tsc.tsirm.common.constants.advert.AdvertFieldConstants;
import kd.tsc.tsirm.common.entity.advert.HandlerResult;
import kd.tsc.tsirm.common.enums.advert.ChannelFieldEnum;
import kd.tsc.tsirm.common.util.CommonUtils;
import kd.tsc.tsrbd.common.constants.ChannelConstants;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * @description 招聘广告业务处理类
 */
public class AdvertBizService {
    public static final String ADVERT_CONFIRM_AUDIT = "advert_confirm_audit";
    public static final String ADVERT_CONFIRM_SAVE = "advert_confirm_save";
    public static final String ADVERT_BILL_CONFIRM = "advbill_confirm";

    private static final Log logger = LogFactory.getLog(AdvertBizService.class);

    private static final String MODULE = "AdvertBizService";

    /**
     * Helper for advert detail and snapshot records: queries published adverts and updates
     * snapshot approval statuses after workflow and approval steps.
     */
    private final AdvertDetailExDataHelper detailExDataHelper = AdvertDetailExDataHelper.getInstance();

    /**
     * Helper for approval bills: loads, saves and deletes them, and judges from a bill's state
     * whether publishing or editing is allowed.
     */
    private final AdvertApprovalDataHelper approvalDataHelper = AdvertApprovalDataHelper.getInstance();

    private AdvertBizService() {
    }

    /**
     * The JVM initializes this holder class only on the first getInstance call, so HELPER is built
     * once and every call returns that same instance without locking.
     */
    private static class AdvertBizServiceHolder {
        private static final AdvertBizService HELPER = new AdvertBizService();
    }

    public static AdvertBizService getInstance() {
        return AdvertBizServiceHolder.HELPER;
    }

    /**
     * @param advert 广告实体
     * @return 返回值为空代表符合发布条件, 否则为提示文案
     * @description 校验渠道是否启用、推广职位状态以及广告是否已停用
     */
    public String checkAdvPub(final DynamicObject advert) {
        // The channel check runs first, so a disabled channel returns its message before the
        // position or advert status is examined.
        final long channelId = advert.getLong("channel.id");
        final boolean channelIdIsEnable = AdvertBizService.getInstance().getChannelIdIsEnable(channelId);
        if (!channelIdIsEnable) {
            return ResManager.loadKDString("渠道被禁用，不允许操作。", "AdvertTplExCommonHelper_1",
                    "tsc-tsirm-business");
        }
        final DynamicObject position = advert.getDynamicObject("position");
        // A missing position gives a null status. Only a non-empty status other than D and G goes
        // on to the stop check. For example, "D", "G", an empty status or no position at all all
        // return posCloseTip.
        String posStatus = HRObjectUtils.isEmpty(position) ? null : position.getString("positionstatus");
        if (!"D".equals(posStatus) && !"G".equals(posStatus) && !HRStringUtils.isEmpty(posStatus)) {
            return checkAdvDisable(advert);
        }
        return posCloseTip();
    }

    /**
     * Shared message for a blocked position status, so callers outside this class can show the
     * same text.
     */
    public String posCloseTip() {
        return ResManager.loadKDString("请选择招聘职位状态为“招聘中/已暂停”的广告进行操作。", "AdvertBizService_0",
                "tsc-tsirm-business");
    }

    /**
     * @param advert 广告实体对象, 要求包含广告状态属性
     * @return 若广告已停用, 返回提示语, 否则返回空
     * @description 校验广告是否已经停用
     */
    public String checkAdvDisable(DynamicObject advert) {
        String errorMsg = null;
        final String advertStatus = advert.getString("advertstatus");
        // Only status "D" counts as stopped. Any other value, including null, returns null rather
        // than an empty string, so callers must test for null.
        if (HRStringUtils.equals(advertStatus, "D")) {
            errorMsg = ResManager.loadKDString("广告已停用，请先启用广告。", "AdvertBizService_2",
                    "tsc-tsirm-business");
        }
        return errorMsg;
    }

    /**
     * @param advert       广告实体, 要求包含审批单ID属性
     * @param isDirectPub  是否为发布操作
     * @return 存在未完结的审批单时返回提示语, 否则返回空字符串
     */
    public String checkAdvAuditStatus(final DynamicObject advert, boolean isDirectPub) {
        final long approvalId = advert.getLong("approvalid");
        // An approvalid of 0 means no approval bill is linked, so nothing can block the operation
        // and the method returns an empty string.
        if (approvalId == 0L) {
            return "";
        }
        final DynamicObject approval = approvalDataHelper.getApprovalStatusById(approvalId);
        boolean flag;
        // Publishing and editing use different approval-state tests from the helper. Either
        // failure produces the same message, which carries the bill number.
        if (isDirectPub) {
            flag = approvalDataHelper.canPubByAdvertId(approval);
        } else {
            flag = approvalDataHelper.canEditByAdvertId(approval);
        }
        if (!flag) {
            final String billNo = approval.getString("billno");
            String tip = ResManager.loadKDString("当前广告存在未完结的审批单%s，无法提交新的修改广告申请", "AdvertBizService_1",
                    "tsc-tsirm-business");
            // Locale.ROOT keeps the %s substitution independent of the JVM default locale.
            return String.format(Locale.ROOT, tip, billNo);
        }
        return "";
    }

    /**
     * @param advert 广告主实体
     * @return 广告变更单的主键ID
     * @description 根据广告信息生成变更单, 并提交工作流
     */
    public long editAdvertInfoByAudit(final DynamicObject advert, OperationResult operationResult) {
        // The change bill is built from the advert and marked with billstatus A and auditstatus B
        // before the workflow match check runs, so the check sees those values.
        final DynamicObject newAdvertBill = AdvBillTplDataHelper.getInstance().genAdvBillByAdvertEdit(advert);
        newAdvertBill.set("billstatus", "A");
        newAdvertBill.set("auditstatus", "B");
        String matchErrMsg = AdvertTplExCommonHelper.matchWorkflowCheck(newAdvertBill);
        // When no workflow matches, the result is filled as failed and shown before the throw, so
        // a caller holding operationResult can read the message; the KDBizException then aborts
        // the operation.
        if (HRStringUtils.isNotEmpty(matchErrMsg)) {
            logger.error("matchErrMsg:{}", matchErrMsg);
            operationResult.setMessage(matchErrMsg);
            operationResult.setSuccess(false);
            operationResult.setShowMessage(true);
            throw new KDBizException(matchErrMsg);
        }
        // Any exception from starting the workflow is logged and rethrown with a localized
        // message, so the snapshot update below runs only after the workflow started.
        try {
            AdvertTplExCommonHelper.touchOffWorkFlow(newAdvertBill);
        } catch (Exception exception) {
            logger.error("广告发布变审批时调用平台工作流失败", exception);
            throw new KDBizException(ResManager.loadKDString("广告审批调用平台工作流失败", "AdvertBizService_5",
                    "tsc-tsirm-business"));
        }
        // 将快照表中的审批状态变更成审批中
        detailExDataHelper.updateByNewAdvBill(newAdvertBill, advert.getLong("id"), "B");
        final String message = String.format(Locale.ROOT,
                ResManager.loadKDString("已成功提交审批，审批单编号为%s", "AdvertBizService_4", "tsc-tsirm-business"),
                newAdvertBill.getString("billno"));
        operationResult.setMessage(message);
        operationResult.setSuccess(true);
        operationResult.setShowMessage(false);
        // The new bill id goes back to the caller twice: as the "id" custom parameter of the
        // interaction context and as the return value. setShowMessage(false) keeps the success
        // text from being shown by default.
        InteractionContext interactionContext = new InteractionContext();
        Map<String, String> param = Maps.newHashMapWithExpectedSize(1);
        long billId = newAdvertBill.getLong("id");
        param.put("id", String.valueOf(billId));
        interactionContext.setCustShowParameter(param);
        operationResult.setInteractionContext(interactionContext);
        return billId;
    }

    /**
     *  弹出二次确认框
     * @param popKey      弹框的唯一ID
     * @param content     操作内容展示
     * @param btnName     按钮的文本名称
     * @param operateOption 操作参数选项
     */
    public void popConfirmForOp(final String popKey,final String content,final String btnName,OperateOption operateOption){
        // Opens the tsirm_custconfirm form with its button text, title and content under
        // btn_content, head and message, keyed by popKey. It always ends by throwing, so it never
        // returns normally.
        InteractionContext interactionContext = new InteractionContext();
        interactionContext.setCustShowFormId("tsirm_custconfirm");
        interactionContext.getCustShowParameter().put("btn_content", btnName);
        final String title = ResManager.loadKDString("流程变更提醒","AdvertBizService_7",
                "tsc-tsirm-business");
        interactionContext.getCustShowParameter().put("head",title);
        interactionContext.getCustShowParameter().put("message",content);
        // The stored confirmation result is cleared before the dialog is raised.
        operateOption.setVariableValue("interactionconfirmresult", "");
        throw new KDInteractionException(popKey, interactionContext);
    }

    /**
     * @param dataEntity 由审批快照表记录的广告单据实体
     *
     * @param operationResult 操作结果
     * @description 撤销广告单的变更记录, 将快照更新回广告表并删除审批单
     */
    public void reverseSnapToAdvert(final DynamicObject dataEntity, OperationResult operationResult) {
        // 需要撤销的
        DynamicObjectCollection approvalEntry = dataEntity.getDynamicObjectCollection("entryentity");
        // Every snapshot entry is marked as not needing approval. The bill is then reloaded by id
        // and passed to updateAdvertByApproval with false, and the adverts it returns decide the
        // direct-versus-pending message.
        for (DynamicObject advertSnap : approvalEntry) {
            advertSnap.set("isaudit", Boolean.FALSE);
        }
        // 快照表 更新到广告表
        DynamicObject fetchAdvertBill = approvalDataHelper.loadApprovalData(dataEntity.getLong("id"));
        List<DynamicObject> newAdvert = AdvertTplExCommonHelper.updateAdvertByApproval(new DynamicObject[]{fetchAdvertBill}, false);
        operationResult.setSuccess(true);
        operationResult.setMessage(getDirectPublishMsg(newAdvert));
        // The approval bill is deleted only after its snapshot was written to the adverts. The
        // interaction id is "0" because no bill remains, unlike editAdvertInfoByAudit, which
        // returns the new bill id.
        approvalDataHelper.deleteById(dataEntity.getLong("id"));
        InteractionContext interactionContext = new InteractionContext();
        Map<String, String> param = Maps.newHashMapWithExpectedSize(1);
        param.put("id", String.valueOf(0));
        interactionContext.setCustShowParameter(param);
        operationResult.setInteractionContext(interactionContext);
    }

    /**
     * @param positionIds 职位id集合
     * @param props       查询业务字段
     * @return 根据职位信息获取已发布的推广广告, 按渠道ID分组
     */
    public Map<Long, List<DynamicObject>> getPubAdvertByPositionId(final List<Long> positionIds, final String props) {
        // Published adverts are selected by status S, a channel other than the INTRECO channel and
        // reccategory 1030. A null or empty positionIds list adds no position filter, so published
        // adverts for all positions are returned.
        QFilter qSuccess = new QFilter("advertstatus", "=", "S");
        QFilter qChannel = new QFilter("channel", "!=", ChannelConstants.INTRECO_CHANNEL_ID);
        QFilter qReccategory = new QFilter("reccategory", "=", 1030L);
        QFilter and = qSuccess.and(qChannel).and(qReccategory);
        if (CollectionUtils.isNotEmpty(positionIds)) {
            and.and(new QFilter("position", "in", positionIds));
        }
        DynamicObject[] adverts = detailExDataHelper.getAdvertListByFilter(and.toArray(), props);
        // Groups by channel id, so each key holds every matching advert published on that channel.
        return Arrays.stream(adverts).collect(Collectors.groupingBy(adv -> adv.getDynamicObject("channel").getLong("id")));
    }

    /**
     * @param advertDetail 广告实体
     * @return true: 职位为空或职位状态为D false: 其他
     */
    public boolean checkPositionClose(final DynamicObject advertDetail) {
        // This overload treats only status D as closed and does not include G, unlike the Long
        // overload. A missing position counts as closed.
        final DynamicObject position = advertDetail.getDynamicObject("position");
        if (HRObjectUtils.isEmpty(position)) {
            return true;
        }
        final String positionStatus = position.getString("positionstatus");
        return HRStringUtils.equals(positionStatus, "D");
    }

    /**
     * @param positionId 推广职位ID
     * @return true: 职位不存在或职位状态为D/G 不允许发布 false: 允许发布
     */
    public boolean checkPositionClose(final Long positionId) {
        // Loads the position by id; a position that is not found counts as closed, and both D and
        // G block publishing.
        final DynamicObject position = PositionDataHelper.queryOneByPositionId(positionId);
        if (HRObjectUtils.isEmpty(position)) {
            return true;
        }
        final String positionStatus = position.getString("positionstatus");
        return HRStringUtils.equals(positionStatus, "D")
                || HRStringUtils.equals(positionStatus, "G");
    }

    /**
     * @param dataEntity 广告快照实体对象
     * @description 重新提交审批, 单据状态与快照审批状态变更为审批中
     */
    public void beforeSubmit2Flow(final DynamicObject dataEntity, OperationResult operationResult) {
        // Resubmission: the bill is set to status B in memory, and the snapshots linked to this
        // approval id are updated by the helper with "B" and "A".
        dataEntity.set("billstatus", "B");
        detailExDataHelper.updateApproveStatusByApprovalIdsWhenAgain(Collections.singletonList(dataEntity.getLong("id")), "B", "A");
        operationResult.setSuccess(true);
        operationResult.setMessage(ResManager.loadKDString("已成功提交审批。", "AdvertBizService_8",
                "tsc-tsirm-business"));
    }

    /**
     * @param dataEntity  广告变更单实体对象
     * @param notAuditList 无需拉起审批的渠道ID列表
     * @description 设置各渠道是否走审批, 将快照更新到广告表并汇总提示信息
     */
    public void auditAndPubAdvert(final DynamicObject dataEntity, List<Long> notAuditList, OperationResult operationResult) {
        // 设置每个渠道广告是否需要走审批
        DynamicObjectCollection approvalEntry = dataEntity.getDynamicObjectCollection("entryentity");
        // An entry whose channel id is in notAuditList gets isaudit false, every other entry gets
        // true. The channel id is autoboxed, so contains compares Long values.
        for (DynamicObject advertSnap : approvalEntry) {
            long channelId = advertSnap.getDynamicObject("channel").getLong("id");
            if (notAuditList.contains(channelId)) {
                // 无需审批的渠道 设置是否走审批为否
                advertSnap.set("isaudit", Boolean.FALSE);
            } else {
                advertSnap.set("isaudit",Boolean.TRUE);
            }
        }
        // The total channel count used in the messages is the number of snapshot entries.
        int channelNum = approvalEntry.size();
        // 1. 审批状态和广告单状态同步变成审批中
        dataEntity.set("billstatus", "B");
        detailExDataHelper.updateApproveStatusByAuditSnap(approvalEntry, "B");
        // 2. 将快照表字段变更到广告表(此过程包含是否符合直接发布的条件)
        DynamicObject fetchAdvertBill = approvalDataHelper.loadApprovalData(dataEntity.getLong("id"));
        // The bill is reloaded by id and passed to updateAdvertByApproval with true. The adverts
        // it returns are the ones checked for direct publication below, and the reloaded bill is
        // saved afterwards.
        List<DynamicObject> directAdverts = AdvertTplExCommonHelper.updateAdvertByApproval(new DynamicObject[]{fetchAdvertBill}, true);
        approvalDataHelper.saveByList(Collections.singletonList(fetchAdvertBill));
        operationResult.setSuccess(true);
        // 3. 统计直接发布与待生效的广告数量
        int directNum = 0;
        int waitNum=0;
        // Each returned advert counts as direct when its dates include today, otherwise as
        // waiting.
        for (DynamicObject advert : directAdverts) {
            Date startDate = advert.getDate("startdate");
            Date endDate = advert.getDate("enddate");
            // 如果该日期不在该范围内 则不进行发布
            if (advIsDirectPub(startDate, endDate, new Date())) {
                directNum++;
            } else {
                waitNum++;
            }
        }
        String returnMsg;
        // Only the mixed branch uses waitNum and directNum. The other two branches use
        // notAuditList.size() for the published or waiting count. An empty directAdverts list also
        // reaches the mixed branch and reports zero for both counts. Example: 3 entries, 2
        // channels without approval, and 1 direct plus 1 waiting advert gives
        // 共3个渠道，广告保存成功，待生效1条，发布成功1条，提交审批1条。
        if (directNum > 0 && waitNum == 0) {
            returnMsg = String.format(ResManager.loadKDString("共%d个渠道，广告发布成功%d条，提交审批%d条。",
                    "AdvertBizService_9", "tsc-tsirm-business"), channelNum, notAuditList.size(),
                    channelNum - notAuditList.size());
        } else if (waitNum > 0 && directNum == 0) {
            returnMsg = String.format(ResManager.loadKDString("共%d个渠道，广告保存成功，待生效%d条，提交审批%d条。",
                    "AdvertBizService_23", "tsc-tsirm-business"), channelNum, notAuditList.size(),
                    channelNum - notAuditList.size());
        } else {
            returnMsg = String.format(ResManager.loadKDString("共%d个渠道，广告保存成功，待生效%d条，发布成功%d条，提交审批%d条。",
                    "AdvertBizService_24", "tsc-tsirm-business"), channelNum, waitNum, directNum,
                    channelNum - notAuditList.size());
        }
        operationResult.setMessage(returnMsg);
    }

    /**
     * 设置广告名称全称
     */
    public void setAdvFullName(final DynamicObject advert) {
        // With isdisposcode set, every locale value of the name gets the position number in
        // full-width parentheses, so a name "Java Dev" with number "P01" becomes "Java Dev（P01）".
        // This branch needs a position; otherwise the name value itself is copied to fullname.
        boolean isDisPosCode = advert.getBoolean("isdisposcode");
        final OrmLocaleValue advName = (OrmLocaleValue) advert.get("name");
        if (isDisPosCode) {
            LocaleString fullName = new LocaleString();
            final DynamicObject position = advert.getDynamicObject("position");
            final String posNumber = position.getString("number");
            advName.forEach((key, value) -> {
                fullName.put(key, value + "（" + posNumber + "）");
            });
            advert.set("fullname", fullName);
        } else {
            advert.set("fullname", advName);
        }
    }

    /**
     * 重新统计职位的广告数量
     */
    public void updateOnePosAdvCount(final List<DynamicObject> adverts) {
        // A null or empty list does nothing. Only the first advert's position is recounted, so
        // callers must pass adverts that share one position.
        if (CollectionUtils.isEmpty(adverts)) {
            return;
        }
        final long positionId = adverts.get(0).getDynamicObject("position").getLong("id");
        final List<Long> positionIds = Collections.singletonList(positionId);
        final Map<Long, HandlerResult> positionAdvCounts = AdvertTplExDataHelper.getInstance().countAdvert(positionIds);
        PositionDataHelper.updatePubCountByPositionId(positionAdvCounts, positionIds);
    }

    /**
     * @param formView           formView
     * @param channelId          渠道Id
     * @param operationStatus 页面状态
     * @param isDetailPage    是否为详情页
     * @description 根据渠道设置字段的显示与可编辑状态
     */
    public void judgeFieldShow(IFormView formView, long channelId,OperationStatus operationStatus,boolean isDetailPage) {
        // Channels without their own field list get the full channel field set hidden. Otherwise
        // only that channel's fields are shown, and the INTRECO rule then adjusts the reward
        // fields.
        String[] fieldsByChannels = ChannelFieldEnum.getFieldsByChannel(channelId);
        if (ArrayUtils.isEmpty(fieldsByChannels)) {
            // 其余渠道隐藏处理
            hiddenFields(formView, ChannelFieldEnum.ALL.getFields(),operationStatus,isDetailPage,Boolean.FALSE);
        } else {
            // 条件成立的渠道显示处理
            hiddenFields(formView, fieldsByChannels,operationStatus,isDetailPage,Boolean.TRUE);
            this.intrecoChannelRule(formView,channelId);
        }
    }

    private void intrecoChannelRule(IFormView formView, long channelId) {
        if(channelId == ChannelConstants.INTRECO_CHANNEL_ID){
            Long rewardRule = (Long)formView.getFormShowParameter().getCustomParam("rewardrule");
            long detailRewardRuleId = formView.getModel().getDataEntity().getLong("rewardrule.id");
            // && binds tighter than ||, so the rule counts as present when the show parameter is
            // non-null and non-zero, or when the data entity's rewardrule id is non-zero.
            if(null != rewardRule && rewardRule != 0L || detailRewardRuleId != 0 ){
                // 已存在激励方案时 禁止修改
                formView.setEnable(Boolean.FALSE,"rewardrule");
            }else{
                // Without a reward rule, all reward fields are hidden.
                formView.setVisible(Boolean.FALSE,"reward", "rewardrule", "rewardpoint", "rewardruledesc");
                // 弹性奖金激励规则细节
                formView.setVisible(Boolean.FALSE, "rewardamountflex");
            }

            // isreward and rewardcurrency are hidden for the INTRECO channel whether or not a rule
            // exists.
            formView.setVisible(Boolean.FALSE, "isreward", "rewardcurrency");
        }
    }

    /**
     * 根据页面状态设置字段的显示与可编辑状态
     */
    private void hiddenFields(IFormView formView, String[] fields,OperationStatus operationStatus,boolean isDetailPage,Boolean isShowField) {
        // All fields first get the requested visibility. Then each field goes into one bucket.
        // When hiding on an EDIT page, it is hidden, except on a detail page for fields marked
        // public for the detail page. On a VIEW page it is disabled. In every other case it is
        // enabled.
        formView.setVisible(isShowField, fields);
        List<String> fVisableList = Lists.newArrayListWithExpectedSize(10);
        List<String> fEnableList = Lists.newArrayListWithExpectedSize(10);
        List<String> enableList = Lists.newArrayListWithExpectedSize(10);
        for (String field : fields) {
            // Statuses are compared by getValue.
            if(!isShowField && operationStatus.getValue() == OperationStatus.EDIT.getValue()){
                if(!isDetailPage || !ChannelFieldEnum.isPublicForDetail(field)){
                    fVisableList.add(field);
                }
            }else if(operationStatus.getValue() == OperationStatus.VIEW.getValue()){
                fEnableList.add(field);
            }else{
                enableList.add(field);
            }
        }
        formView.setVisible(Boolean.FALSE, fVisableList.toArray(new String[0]));
        formView.setEnable(Boolean.FALSE, fEnableList.toArray(new String[0]));
        formView.setEnable(Boolean.TRUE, enableList.toArray(new String[0]));
        // The permission check must run after fields are enabled; otherwise setEnable(TRUE) would
        // overwrite its result for istop and isurgent.
        for (String field : enableList) {
            this.hasOpPerm(field,formView);
        }
        // delchannel is hidden on VIEW and shown on EDIT; any other status leaves it as it was.
        if(operationStatus.getValue() == OperationStatus.VIEW.getValue()){
            formView.setVisible(Boolean.FALSE,"delchannel");
        }else if(operationStatus.getValue() == OperationStatus.EDIT.getValue()) {
            formView.setVisible(Boolean.TRUE, "delchannel");
        }
    }

    private void hasOpPerm(String field, IFormView formView) {
        // Only istop and isurgent need an extra advert permission; their enabled state is set to
        // the result of that check.
        if(HRStringUtils.equals(field,"istop") ||HRStringUtils.equals(field,"isurgent")){
            final boolean hasPerm = AdvertPermHelper.getInstance().verifyHasAdvertPerm(field);
            formView.setEnable(hasPerm,field);
        }
    }

    /**
     * @description 根据当前时间与广告开始、截止日期判断直接发布还是待发布
     * @param advertEntity    广告实体对象
     * @return 是否直接发布
     */
    public boolean pubOrWaitByStart(final DynamicObject advertEntity) {
        // 设置发布时间 审批状态 广告状态(根据日期选择 是否为发布)
        Date pubDate = new Date();
        // Dates are compared with the start of today, but pubtime and refreshtime get the full
        // current timestamp.
        Date now = CommonUtils.getBeginDate(pubDate);
        final Date startDate = advertEntity.getDate("startdate");
        final Date endDate = advertEntity.getDate("enddate");
        String pubStatus = advertEntity.getString("advertstatus");
        boolean isDirectPub = false;
        // The end date is checked first, so an expired advert gets status A even with a null start
        // date. Example: today is the 10th and the start date is the 12th. If the status is S it
        // becomes A; with any other status it stays unchanged. The method returns false.
        if (null != endDate && CommonUtils.dateAfter(now,endDate)) {
            // 广告截至日期比当前日期早 广告为非正常发布
            advertEntity.set("advertstatus", "A");
        } else if (null == startDate || CommonUtils.equalLessDate(startDate, now)) {
            // 开始日期为空/开始日期与当前日期为同一天或者开始日期比今天早 则状态为直接发布
            advertEntity.set("pubtime", pubDate);
            advertEntity.set("refreshtime", pubDate);
            advertEntity.set("advertstatus", "S");
            isDirectPub = true;
        } else if(CommonUtils.dateAfter(startDate, now) && HRStringUtils.equals("S",pubStatus)) {
            // 开始日期比当前日期晚并且广告状态为S
            advertEntity.set("advertstatus", "A");
        }
        // approvestatus is set to Z on every path, including when advertstatus is left unchanged.
        advertEntity.set("approvestatus", "Z");
        return isDirectPub;
    }

    /**
     * 根据设置生效时间设置广告的相关状态、时间
     */
    public boolean advPubStatusByRangeDate(final DynamicObject advertDetail, final Date passDate) {
        final Date startDate = advertDetail.getDate("startdate");
        final Date endDate = advertDetail.getDate("enddate");
        // On direct publish pubtime and refreshtime are set and the status becomes "S".
        // Otherwise the status becomes "A".
        boolean isDirectPub = advIsDirectPub(startDate, endDate, passDate);
        // Unlike pubOrWaitByStart, every non-direct case sets A here, including an expired advert,
        // and approvestatus is not touched.
        if (isDirectPub) {
            advertDetail.set("pubtime", passDate);
            advertDetail.set("refreshtime", passDate);
            advertDetail.set("advertstatus", "S");
        } else {
            advertDetail.set("advertstatus", "A");
        }
        return isDirectPub;
    }

    /**
     * @param startDate  广告开始时间
     * @param endDate    广告截至时间
     * @param passDate   审批通过时间
     * @return boolean    是否需要直接发布
     */
    private boolean advIsDirectPub(Date startDate, Date endDate, Date passDate) {
        // The start and end dates are compared with the start of passDate's day. Null dates impose
        // no limit, so both null means direct. Example: passDate is the 5th at 15:00 and the start
        // date is the 5th, so the start is not after the day start and the result is true. An end
        // date of the 4th gives false.
        Date nowDate = CommonUtils.getBeginDate(passDate);
        boolean isDirectPub = true;
        if (null != startDate && CommonUtils.dateAfter(startDate, nowDate)) {
            // 开始时间比审批通过日期晚 则不直接发布
            isDirectPub = false;
        } else if (null != endDate && CommonUtils.dateAfter(nowDate, endDate)) {
            isDirectPub = false;
        }
        return isDirectPub;
    }


    /**
     * @param needApprovalAdverts  需要审批的广告
     * @param directPubList        直接发布的广告
     * @param waitPubList          待发布的广告
     * @param notConfChannels      无工作流的广告
     * @param errorList            渠道被禁用
     * @param isEnable             是否为启用操作
     * @return 根据各渠道拟定提示文案
     */
    public Pair<String, List<String>> getPublishMsg(final List<DynamicObject> needApprovalAdverts, final List<DynamicObject> directPubList, final List<DynamicObject> waitPubList, final List<IOperateInfo> notConfChannels, final List<IOperateInfo> errorList, boolean isEnable) {
        String opName = getPubName();
        if(isEnable){
            opName = getEnableName();
        }
        // The checks below run in order: approval, direct, waiting, disabled channel, no workflow.
        // The first category that holds every item returns a single message. If all lists are
        // empty, size 0 equals the approval count, so the method reports a successful submission
        // with an empty title.
        int size = needApprovalAdverts.size() + directPubList.size() + waitPubList.size() + notConfChannels.size() + errorList.size();
        List<String> resultMsg = Lists.newArrayListWithExpectedSize(size);
        String title = "";
        int auditNum = needApprovalAdverts.size(), pubNum = directPubList.size(), waitPubNum = waitPubList.size(), noConfNum = notConfChannels.size(),errorNum = errorList.size();
        if (size == needApprovalAdverts.size()) {
            resultMsg.add(ResManager.loadKDString("已成功提交审批。", "AdvertBizService_10", "tsc-tsirm-business"));
            return Pair.of(title, resultMsg);
        }
        if (size == directPubList.size()) {
            resultMsg.add(String.format(Locale.ROOT, ResManager.loadKDString("广告%s成功。", "AdvertBizService_11",
                    "tsc-tsirm-business"), opName));
            return Pair.of(title, resultMsg);
        }
        if (size == waitPubList.size()) {
            resultMsg.add(ResManager.loadKDString("广告保存成功，待发布。", "AdvertBizService_12", "tsc-tsirm-business"));
            return Pair.of(title, resultMsg);
        }
        // 所有渠道都被禁用
        if(size == errorNum){
            // A single disabled channel shows its own message; several disabled channels share one
            // generic message. The title "fail" marks the failure cases.
            if(size == 1){
                resultMsg.add(errorList.get(0).getMessage());
            }else{
                resultMsg.add(ResManager.loadKDString("渠道已禁用，请选择其他渠道或联系管理员。",
                        "AdvertTplExCommonHelper_1", "tsc-tsirm-business"));
            }
            return Pair.of("fail", resultMsg);
        }
        if (size == notConfChannels.size()) {
            resultMsg.add(AdvertFieldConstants.notHasWorkFlow());
            return Pair.of("fail", resultMsg);
        }
        // Each title segment ends with "，", and the last one is replaced by "。". Example: 1
        // waiting, 2 direct and 1 without workflow gives 共4条单据，广告保存成功，待发布1条，发布成功2条，失败1条。
        title += String.format(Locale.ROOT, ResManager.loadKDString("共%d条单据，", "AdvertBizService_3",
                "tsc-tsirm-business"), size);
        if (waitPubNum > 0) {
            title += String.format(Locale.ROOT, ResManager.loadKDString("广告保存成功，待发布%d条，", "AdvertBizService_13",
                    "tsc-tsirm-business"), waitPubNum);
        }
        if (pubNum > 0) {
            title += String.format(Locale.ROOT, ResManager.loadKDString("%s成功%d条，", "AdvertBizService_14",
                    "tsc-tsirm-business"),opName, pubNum);
        }
        if (auditNum > 0) {
            title += String.format(Locale.ROOT, ResManager.loadKDString("提交审批%d条，", "AdvertBizService_15",
                    "tsc-tsirm-business"), auditNum);
        }
        if (noConfNum + errorNum > 0) {
            title += String.format(Locale.ROOT, ResManager.loadKDString("失败%d条，", "AdvertBizService_16",
                    "tsc-tsirm-business"), noConfNum + errorNum);
        }
        if (HRStringUtils.isNotEmpty(title)) {
            title = title.substring(0, title.length() - 1) + "。";
        }
        // Detail lines follow the order approval, direct, waiting, no workflow, disabled channel.
        // The ResManager templates fill {0} and {1} from the arguments, while the direct line uses
        // String.format for %s.
        for (DynamicObject needApprovalAdvert : needApprovalAdverts) {
            String channelName = needApprovalAdvert.getDynamicObject("channel").getString("name");
            resultMsg.add(ResManager.loadKDString("{0}:\"{1}\"渠道广告已成功提交审批。", "AdvertBizService_17","tsc-tsirm-business",
                    new Object[]{needApprovalAdvert.get("number"), channelName}));
        }
        for (DynamicObject directPub : directPubList) {
            String channelName = directPub.getDynamicObject("channel").getString("name");
            resultMsg.add(directPub.get("number") + ":\"" + channelName + "\"" +
                    String.format(Locale.ROOT, ResManager.loadKDString("渠道广告%s成功。", "AdvertBizService_18",
                            "tsc-tsirm-business"), opName));
        }
        for (DynamicObject waitPub : waitPubList) {
            String channelName = waitPub.getDynamicObject("channel").getString("name");
            resultMsg.add(ResManager.loadKDString("{0}:\"{1}\"渠道广告保存成功，待发布。","AdvertBizService_19",
                    "tsc-tsirm-business", waitPub.get("number"), channelName));
        }
        for (IOperateInfo iOperateInfo : notConfChannels) {
            resultMsg.add(iOperateInfo.getMessage());
        }
        for (IOperateInfo errInfo : errorList) {
            resultMsg.add(errInfo.getMessage());
        }
        return Pair.of(title, resultMsg);
    }

    /**
     *  直接保存提示信息
     */
    public String getDirectPublishMsg(final List<DynamicObject> adverts) {
        // 循环查看是否有未到生效时间的, 判断需要显示待生效还是保存成功。
        // 广告保存成功, 待生效m条, 发布成功n条。
        int directNum = 0;
        int waitNum = 0;
        // Counts adverts the same way auditAndPubAdvert does, against the current time. An empty
        // list leaves both counts at zero and falls to the mixed message with 0 and 0.
        for (DynamicObject advert : adverts) {
            Date startDate = advert.getDate("startdate");
            Date endDate = advert.getDate("enddate");
            // 如果该日期不在该范围内 则不进行发布
            if (advIsDirectPub(startDate, endDate, new Date())) {
                directNum++;
            } else {
                waitNum++;
            }
        }
        String returnMsg;
        if (directNum > 0 && waitNum == 0) {
            returnMsg = AdvertFieldConstants.successPub();
        } else if (waitNum > 0 && directNum == 0) {
            returnMsg = ResManager.loadKDString("广告保存成功，待生效。","AdvertBizService_12", "tsc-tsirm-business");
        }else{
            returnMsg = String.format(ResManager.loadKDString("广告保存成功，待生效%d条，发布成功%d条。","AdvertBizService_22"
                    , "tsc-tsirm-business"), waitNum,directNum);
        }
        return returnMsg;
    }

    private String getPubName() {
        return ResManager.loadKDString("发布", "AdvertBizService_20", "tsc-tsirm-business");
    }

    private String getEnableName() {
        return ResManager.loadKDString("启用", "AdvertBizService_21", "tsc-tsirm-business");
    }

    /**
     * @param endDate    广告截至时间
     * @return 截止日期早于当前日期时返回提示语, 否则返回空字符串
     * @description 发布或启用操作校验
     */
    public String checkAdvEndDate(final Date endDate) {
        // A null end date means no limit and returns an empty string. Otherwise the date is
        // compared with the start of today.
        if (null != endDate) {
            String opName = getEnableName();
            Date now = CommonUtils.getBeginDate(new Date());
            if (CommonUtils.dateAfter(now, endDate)) {
                return String.format(Locale.ROOT, ResManager.loadKDString("截止日期早于当前日期，不允许%s。",
                        "AdvertBizService_30", "tsc-tsirm-business"), opName);
            }
        }
        return "";
    }

    /**
     * @description 获取被禁用的渠道Id集合
     */
    public List<Long> getDisableChannelIds() {
        HRBaseServiceHelper recruchnlnmHelper = new HRBaseServiceHelper("tsrbd_recruchnlnm");
        // Selects channel records whose enable field is "0". An empty result gives a new empty
        // list, so callers always get a list they can add to.
        DynamicObject[] query = recruchnlnmHelper.query("id", new QFilter("enable", "=", "0").toArray());

        if(ArrayUtils.isEmpty(query)){
            return Lists.newArrayListWithCapacity(10);
        }

       return Arrays.stream(query).map(channel-> channel.getLong("id")).collect(Collectors.toList());
    }

    /**
     * @description 获取渠道ID状态
     */
    public boolean getChannelIdIsEnable(Long channelId) {
        HRBaseServiceHelper recruchnlnmHelper = new HRBaseServiceHelper("tsrbd_recruchnlnm");
        // Loads the channel by id with only id and enable, and returns the enable flag as a
        // boolean.
        DynamicObject query = recruchnlnmHelper.queryOne("id,enable", channelId);
        return query.getBoolean("enable");
    }

    /**
     * @description 发送置顶或加急结束的消息提示
     */
    public void sendTopOrUrgentEndMessage(long pkId, String title, String templateNumber, long receiverId, String advertName) {
        // The notice goes to the single receiver with the current send time. entityNumber and
        // bizDataId tie it to the advert record, and the link opens that advert's detail page in
        // view mode.
        MessageInfo message = new MessageInfo();
        message.setType("message");
        message.setTitle(title);
        message.setTemplateNumber(templateNumber);
        String clientUrl = UrlService.getDomainContextUrl();
        // The link opens tsirm_advertdetailex in VIEW status for pkId, with the URL-encoded advert
        // name as caption.
        String url = clientUrl + "/?formId=tsirm_advertdetailex&pkId=" + pkId + "&type=base&status=VIEW&caption="
                + URLEncoder.encode(advertName, StandardCharsets.UTF_8);
        message.setContentUrl(url);
        message.setUserIds(Lists.newArrayList(receiverId));
        message.setSendTime(new Date(System.currentTimeMillis()));
        message.setEntityNumber("tsirm_advertdetailex");
        message.setBizDataId(pkId);
        MessageCenterServiceHelper.sendMessage(message);
    }

}
