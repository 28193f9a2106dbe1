/*
 * Builds the HTML fragments of interview notification emails: title lines, the per-group interview
 * table with candidate cards, a preview table filled with brace placeholders, an AI question
 * block, and Base64 data URLs for candidate photos. The public generateTable and
 * generateTableParam entries gather the arrangement's interview rows, groups and candidate rows,
 * derive the edit mail type and the editor notice model, and hand off to commonInterviewTable.
 * That method walks each group, writes method, position, organization, time and address lines,
 * then one candidate card per row through commonAssemblyEmailContent. The title methods write into
 * the caller's map instead of returning, and no mutable state is kept between calls.
 */
package kd.tsc.tsirm.business.domain.intv.service.intvmail;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;
import kd.tsc.tsirm.business.domain.intv.service.ai.AiConfigHelper;
import kd.tsc.tsirm.business.domain.intv.service.ai.InterviewAiService;
import kd.tsc.tsirm.business.domain.intv.service.intvupdate.ArgIntvUpdateResultEntity;
import kd.tsc.tsirm.business.domain.position.service.PositionHelper;
import kd.tsc.tsirm.common.entity.intv.intvmail.InterviewCancelModel;
import kd.tsc.tsirm.common.entity.intv.intvmail.InterviewMailAddrParam;
import kd.tsc.tsirm.common.entity.intv.intvmail.InterviewMailParam;
import kd.tsc.tsirm.common.entity.intv.intvmail.InterviewNoticeModel;
import kd.tsc.tsirm.common.enums.TSIRMPreDataEnum;
import kd.tsc.tsirm.common.enums.intv.InterviewMailType;
import kd.tsc.tsirm.common.util.IntvMailUtils;
import kd.tsc.tsrbd.common.enums.CfgMsgScenes;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public class InterviewEmailHelper {

    private static final Log LOG = LogFactory.getLog(InterviewEmailHelper.class);
    /**
     * Private so that getInstance hands out the one shared instance; the class has no per-instance
     * fields, so sharing it carries nothing between callers.
     */
    private InterviewEmailHelper() {
    }

    private final static InterviewEmailHelper INTERVIEW_EMAIL_HELPER = new InterviewEmailHelper();

    public static InterviewEmailHelper getInstance() {
        return INTERVIEW_EMAIL_HELPER;
    }

    /**
     * Keeps null as null instead of turning it into text; any other value is stringified and given
     * HTML4 entity escaping, so a candidate name such as "<b>Li" becomes "&lt;b&gt;Li" and cannot
     * inject markup into the mail body.
     */
    private static String escapeHtml(Object value) {
        return value == null ? null : StringEscapeUtils.escapeHtml4(value.toString());
    }

    /**
     * 取消面试
     */
    public void generateForCancel(Map<String, Object> conMap) {
        // The HTML_TITLE template has one placeholder, which gets the title div; the result goes
        // into the caller's map under "interviewertitle", with the dashed-line separator under
        // "interviewdashedline".
        String htmlTitle = InterviewAiHtml.HTML_TITLE.getHtml();
        String titleLabel = " <div class=\"title-content\">取消面试通知</div>";
        String title = String.format(htmlTitle, ResManager.loadKDString(titleLabel,
                "InterviewEmailHelper_35", "tsc-tsirm-business"));

        conMap.put("interviewertitle", title);
        conMap.put("interviewdashedline", InterviewAiHtml.HTML_DASHED_LINE.getHtml());
    }

    /**
     * 面试安排修改通知
     */
    public void generateFirstLineForUpdateObj(Map<String, Object> conMap) {
        String htmlTitle = InterviewAiHtml.HTML_TITLE.getHtml();
        // The candidate name is escaped before it is put in the title, because it comes from
        // user-entered resume data.
        String titleLabel = String.format(" <div class=\"title-content\">面试安排修改通知-%s</div>",
                escapeHtml(conMap.get("interviewcandiname")));
        String title = String.format(htmlTitle, titleLabel);
        conMap.put("interviewertitle", title);
        conMap.put("interviewdashedline", InterviewAiHtml.HTML_DASHED_LINE.getHtml());
    }

    /**
     * 面试安排修改通知
     */
    public void generateFirstLineForUpdate(Map<String, String> conMap) {
        String htmlTitle = InterviewAiHtml.HTML_TITLE.getHtml();
        // Same output as the Object-map variant, for callers whose variable map holds only
        // strings.
        String titleLabel = String.format(" <div class=\"title-content\">面试安排修改通知-%s</div>",
                escapeHtml(conMap.get("interviewcandiname")));
        String title = String.format(htmlTitle, titleLabel);
        conMap.put("interviewertitle", title);
        conMap.put("interviewdashedline", InterviewAiHtml.HTML_DASHED_LINE.getHtml());
    }

    /**
     * 面试任务邀约
     */
    public void generateFirstLineForArrangeObj(Map<String, Object> conMap) {
        String htmlTitle = InterviewAiHtml.HTML_TITLE.getHtml();
        // The flag may arrive as a Boolean or as text; text is read with Boolean.parseBoolean, so
        // "TRUE" gives true, "yes" gives false, and a missing key gives false.
        boolean ccFlag = conMap.get("ccFlag") != null && (conMap.get("ccFlag") instanceof Boolean
                ? (Boolean) conMap.get("ccFlag") : Boolean.parseBoolean(conMap.get("ccFlag").toString()));
        String titleLabel;
        // A carbon-copy recipient gets the "抄送" prefix in the title; the direct recipient gets the
        // plain invitation title, both naming the escaped candidate.
        if (ccFlag) {
            //是抄送
            titleLabel = String.format("<div class=\"title-content\">抄送-候选人<span class=\"interview-name\">【%s】"
                    + "</span>的面试任务邀约</div>", escapeHtml(conMap.get("interviewcandiname")));
        } else {
            titleLabel = String.format("<div class=\"title-content\">候选人<span class=\"interview-name\">"
                    + "【%s】</span>的面试任务邀约</div>", escapeHtml(conMap.get("interviewcandiname")));
        }
        String title = String.format(htmlTitle, titleLabel);
        conMap.put("interviewertitle", title);
        conMap.put("interviewdashedline", InterviewAiHtml.HTML_DASHED_LINE.getHtml());

    }

    public void generateFirstLineForArrange(Map<String, String> conMap) {
        String htmlTitle = InterviewAiHtml.HTML_TITLE.getHtml();
        // With a string map the flag is always parsed as text, so only a case-insensitive "true"
        // marks the mail as a carbon copy.
        boolean ccFlag = conMap.get("ccFlag") != null && Boolean.parseBoolean(conMap.get("ccFlag"));
        String titleLabel;
        if (ccFlag) {
            //是抄送
            titleLabel = String.format("<div class=\"title-content\">抄送-候选人<span class=\"interview-name\">【%s】"
                    + "</span>的面试任务邀约</div>", escapeHtml(conMap.get("interviewcandiname")));
        } else {
            titleLabel = String.format("<div class=\"title-content\">候选人<span class=\"interview-name\">"
                    + "【%s】</span>的面试任务邀约</div>", escapeHtml(conMap.get("interviewcandiname")));
        }
        String title = String.format(htmlTitle, titleLabel);
        conMap.put("interviewertitle", title);
        conMap.put("interviewdashedline", InterviewAiHtml.HTML_DASHED_LINE.getHtml());
    }

    /**
     * 直接发送表格
     * @param dataEntity 面试安排
     * @param interviewNoticeModel 安排类型
     * @param groupUpdateMap 修改
     * @return 表格
     */
    public static String generateTable(DynamicObject dataEntity, InterviewNoticeModel interviewNoticeModel,
                                       Map<Long, ArgIntvUpdateResultEntity> groupUpdateMap,
                                       InterviewNoticeModel editTypeNoticeModel) {
        //面试安排表
        DynamicObject[] interviewDbjList = IntvMailCommonHelper.getInterViewDbList(dataEntity);

        // 获取变量取值信息
        Map<String, String> variableInfo = IntvMailCommonHelper.getVariableInfo(dataEntity);

        // 获取候选人流程数据
        DynamicObject[] candidateDbList = IntvMailHelper.getCandidateDbArray(dataEntity);

        // Passes null cancel ids and cancel models, so this entry suits notices where no single
        // candidate is filtered out; with a CANCEL_SINGLE type those ids would be read.
        InterviewMailParam param = new InterviewMailParam(dataEntity, interviewDbjList, variableInfo, interviewNoticeModel, editTypeNoticeModel);
        return generateTableParam(param, candidateDbList, null, groupUpdateMap, null);
    }

    /**
     * 指定面试官生成表格
     * @param dataEntity 面试安排
     * @param interviewNoticeModel 安排类型
     * @param groupUpdateMap 修改
     * @return 表格
     */
    public static String generateTable(DynamicObject dataEntity, InterviewNoticeModel interviewNoticeModel,
                                       Map<Long, ArgIntvUpdateResultEntity> groupUpdateMap,
                                       InterviewNoticeModel editTypeNoticeModel, List<Long> interviewerId,
                                       List<DynamicObject> intvTaskList) {
        //面试安排表
        DynamicObject[] interviewDbjList = IntvMailCommonHelper.getInterViewDbList(dataEntity);

        // 获取变量取值信息
        Map<String, String> variableInfo = IntvMailCommonHelper.getVariableInfo(dataEntity);

        // 获取候选人流程数据
        DynamicObject[] candidateDbList = IntvMailHelper.getCandidateDbArray(dataEntity);

        InterviewMailParam param = new InterviewMailParam(dataEntity, interviewDbjList, variableInfo, interviewNoticeModel, editTypeNoticeModel);
        // The task list is stored on the param so that a candidate's detail link can carry the
        // interview task of the first listed interviewer.
        param.setIntvTaskList(intvTaskList);
        // Unlike the first overload, a non-empty interviewer id list here lets each candidate card
        // get a detail link.
        return generateTableParam(param, candidateDbList, null, groupUpdateMap, null, interviewerId);
    }

    /**
     * 组装表格
     */
    public static String generateTableParam(InterviewMailParam mailParam, DynamicObject[] candidateDbList,
                                            List<Long> candidateCancelIds,
                                            Map<Long, ArgIntvUpdateResultEntity> groupUpdateEntity,
                                            Map<Long, InterviewCancelModel> cancelModels, List<Long> interviewerId) {
        // The caller's notice type and edit notice type are combined into an InterviewMailType,
        // and the matching editor notice model is loaded from the arrangement; the table is then
        // built from a fresh param that carries this editor model.
        DynamicObject dataEntity = mailParam.getDataEntity();
        DynamicObject[] interviewDbjList = mailParam.getInterviewDbjList();
        InterviewNoticeModel noticeType = mailParam.getNoticeType();
        InterviewNoticeModel editNoticeType = mailParam.getEditNoticeType();

        DynamicObjectCollection groupEntry = IntvMailCommonHelper.getInterviewGroupByEntity(dataEntity);

        // 面试官id和邮件内容之间的映射 Long 面试官id、String 面试表格
        Map<Long, String> interviewerMailContentMap = Maps.newLinkedHashMapWithExpectedSize(16);

        InterviewMailType editType = IntvMailCommonHelper.getInterviewMailType(noticeType, editNoticeType);
        InterviewNoticeModel editorModel = IntvMailCommonHelper.getInterviewNoticeModel(dataEntity, editType);
        InterviewMailParam interviewTableParam = new InterviewMailParam(interviewDbjList, noticeType, editorModel);

        // The update-cancel flag is carried on the new param alongside the editor model.
        boolean isUpdateCancel = IntvMailCommonHelper.getIsUpdateCancel(noticeType, editNoticeType);
        interviewTableParam.setUpdateCancel(isUpdateCancel);
        // Both the task list and the data entity must be copied: commonInterviewTable reads the
        // data entity for the AI switch on the arrangement and the task list for detail links.
        interviewTableParam.setIntvTaskList(mailParam.getIntvTaskList());
        interviewTableParam.setDataEntity(mailParam.getDataEntity());
        return getInterviewTableByCfgMsg(interviewTableParam,
                candidateDbList, groupEntry, interviewerMailContentMap,
                candidateCancelIds, groupUpdateEntity, cancelModels, interviewerId);

    }

    public static String getInterviewTableByCfgMsg(InterviewMailParam mailParam, DynamicObject[] candidateDbList,
                                                   DynamicObjectCollection groupEntry,
                                                   Map<Long, String> interviewerMailContentMap,
                                                   List<Long> candidateCancelIds,
                                                   Map<Long, ArgIntvUpdateResultEntity> groupUpdateEntity,
                                                   Map<Long, InterviewCancelModel> cancelModels, List<Long> interviewerId) {
        // Thin pass-through kept so that callers holding an already prepared param can skip the
        // notice-type derivation done in generateTableParam.
        return commonInterviewTable(mailParam, candidateDbList, groupEntry, interviewerMailContentMap,
                candidateCancelIds, groupUpdateEntity, cancelModels, interviewerId);
    }

    public static String generateTableParam(InterviewMailParam mailParam, DynamicObject[] candidateDbList,
                                            List<Long> candidateCancelIds,
                                            Map<Long, ArgIntvUpdateResultEntity> groupUpdateEntity,
                                            Map<Long, InterviewCancelModel> cancelModels) {
        // Same preparation as the six-argument overload, but the task list and data entity are not
        // copied onto the new param, so the AI marker and task-id steps see only what the
        // three-argument constructor sets.
        DynamicObject dataEntity = mailParam.getDataEntity();
        DynamicObject[] interviewDbjList = mailParam.getInterviewDbjList();
        InterviewNoticeModel noticeType = mailParam.getNoticeType();
        InterviewNoticeModel editNoticeType = mailParam.getEditNoticeType();

        DynamicObjectCollection groupEntry = IntvMailCommonHelper.getInterviewGroupByEntity(dataEntity);

        // 面试官id和邮件内容之间的映射 Long 面试官id、String 面试表格
        Map<Long, String> interviewerMailContentMap = Maps.newLinkedHashMapWithExpectedSize(16);

        InterviewMailType editType = IntvMailCommonHelper.getInterviewMailType(noticeType, editNoticeType);
        InterviewNoticeModel editorModel = IntvMailCommonHelper.getInterviewNoticeModel(dataEntity, editType);
        InterviewMailParam interviewTableParam = new InterviewMailParam(interviewDbjList, noticeType, editorModel);

        boolean isUpdateCancel = IntvMailCommonHelper.getIsUpdateCancel(noticeType, editNoticeType);
        interviewTableParam.setUpdateCancel(isUpdateCancel);

        return getInterviewTableByCfgMsg(interviewTableParam,
                candidateDbList, groupEntry, interviewerMailContentMap,
                candidateCancelIds, groupUpdateEntity, cancelModels);

    }

    public static String getInterviewTableByCfgMsg(InterviewMailParam mailParam, DynamicObject[] candidateDbList,
                                                   DynamicObjectCollection groupEntry,
                                                   Map<Long, String> interviewerMailContentMap,
                                                   List<Long> candidateCancelIds,
                                                   Map<Long, ArgIntvUpdateResultEntity> groupUpdateEntity,
                                                   Map<Long, InterviewCancelModel> cancelModels) {
        // An empty interviewer list is passed, so commonAssemblyEmailContent builds no detail link
        // for any candidate.
        return commonInterviewTable(mailParam, candidateDbList, groupEntry, interviewerMailContentMap,
                candidateCancelIds, groupUpdateEntity, cancelModels, Lists.newArrayListWithCapacity(0));
    }

    /**
     * 组装面试表格内容 关于新增/修改/取消面试
     */
    private static String commonInterviewTable(InterviewMailParam mailParam, DynamicObject[] candidateDbList,
                                               DynamicObjectCollection groupEntry,
                                               Map<Long, String> interviewerMailContentMap,
                                               List<Long> candidateCancelIds,
                                               Map<Long, ArgIntvUpdateResultEntity> groupUpdateEntity,
                                               Map<Long, InterviewCancelModel> cancelModels, List<Long> interviewerId) {
        // addType decides whether this is a new, edit or cancel notice; editType is taken from the
        // editor model, so mailParam must carry a non-null edit notice type.
        InterviewNoticeModel addType = mailParam.getNoticeType();
        InterviewMailType editType = mailParam.getEditNoticeType().getInterviewMailType();

        List<DynamicObject> intvTaskList = mailParam.getIntvTaskList();

        // All groups share one ul-based table; each group appends its info lines, closes the ul,
        // then appends its candidate cards.
        StringBuilder ccTable = new StringBuilder(5200);
        ccTable.append("<ul class=\"interviewInf\">");
        for (DynamicObject group : groupEntry) {
            // For an edit notice, groups the update result reports as unchanged for this edit type
            // are skipped entirely.
            long groupId = group.getLong("id");
            if (addType.getInterviewMailType() == InterviewMailType.EDIT
                    && IntvMailHelper.editorInterviewProcess(groupUpdateEntity, editType, groupId)) {
                // 新增类型的修改面试安排 当前面试面试分组未发生变化时不处理
                continue;
            }

            // 当前面试安排下的候选人
            List<DynamicObject> groupList = IntvMailHelper.getGroupList(candidateDbList, group);
            // Only candidates of this group are rendered; for a single-candidate cancel, the list
            // is further narrowed to candidateCancelIds.
            String curGroupTable = assemblyOneInterviewerTable(groupList, candidateCancelIds,
                    addType.getInterviewMailType(), editType, interviewerId, intvTaskList);
            // An empty candidate section means nothing in this group is worth mailing, so its info
            // lines are not written either.
            if (HRStringUtils.isEmpty(curGroupTable)) {
                // 无数据不处理
                continue;
            }

            // isEditorUpdate decides below whether the time line may show the struck-through old
            // time.
            boolean isEditorUpdate = IntvMailHelper.getIsUpdate(addType, editType);
            String interviewMethod = addType.getInterviewMethodName();
            ccTable.append(String.format(InterviewAiHtml.HTML_TABLE.getHtml(),
                    ResManager.loadKDString("面试形式：", "InterviewEmailHelper_0", "tsc-tsirm-business"),
                    interviewMethod));

            // Position and organization are taken from the first candidate row of the whole array,
            // not of the current group, so every group shows the same position.
            String interviewPositionName = candidateDbList[0].getString("position.name");
            ccTable.append(String.format(InterviewAiHtml.HTML_TABLE.getHtml(),
                    ResManager.loadKDString("面试职位：", "InterviewEmailHelper_1", "tsc-tsirm-business"),
                    interviewPositionName));

            long positionId = candidateDbList[0].getLong("position.id");
            // When the position lookup returns null, the organization line is left out rather than
            // written empty.
            DynamicObject position = PositionHelper.queryOne(positionId);

            Optional.ofNullable(position).ifPresent(p -> {
                String useDept = IntvVariableInfoHelper.getUseDeptOrgName(position);
                ccTable.append(String.format(InterviewAiHtml.HTML_TABLE.getHtml(),
                        ResManager.loadKDString("用人组织：", "InterviewEmailHelper_2", "tsc-tsirm-business"),
                        useDept));
            });

            // 处理面试时间 根据修改信息 可能是修改后的面试时间 也可能是老的面试时间
            String formatInterviewTime = IntvMailCommonHelper.getFormatIntvTime(group);
            // For an edit notice, groupUpdateEntity must hold an entry for groupId, because
            // getInterviewTime reads it without a null check.
            getInterviewTime(groupUpdateEntity, groupId, ccTable, isEditorUpdate, formatInterviewTime);

            Long interviewMethodId = addType.getInterviewMethodId();

            // Only the two preset interview methods compared here get an address line; every other
            // method gets no 面试地点 line.
            if (TSIRMPreDataEnum.KEY_1010.getId().equals(interviewMethodId)
                    || TSIRMPreDataEnum.KEY_1040.getId().equals(interviewMethodId)) {
                boolean intvAddrChange = IntvMailHelper.getIntvAddrChange(groupUpdateEntity, group);
                // The two templates give a plain address line, or, when the address changed, the
                // new address followed by the old one struck through.
                String formatInterviewAddr = IntvMailHelper.getLineAddress(addType, editType, group, groupUpdateEntity,
                        null, new InterviewMailAddrParam("intvervedioaddress",
                                "<li><span class=\"interview-left\">面试地点：</span>%s </li>",
                                "<li><span class=\"interview-left\">面试地点：</span>" +
                                        "%s （原面试地点：<s style=\" text-decoration: line-through;\"> %s）</s></li>"),
                        intvAddrChange);
                ccTable.append(formatInterviewAddr);
            }
            // The ul opened at the start is closed here, so the loop can place the group's card
            // section after it; a following group appends its lines after these cards.
            ccTable.append("</ul>");
            ccTable.append(curGroupTable);

            // Cancel notices add no AI question; the loop goes on to the next group.
            if (addType.getFromCancel() != null && addType.getFromCancel()) {
                // 取消面试
                continue;
            }

            // 构建完table之后，再添加ai问题
            boolean interviewerAIOpen = AiConfigHelper.getInstance().getIfOpen("intervieweraiemail");
            // With the interviewer AI switch off, no AI question is added either.
            if (!interviewerAIOpen) {
                // 开关未开启，不加ai问题
                continue;
            }

            // The arrangement's own "interviewerai" flag must also be set; a null data entity just
            // skips the marker.
            DynamicObject argIntv = mailParam.getDataEntity();
            Optional.ofNullable(argIntv).ifPresent(dynamicObject -> {
                // Only the group's first candidate gets a marker, so each group carries at most
                // one, and the list is non-empty here because the group's card text was non-empty.
                if (argIntv.getBoolean("interviewerai")) {
                    // 分组第一个候选人作为ai问题的候选人，用花括号括起其id作为占位
                    ccTable.append("{").append(groupList.get(0).getLong("id")).append("}");

                }

            });

        }
        return ccTable.toString();
    }

    /**
     * 组装预览表格内容
     */
    public static String assemblyOneInterviewerTable4Preview(DynamicObject appfile, Map<String, Object> mailMap,
                                                             boolean isIntverMsg, DynamicObject dataEntity) {
        // Works only from mailMap values; each missing value is shown as a brace-wrapped label
        // such as {面试职位}, so a template preview still shows every line.
        StringBuilder ccTable = new StringBuilder(5200);
        ccTable.append("<ul class=\"interviewInf\">");
        ccTable.append(String.format(InterviewAiHtml.HTML_TABLE.getHtml(),
                ResManager.loadKDString("面试形式：", "InterviewEmailHelper_0", "tsc-tsirm-business"),
                mailMap.get("interviewmethod") == null ? "{面试形式}" : mailMap.get("interviewmethod")));

        Object interviewPositionName = mailMap.get("interviewpositionname");
        ccTable.append(String.format(InterviewAiHtml.HTML_TABLE.getHtml(),
                ResManager.loadKDString("面试职位：", "InterviewEmailHelper_1", "tsc-tsirm-business"),
                interviewPositionName == null ? "{面试职位}" : interviewPositionName));

        Object useDept = mailMap.get("adminorgsdpt");
        ccTable.append(String.format(InterviewAiHtml.HTML_TABLE.getHtml(),
                ResManager.loadKDString("用人组织：", "InterviewEmailHelper_2", "tsc-tsirm-business"),
                useDept == null ? "{用人组织}" : useDept));

        // Which time and address lines appear depends on the message scene: the arrange scene
        // shows the plain values, the cancel scene adds a struck-through old value, and any other
        // scene shows neither.
        Object formatInterviewTime = mailMap.get("interviewtime");
        if (CfgMsgScenes.ARRANGE_INTERVIEW.getBaseDataId().equals(mailMap.get("msgSceneType"))) {
            ccTable.append(String.format("<li><span class=\"interview-left\">面试时间：</span>%s</li>",
                    formatInterviewTime == null ? "{面试时间}" : formatInterviewTime));
            // Phone interviews get no address line; here the method is compared with the localized
            // label for 电话面试.
            if (!ResManager.loadKDString("电话面试", "InterviewEmailHelper_6", "tsc-tsirm-business")
                    .equals(mailMap.get("interviewmethod"))) {
                // The (String) cast needs "interviewlocation" to be a String or null; when it is
                // empty the video address is used, and when that is also missing the value becomes
                // "" and prints as {面试地址}.
                Object interviewLocation = StringUtils.isEmpty((String) mailMap.get("interviewlocation"))
                        ? (mailMap.get("interviewvediolocation") == null ? "" : mailMap.get("interviewvediolocation"))
                        : mailMap.get("interviewlocation");
                ccTable.append(String.format(Locale.ROOT, "<li><span class=\"interview-left\">面试地点：</span>%s </li>",
                        HRObjectUtils.isEmpty(interviewLocation) ? "{面试地址}" : interviewLocation));
            }
        } else if (CfgMsgScenes.CANCEL_INTERVIEW.getBaseDataId().equals(mailMap.get("msgSceneType"))) {
            // The preview has no real old time, so the struck-through part shows the localized
            // label 原面试时间 itself.
            ccTable.append(String.format(Locale.ROOT, "<li><span class=\"interview-left\">面试时间："
                            + "</span>%s （原面试时间：<s style=\" text-decoration: line-through;\"> %s）</s></li>",
                    HRObjectUtils.isEmpty(formatInterviewTime) ? "{面试时间}" : formatInterviewTime,
                    ResManager.loadKDString("原面试时间", "InterviewEmailHelper_11", "tsc-tsirm-business")));
            // In the cancel scene the method is compared with the literal text 电话面试 rather than
            // the localized label.
            if (!"电话面试".equals(mailMap.get("interviewmethod"))) {
                Object interviewlocation = StringUtils.isEmpty((String) mailMap.get("interviewlocation"))
                        ? (mailMap.get("interviewvediolocation") == null ? "" : mailMap.get("interviewvediolocation"))
                        : mailMap.get("interviewlocation");
                // As with the time line, the old address slot is filled with the label 原面试地点.
                ccTable.append(String.format(Locale.ROOT, "<li><span class=\"interview-left\">面试地点：</span>%s "
                                + "（原面试地点：<s style=\" text-decoration: line-through;\"> %s）</s></li>", HRObjectUtils.isEmpty(interviewlocation)
                        ? "{面试地点}" : interviewlocation, ResManager.loadKDString("原面试地点",
                        "InterviewEmailHelper_14", "tsc-tsirm-business")));
            }
        }
        ccTable.append("</ul>");
        // The app file's candidate card is built in preview mode: no detail link and href stripped
        // from the wrapper.
        ccTable.append(assemblyEmailContent(appfile, isIntverMsg));

        // With the global interviewer AI switch off, the preview ends after the card.
        boolean interviewerAIOpen = AiConfigHelper.getInstance().getIfOpen("intervieweraiemail");
        if (!interviewerAIOpen) {
            // 开关未开启，直接返回
            return ccTable.toString();
        }
        Optional.ofNullable(dataEntity).ifPresent(dynamicObject -> {
            if (dataEntity.getBoolean("interviewerai")) {
                // In preview the AI block uses the fixed default answer, so no model call is made.
                ccTable.append(InterviewEmailHelper.appendAiQuestion(appfile, true));
            }
        });
        return ccTable.toString();
    }

    private static String assemblyOneInterviewerTable(List<DynamicObject> dynamicObjects, List<Long> candidateCancelIds,
                                                      InterviewMailType type, InterviewMailType editType, List<Long> interviewerId, List<DynamicObject> intvTaskList) {
        // Thin pass-through to the shared card builder, which keeps this call site's argument
        // order.
        return commonAssemblyOneInterviewerTable(dynamicObjects,
                candidateCancelIds, type, editType, interviewerId, intvTaskList);
    }

    private static String commonAssemblyOneInterviewerTable(List<DynamicObject> dynamicObjects,
                                                            List<Long> candidateCancelIds,
                                                            InterviewMailType type,
                                                            InterviewMailType editType,
                                                            List<Long> interviewerId,
                                                            List<DynamicObject> intvTaskList) {
        // hasText records whether any candidate passed the cancel filter.
        boolean hasText = false;
        StringBuilder interviewerTable = new StringBuilder(5200);
        for (DynamicObject dynamicObject : dynamicObjects) {
            long candidateId = dynamicObject.getLong("id");
            // For a single-candidate cancel, candidateCancelIds must be non-null; other types
            // ignore it, so callers may pass null then. Example: ids [5, 9] and group rows 5 and 7
            // yield only row 5's card.
            if (type == InterviewMailType.CANCEL_SINGLE && !candidateCancelIds.contains(candidateId)) {
                continue;
            }

            hasText = true;
            interviewerTable.append(assemblyEmailContent(dynamicObject, interviewerId, intvTaskList));

        }

        // For CANCEL_SINGLE an empty result means no cancelled candidate was in this group, and
        // the caller then skips the group.
        if (InterviewMailType.CANCEL_SINGLE == type) {
            return hasText ? interviewerTable.toString() : "";
        }
        return interviewerTable.toString();
    }

    private static String assemblyEmailContent(DynamicObject obj, List<Long> interviewerId, List<DynamicObject> intvTaskList) {
        // Real-send mode: the card link stays active and a detail link is built when interviewer
        // ids are given.
        return commonAssemblyEmailContent(obj, interviewerId, true, true, intvTaskList);
    }

    private static String assemblyEmailContent(DynamicObject obj, boolean isIntverMsg) {
        // Preview mode: an empty interviewer list and isRealSend false mean no detail link and no
        // href in the card.
        return commonAssemblyEmailContent(obj, Lists.newArrayListWithCapacity(0), isIntverMsg, false, Lists.newArrayList());
    }

    private static String commonAssemblyEmailContent(DynamicObject obj, List<Long> interviewerId,
                                                      boolean isIntverMsg, boolean isRealSend, List<DynamicObject> intvTaskList) {
        String personWrapper = InterviewAiHtml.PERSON_WRAPPER.getHtml();

        // The application id goes into the detail link; the resume id is read from the row's
        // "appres" reference.
        String appId = String.valueOf(obj.getLong("id"));
        String resumeId = IntvMailCommonHelper.getValue(obj, "appres.id");

        // The app file is reloaded with its resume so the photo field can be read; a null resume
        // leaves the image path empty.
        DynamicObject appFileFromDb = AppFileHelper.queryOne(obj.getLong("id"), "appres");
        DynamicObject resume = appFileFromDb.getDynamicObject("appres");
        String personImage = "";
        if (null != resume) {
            String photoUrl = resume.getString("photo");
            if (ObjectUtils.isEmpty(photoUrl)) {
                // A resume without a photo uses the server's default person image path.
                personImage = "/images/pc/emotion/default_person_82_82.png";
            } else {
                personImage = photoUrl;
            }
        }

        // Every image path is prefixed with the image server base from the "imageServer.url"
        // system property; when the property is unset the prefix is the text "null", and the fetch
        // then fails.
        personImage = System.getProperty("imageServer.url") + personImage;

        // The image is embedded as a Base64 data URL so the mail shows it without fetching from
        // the server; a failed fetch leaves only the prefix with no data.
        String imgBaseStr = getImgBase64Str(personImage);
        imgBaseStr = "data:image/png;base64," + imgBaseStr;

        String detailUrl= "";
        // The link lists all interviewer ids joined by commas, for example [11, 12] gives "11,12",
        // together with the application and resume ids.
        if (CollectionUtils.isNotEmpty(interviewerId) && isRealSend) {
            HashMap<String, String> param = Maps.newHashMapWithExpectedSize(2);
            param.put("app_id", appId);
            param.put("resume_id", resumeId);
            List<String> interStrIdList = interviewerId.stream().map(String::valueOf).collect(Collectors.toList());
            String interStr = String.join(",", interStrIdList);
            param.put("interviewers", interStr);
            if (CollectionUtils.isNotEmpty(intvTaskList)) {
                // Picks the first task whose interviewer matches the first interviewer id; the
                // long-to-Long comparison unboxes, so it compares values. With no match the
                // interviewtaskid key is left out.
                intvTaskList.stream().filter(intv -> intv.getDynamicObject("interviewer").getLong("id") == interviewerId.get(0))
                        .map(intv -> intv.getLong("id"))
                        .findFirst()
                        .ifPresent(interviewTaskId -> param.put("interviewtaskid", String.valueOf(interviewTaskId)));
            }
            // The link opens the "tsirm_intvevaltaskir" form with these parameters.
            detailUrl = IntvMailUtils.getFormDetailUrl("tsirm_intvevaltaskir", param);
        }

        if (!isRealSend) {
            // Removing the word "href" from the wrapper template turns the link attribute into
            // plain text, so preview cards cannot be clicked.
            personWrapper = personWrapper.replace("href", "");
        }

        String candidateName = escapeHtml(IntvMailCommonHelper.getValue(obj, "appres.fullname"));

        String gender = "";
        // The gender field may hold a reference object, whose name is shown, or a raw long, which
        // the common helper maps to a name; any other type leaves it empty.
        if (!Objects.isNull(obj.get("appres.gender"))) {
            if (obj.get("appres.gender") instanceof DynamicObject) {
                gender = obj.getDynamicObject("appres.gender").getString("name");
            }
            if (obj.get("appres.gender") instanceof Long) {
                gender = IntvMailCommonHelper.getGender(obj.getLong("appres.gender"));
            }
        }

        gender = escapeHtml(gender);
        String highEducation = escapeHtml(IntvMailCommonHelper.getValue(obj, "appres.highesteducation.name"));
        String graduateSchool = escapeHtml(IntvMailCommonHelper.getValue(obj, "appres.highesteduschool.name"));
        String graduateSchoolLabel = String.format(" <div class=\"school\">毕业院校：%s</div>", graduateSchool);
        String specialty = escapeHtml(IntvMailCommonHelper.getValue(obj, "appres.highestspecialty"));

        // Working years are shown through the resume analysis helper's display text rather than as
        // a raw number.
        int workYears = obj.getInt("appres.workingyears");
        String workYearShow = ResumeAnalysisHelper.getWorkYearShow(workYears);
        String workYearShowLabel = String.format("<div class=\"time\" style=\"margin-left:12px;\">工作年限：%s</div>", workYearShow);
        String info = ResManager.loadKDString("获取候选人更多信息、录入面试评价",
                "InterviewEmailHelper_17", "tsc-tsirm-business");
        // The PERSON_WRAPPER template must take eight %s values in this order: image data URL,
        // name, gender, education, specialty, school and work-year labels, detail link, link text.
        return String.format(personWrapper, imgBaseStr, candidateName, gender, highEducation, specialty,
                graduateSchoolLabel + workYearShowLabel, detailUrl, info);
    }

    /**
     * Closes each interviewer's table section and the shared table with a div end tag; it belongs
     * after all groups were added through addToInterviewerMap.
     */
    private static void appendSuffix(Map<Long, String> interviewerMailContentMap, StringBuilder ccTable) {
        for (Map.Entry<Long, String> longStringEntry : interviewerMailContentMap.entrySet()) {
            String value = longStringEntry.getValue();
            longStringEntry.setValue(value + "</div>");
        }
        ccTable.append("</div>");
    }

    private static void assembleInterviewTable(Map<Long, String> interviewerMailContentMap,
                                               Map<Long, ArgIntvUpdateResultEntity> groupUpdateEntity,
                                               InterviewMailType editType, long groupId,
                                               List<DynamicObject> interviewerDbObj, StringBuilder interviewTable,
                                               Map<Long, InterviewCancelModel> cancelModels,
                                               boolean isUpdateCancel) {
        // Decides per interviewer whether this group's table joins that interviewer's mail; each
        // check below that fails skips the interviewer.
        for (DynamicObject next : interviewerDbObj) {
            long curInterviewId = next.getLong("id");

            // In an update-cancel flow, interviewers whose task in this group is being cancelled
            // get no table here.
            boolean cancelInterviewerTask = IntvMailHelper.getInstance().isCancelInterviewerTaskFlag(cancelModels, groupId, curInterviewId);
            if (isUpdateCancel && cancelInterviewerTask) {
                // 修改安排类型，且取消面试官任务
                continue;
            }

            if (InterviewMailType.EDIT_ADD_INTERVIEW == editType) {
                // 修改安排-新增面试官
                ArgIntvUpdateResultEntity argIntvUpdateResultEntity = groupUpdateEntity.get(groupId);
                List<Long> interViewerIdAdd = argIntvUpdateResultEntity.getInterViewerIdAdd();
                if (!interViewerIdAdd.contains(curInterviewId)) {
                    // 不在新增面试官范围中
                    continue;
                }
            } else if (InterviewMailType.EDIT_CANCEL_INTERVIEW == editType) {
                // 修改安排-取消面试
                if (MapUtils.isNotEmpty(groupUpdateEntity)) {
                    ArgIntvUpdateResultEntity argIntvUpdateResultEntity = groupUpdateEntity.get(groupId);
                    List<Long> interViewerIdDelete = argIntvUpdateResultEntity.getInterViewerIdDelete();
                    if (!interViewerIdDelete.contains(curInterviewId)) {
                        // 不在删除面试官范围中  说明不是取消面试官任务
                        continue;
                    }
                }

            } else if (InterviewMailType.EDIT_UPDATE == editType) {
                // 修改面试安排 且面试人、时间、地点 存在其一发生变化 发送
                ArgIntvUpdateResultEntity argIntvUpdateResultEntity = groupUpdateEntity.get(groupId);
                // An update edit mails interviewers kept on the group, and only when time or
                // address changed. Example: kept ids [3] and a changed time mean interviewer 3 is
                // mailed and a newly added 4 is not.
                List<Long> interViewerIdNoChange = argIntvUpdateResultEntity.getInterViewerIdNoChange();

                boolean isChange = IntvMailHelper.getInterviewerTimeOrAddrChange(argIntvUpdateResultEntity);
                if (!interViewerIdNoChange.contains(curInterviewId) || !isChange) {
                    // 无修改 不发
                    continue;
                }
            }

            addToInterviewerMap(interviewerMailContentMap, interviewTable, curInterviewId);
        }
    }

    private static void addToInterviewerMap(Map<Long, String> interviewerMailContentMap, StringBuilder interviewTable,
                                            long curInterviewId) {
        // The first table for an interviewer opens the interview_table div; later tables are
        // appended. Example: tables A then B for id 7 give "<div class='interview_table'>AB", and
        // appendSuffix adds the closing div.
        String interviewTables = interviewerMailContentMap.get(curInterviewId);
        // An empty stored string counts as absent, so the opening div is written again.
        if (HRStringUtils.isNotEmpty(interviewTables)) {
            interviewTables = interviewTables + interviewTable;
            interviewerMailContentMap.put(curInterviewId, interviewTables);
        } else {
            String tableTitleContent = "<div class='interview_table'>";
            interviewerMailContentMap.put(curInterviewId, tableTitleContent + interviewTable);
        }
    }

    private static void getInterviewTime(Map<Long, ArgIntvUpdateResultEntity> groupUpdateEntity, long groupId,
                                         StringBuilder oneTableTitleContent, boolean isEditorUpdate, String formatInterviewTime) {
        // 修改类型：需判断是否发生修改 未修改不用展示原有的面试时间
        // 新增类型：展示原有面试时间即可
        boolean timeValue = true;
        // The old time is shown only for an edit notice whose group time actually changed;
        // otherwise a single plain time line is written.
        if (isEditorUpdate) {
            //修改类型
            ArgIntvUpdateResultEntity argIntvUpdateResultEntity = groupUpdateEntity.get(groupId);
            // The old time is formatted from the group row kept before the change, placed after
            // the new time and struck through.
            if (argIntvUpdateResultEntity.isGroupIntvTimeChange()) {
                oneTableTitleContent.append(String.format("<li><span class=\"interview-left\">面试时间：</span>%s （原面试时间："
                                + "<s style=\" text-decoration: line-through;\"> %s）</s></li>", formatInterviewTime,
                        IntvMailCommonHelper.getFormatIntvTime(argIntvUpdateResultEntity.getOldGroupDO())));
                timeValue = false;
            }
        }
        if (timeValue) {
            oneTableTitleContent.append(String.format("<li><span class=\"interview-left\">面试时间："
                    + "</span>%s</li>", formatInterviewTime));
        }
    }

    public static String appendAiQuestion(DynamicObject appFile, boolean fromPreview) {
        String answerWrapper = InterviewAiHtml.ANSWER_WRAPPER.getHtml();
        String answerHeader = InterviewAiHtml.ANSWER_HEADER.getHtml();
        String answerInfo = ResManager.loadKDString("根据候选人信息和应聘职位信息为您推荐以下面试问题：", "InterviewEmailHelper_20", "tsc-tsirm-business");
        answerHeader = String.format(answerHeader, answerInfo);
        String questionTable;
        // Preview uses the fixed default answer and calls no model.
        if (fromPreview) {
            questionTable = InterviewAiHtml.DEFAULT_ANSWER.getHtml();
        } else {
            // 调大模型
            DynamicObject dynamicObject = AppFileHelper.queryOne(appFile.getLong("id"));
            String aiQuestion = InterviewAiService.getInstance().getAiQuestion(dynamicObject);
            if (HRStringUtils.isNotEmpty(aiQuestion)) {
                AppFileHelper.updateInterviewerQuestion(dynamicObject, aiQuestion);
            }
            // The formatted answer is wrapped in paragraph tags and placed after the header; the
            // block ends with a closing div.
            aiQuestion = InterviewAiService.getInstance().formatResult(aiQuestion, true);
            //这里需要改装成p标签即可
            questionTable = String.format("<p>%s<p>", aiQuestion);
        }
        return answerWrapper + answerHeader + questionTable + "</div>";
    }

    public static String getImgBase64Str(String imgUrl) {
        InputStream inputStream = null;
        byte[] data = null;
        try {
            // Reads the whole response one byte at a time into memory; any IOException, including
            // a malformed URL, is logged and leaves data null.
            URL url = new URL(imgUrl);
            URLConnection connection = url.openConnection();
            inputStream = connection.getInputStream();
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            int ch;
            while ((ch = inputStream.read()) != -1) {
                outputStream.write(ch);
            }
            data = outputStream.toByteArray();
            inputStream.close();
        } catch (IOException e) {
            LOG.error("getImgBase64Str error:{}", e.getMessage());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    LOG.error("inputStream.close() error:{}", e.getMessage());
                }
            }
        }

        String rlt = "";

        try {
            // With data null the encoder throws, the catch logs it, and the method returns an
            // empty string instead of failing the mail.
            rlt = new String(Base64.getEncoder().encode(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            LOG.error("getImgBase64Str UnsupportedEncodingException:{}", e.getMessage());
        }

        return rlt;
    }
}
