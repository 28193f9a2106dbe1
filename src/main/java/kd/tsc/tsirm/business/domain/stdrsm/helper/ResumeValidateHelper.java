/*
 * Static checks run before standard-resume screens open a detail page, switch the displayed
 * version, restore a deleted resume, or cancel or merge a suspected-duplicate pair. Each check
 * reloads the resume record and reads its "datastatus" field. It returns a localized message when
 * the action must stop, and null when it may go on. The pair checks chain the single-record checks
 * in a fixed order and stop at the first message, so state checks run before permission lookups.
 * Some checks also act on the view: they show the message, close the page or invoke "refresh".
 */
package kd.tsc.tsirm.business.domain.stdrsm.helper;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.devportal.common.util.AppUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.talentpool.service.CheckPermissionHelper;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentListFunService;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentPoolMgtPermHelper;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;

/**
 * @Description: 标准简历 校验信息
 */
public class ResumeValidateHelper {

    /**
     * Maps a resume status to the message that validateResumeDetailStatus returns. It is keyed by
     * the status the page was opened with, not by the stored one. It is filled once in the static
     * block and only read afterwards.
     */
    private final static Map<String,String> DATA_STATUS_MAP = Maps.newHashMapWithExpectedSize(2);
    static {
        DATA_STATUS_MAP.put(ResumeHisDataStatusEnum.EFFECTING.getStatus(), ResManager.loadKDString("您无法操作，人员已在黑名单。", "StdRsmBusiAppHelper_1", "tsc-tsirm-business", new Object[0]));
        DATA_STATUS_MAP.put(ResumeHisDataStatusEnum.BLACK_LIST.getStatus(), ResManager.loadKDString("您无法操作，人员已不在黑名单。", "StdRsmBusiAppHelper_2", "tsc-tsirm-business", new Object[0]));
        DATA_STATUS_MAP.put(ResumeHisDataStatusEnum.DELETED.getStatus(), ResManager.loadKDString("您无法操作,标准简历已删除。", "ResumeValidateHelper_06", "tsc-tsirm-business", new Object[0]));
    }


    /**
     *  筛选 版本关系
     * @param view
     * @param vid
     * @return
     */
    public static String setShowVersion(IFormView view, Long stdRsmId, Long vid){
        // The deletion check runs first, so a deleted resume never reaches the version comparison
        // below.
        String message = stdRsmDeleteStateValidate(stdRsmId);
        if(HRStringUtils.isNotEmpty(message)){
            // The error is shown on the main view because this view closes right after.
            // sendFormAction pushes the pending notification to the main view before the close.
            IFormView mainView = view.getMainView();
            mainView.showErrorNotification(message);
            view.sendFormAction(mainView);
            view.close();
            // Returning the message tells the caller the page is already closing.
            return message;
        }
        DynamicObject stdRsmDy = StdRsmServiceHelper.getStdRsmDy(stdRsmId);
        long sourceId = stdRsmDy.getLong("sourcevid");
        // vid is unboxed for this comparison, so it must be non-null. For example, sourcevid 1001
        // and vid 1001 give the message. Sourcevid 1001 and vid 1002 leave message null.
        if(sourceId == vid){
            message = ResManager.loadKDString("此版本已为当前显示版本。","ResumeValidateHelper_01", "tsc-tsirm-business", new Object[0]);
            view.showErrorNotification(message);
        }
       // Null here means the chosen version differs from the shown one, so the switch may go
       // ahead.
       return message;
    }


    /**
     * 标准简历 删除状态校验，已删除则关闭页面
     * @param view
     * @param stdRsmId
     * @return
     */
    public static String stdRsmDeleteDataStatusValidate(IFormView view, long stdRsmId){
        DynamicObject rsmDy = StdRsmServiceHelper.getStdRsmDy(stdRsmId);
        String dataStatus = rsmDy.getString("datastatus");
        String message = null;
        // Only the deleted status stops the page. Any other status returns null and leaves the
        // view open.
        if(ResumeHisDataStatusEnum.DELETED.getStatus().equals(dataStatus)){
            message = ResManager.loadKDString( "标准简历已删除。","ResumeValidateHelper_11", "tsc-tsirm-business", new Object[0]);
            IFormView mainView = view.getMainView();
            mainView.showErrorNotification(message);
            view.sendFormAction(mainView);
            view.close();
            return message;
        }
        return message;
    }


    /**
     * 判断 是否允许打开 疑似重复简历详情页
     * @param parameter
     * @return error message
     */
    public static String suspectedResumeOpenValidate(FormShowParameter parameter) {
        // The "id" custom parameter must be present and its text must parse as a long. Otherwise
        // this throws before any check runs.
        long stdRsmId = Long.parseLong(parameter.getCustomParam("id").toString());
        DynamicObject rsmDy = StdRsmServiceHelper.getStdRsmByMid(parameter.getFormId(), stdRsmId);
        //判断 标准简历是否已删除
        String pageDataStatus = (String)parameter.getCustomParam("datastatus");
        String dataStatus = rsmDy.getString("datastatus");
        // The page's own status is compared with the stored one to detect an edit made since the
        // page was built. When the page passed no status, this comparison is skipped.
        if(Objects.nonNull(pageDataStatus) && !pageDataStatus.equals(dataStatus)){
            return ResManager.loadKDString("数据已发生变化，请刷新页面。","ResumeValidateHelper_12", "tsc-tsirm-business", new Object[0]);
        }
        if(ResumeHisDataStatusEnum.DELETED.getStatus().equals(dataStatus)){
            return ResManager.loadKDString("标准简历已删除。","ResumeValidateHelper_13", "tsc-tsirm-business", new Object[0]);
        }
        //判断 是否存在 疑似重复的简历
        List<Long> susIds = SimilarServiceHelper.querySimilarList(stdRsmId);
        // An empty similar list means the duplicate relation was removed after the page was shown.
        if(susIds.isEmpty()) {
            return ResManager.loadKDString("数据已发生变化，请刷新页面。","ResumeValidateHelper_14", "tsc-tsirm-business", new Object[0]);
        }
        // Null means the page may open.
        return null;
    }


    /**
     * 打开  标准简历详情页面 前校验
     * @param parameter
     * @return
     */
    public static String stdRsmDetailOpenValidate(FormShowParameter parameter) {
        String isSimpleStdRsm = (String)parameter.getCustomParam("isSimpleStdRsm");
        // Any non-empty "isSimpleStdRsm" value skips every check below.
        if(HRStringUtils.isNotEmpty(isSimpleStdRsm)){
            return null;
        }
        long stdRsmId = Long.parseLong(parameter.getCustomParam("id").toString());
        DynamicObject rsmDy = StdRsmServiceHelper.getStdRsmByMid(parameter.getFormId(), stdRsmId);
        //判断 标准简历是否已删除
        String dataStatus = rsmDy.getString("datastatus");
        if(ResumeHisDataStatusEnum.DELETED.getStatus().equals(dataStatus)){
            return ResManager.loadKDString("标准简历已删除。","ResumeValidateHelper_13", "tsc-tsirm-business", new Object[0]);
        }
        //查询权限
        boolean hasStdRsmQueryPermission = CheckPermissionHelper.getInstance()
                .isCurTalentAuth(stdRsmId);
        // A resume with the effecting status needs only this query permission. With it, the method
        // falls through to null.
        if(!hasStdRsmQueryPermission && ResumeHisDataStatusEnum.EFFECTING.getStatus().equals(dataStatus)){
            return ResManager.loadKDString("您没有标准简历的“查询”权限。", "ResumeValidateHelper_02", "tsc-tsirm-business", new Object[0]);
        }
        // A blacklisted resume needs both permissions. The if order picks the most specific
        // message. For example, query granted and blacklist denied gives the blacklist-only
        // message, and both denied gives the combined one.
        if(ResumeHisDataStatusEnum.BLACK_LIST.getStatus().equals(dataStatus)){
            boolean hasPermission = CheckPermissionHelper.getInstance().checkBlackListPermission("47150e89000000ac");
            if(!hasStdRsmQueryPermission&&!hasPermission){
                return ResManager.loadKDString("您没有标准简历及黑名单的“查询”权限。", "ResumeValidateHelper_09", "tsc-tsirm-business", new Object[0]);
            }
            if(!hasStdRsmQueryPermission){
                return ResManager.loadKDString("您没有标准简历的“查询”权限。", "ResumeValidateHelper_02", "tsc-tsirm-business", new Object[0]);
            }
            if(!hasPermission){
                return ResManager.loadKDString("您没有黑名单的“查询”权限。", "ResumeValidateHelper_03", "tsc-tsirm-business", new Object[0]);
            }
        }
        // Statuses other than deleted, effecting and blacklisted are not checked here.
        return null;
    }


    /**
     * 恢复 标准简历 前校验
     * @param view
     * @param stdRsmId
     * @return
     */
    public static String recycleResumeValidate(IFormView view,long stdRsmId){
        DynamicObject stdRsmDy = StdRsmServiceHelper.getStdRsmDy(stdRsmId);
        String dataStatus = stdRsmDy.getString("datastatus");
        String message = null;
        // A restore is valid only while the resume is still deleted. Any other status means it
        // changed elsewhere, so the list is refreshed.
        if(!ResumeHisDataStatusEnum.DELETED.getStatus().equals(dataStatus)){
            message = ResManager.loadKDString("数据已发生变化，请刷新页面。", "ResumeValidateHelper_07", "tsc-tsirm-business", new Object[0]);
            view.showErrorNotification(message);
            //刷新列表
            view.invokeOperation("refresh");
        }
        //简历回收站 查询权限校验
        if(HRStringUtils.isEmpty(message)){
            // This uses the same permission item code as the blacklist checks, here against the
            // recycle-bin page.
            boolean isHasPerm = AppUtils.checkPagePermission("tsirm_recycle", "47150e89000000ac");
            if(!isHasPerm){
                message=ResManager.loadKDString("无\"简历回收站\"的查询权限，请联系管理员。", "ResumeValidateHelper_10", "tsc-tsirm-business", new Object[0]);
                view.showErrorNotification(message);
                view.invokeOperation("refresh");
            }
        }
        return message;
    }


    /**
     * 撤销 疑似重复人才
     * @param stdRsmId
     * @param similarId
     * @return
     */
    public static String cancelSusValidate(Object stdRsmId, Object similarId, IFormView view){
        String message = null;
        // The empty-id test comes first, so the Long.parseLong calls below only run on present
        // ids.
        if(HRObjectUtils.isEmpty(stdRsmId)||HRObjectUtils.isEmpty(similarId)) {
            message= ResManager.loadKDString("数据已发生变化，请刷新页面。", "ResumeValidateHelper_14", "tsc-tsirm-business", new Object[0]);
        }
        // Each step runs only while no message is set. The first failing step decides the result:
        // deletion of either resume, then the pair link, then any blacklist change, then
        // permission.
        if(HRStringUtils.isEmpty(message)){
            message = stdRsmDeleteStateValidate(Long.parseLong(stdRsmId.toString()));
        }
        if(HRStringUtils.isEmpty(message)){
            message = stdRsmDeleteStateValidate(Long.parseLong(similarId.toString()));
        }
        if(HRStringUtils.isEmpty(message)){
            message = validateSusRelate(Long.parseLong(stdRsmId.toString()),Long.parseLong(similarId.toString()));
        }
        if(HRStringUtils.isEmpty(message)){
            message = blacklistStatusChangeValidate(Long.parseLong(stdRsmId.toString()),Long.parseLong(similarId.toString()),view);
        }
        //权限 校验
        if(HRStringUtils.isEmpty(message) && !TalentPoolMgtPermHelper.isSuperUser()){
            message = viewStdRsmPermission(Long.parseLong(stdRsmId.toString()));
            if(HRStringUtils.isEmpty(message)){
                // The similar resume is checked only when the main resume passed.
                message = viewStdRsmPermission(Long.parseLong(similarId.toString()));
            }
        }
        return message;
    }


    /**
     * 合并 疑似重复人才
     * @param stdRsmId
     * @param similarId
     * @return
     */
    public static String mergeSusValidate(Object stdRsmId, Object similarId, IFormView view){
        String message = null;
        // The chain matches cancelSusValidate except for the final permission step.
        if(HRObjectUtils.isEmpty(stdRsmId)||HRObjectUtils.isEmpty(similarId)) {
            message= ResManager.loadKDString("数据已发生变化，请刷新页面。", "ResumeValidateHelper_14", "tsc-tsirm-business", new Object[0]);
        }
        if(HRStringUtils.isEmpty(message)){
            message = stdRsmDeleteStateValidate(Long.parseLong(stdRsmId.toString()));
        }
        if(HRStringUtils.isEmpty(message)){
            message = stdRsmDeleteStateValidate(Long.parseLong(similarId.toString()));
        }
        if(HRStringUtils.isEmpty(message)){
            message = validateSusRelate(Long.parseLong(stdRsmId.toString()),Long.parseLong(similarId.toString()));
        }
        if(HRStringUtils.isEmpty(message)){
            message = blacklistStatusChangeValidate(Long.parseLong(stdRsmId.toString()),Long.parseLong(similarId.toString()),view);
        }
        //是否有 合并候选人权限
        if(HRStringUtils.isEmpty(message)){
            List<Long> ids = new ArrayList<Long>();
            ids.add(Long.parseLong(stdRsmId.toString()));
            ids.add(Long.parseLong(similarId.toString()));
            // A superuser short-circuits the special permission check, which is made on both ids
            // together.
            boolean hasPermission = TalentPoolMgtPermHelper.isSuperUser() || CheckPermissionHelper.getInstance().checkSpecialPermission(ids, "1LUUIJBY4C=R");
            if (!hasPermission) {
                message = ResManager.loadKDString("您暂无 合并候选人 的权限", "ResumeValidateHelper_15", "tsc-tsirm-business", new Object[0]);
            }
        }
        return message;
    }


    /**
     * 判断 两份简历的黑名单状态是否发生变化
     * @param stdRsmId
     * @param similarId
     * @param view
     * @return
     */
    public static String blacklistStatusChangeValidate(long stdRsmId,long similarId,IFormView view){
        // The message is preset and cleared only when neither resume's blacklist state differs
        // from the cached one.
        String message = ResManager.loadKDString("数据已发生变化，请刷新页面。", "ResumeValidateHelper_14", "tsc-tsirm-business", new Object[0]);
        // The page cache keys hold the states captured when the page loaded. A missing key parses
        // as false. For example, cached "true"/"false" with current true/false gives null, and any
        // change returns the message.
        Boolean originalStdRsmIsBlack = Boolean.parseBoolean(view.getPageCache().get("blackState"));
        Boolean originalSimilarIsBlack = Boolean.parseBoolean(view.getPageCache().get("sus_blackState"));
        Boolean stdRsmIsBlack = TalentListFunService.isStdRsmBlackList(stdRsmId);
        Boolean similarIsBlack = TalentListFunService.isStdRsmBlackList(similarId);
        if(originalStdRsmIsBlack.equals(stdRsmIsBlack)&&originalSimilarIsBlack.equals(similarIsBlack)){
            message = null;
        }
        return message;
    }


    /**
     * 标准简历 删除状态校验
     * @param stdRsmId
     * @return
     */
    public static String stdRsmDeleteStateValidate(long stdRsmId) {
        // This always reads the "tsirm_stdrsm" entity, whatever form is calling. Only the deleted
        // status yields a message.
        DynamicObject stdRsmDy = StdRsmServiceHelper.getStdRsmByMid("tsirm_stdrsm", stdRsmId);
        String dataStatus = stdRsmDy.getString("datastatus");
        String message = null;
        if (ResumeHisDataStatusEnum.DELETED.getStatus().equals(dataStatus)) {
            message = ResManager.loadKDString("数据已发生变化，请刷新/关闭页面。", "ResumeValidateHelper_14", "tsc-tsirm-business", new Object[0]);
        }
        return message;
    }


    /**
     * 标准简历的 查询权限
     * default:查询
     * @param stdRsmId
     * @return
     */
    public static String viewStdRsmPermission(Long stdRsmId) {
        DynamicObject stdRsmDy = StdRsmServiceHelper.getStdRsmByMid("tsirm_stdrsm", stdRsmId);
        String dataStatus = stdRsmDy.getString("datastatus");
        String message = null;
        //在人才库里
        if(ResumeHisDataStatusEnum.EFFECTING.getStatus().equals(dataStatus) && !CheckPermissionHelper.getInstance().isCurTalentAuth(stdRsmId)){
            message = ResManager.loadKDString("无\"标准简历\"的查看权限，请联系管理员。", "ResumeValidateHelper_16", "tsc-tsirm-business", new Object[0]);
        }
        //不是人才库 是黑名单
        if (ResumeHisDataStatusEnum.BLACK_LIST.getStatus().equals(dataStatus)) {
            boolean hasPermission = AppUtils.checkPagePermission("tsirm_blacklist", "47150e89000000ac");
            // A blacklisted resume needs both the tstpm permission and query permission on the
            // blacklist page. If either is missing, it is blocked.
            if(!CheckPermissionHelper.getInstance().checkTstpmPermission()||!hasPermission){
                message = ResManager.loadKDString("无\"黑名单\"的查看权限，请联系管理员。", "ResumeValidateHelper_17", "tsc-tsirm-business", new Object[0]);
            }
        }
        // Deleted and other statuses pass with null here. Callers check deletion separately
        // beforehand.
        return message;
    }


    /**
     * Succeeds only if similarId appears in the suspected-duplicate list of stdRsmId. Only that
     * one direction is searched. An empty list keeps the preset message.
     */
    public static String validateSusRelate(Long stdRsmId,Long similarId){
        String message = ResManager.loadKDString("数据已发生变化，请刷新/关闭页面。", "ResumeValidateHelper_14", "tsc-tsirm-business", new Object[0]);
        //判断 是否存在 疑似重复的简历
        List<Long> susIds = SimilarServiceHelper.querySimilarList(stdRsmId);
        for(Long susId:susIds){
            // Long.equals compares values, so boxed ids outside the small-value cache still match.
            // The loop does not stop at a match, but the result is the same.
            if(similarId.equals(susId)) {
                message = null;
            }
        }
        return message;
    }

    /**
     * 简历详情页面加载时 校验标准简历 数据状态
     * @param stdRsmId 标准简历
     * @param dataStatus 数据状态
     * @return
     */
    public static String validateResumeDetailStatus(Long stdRsmId,String dataStatus){
        // A deleted resume returns the deleted entry whatever status the page expected.
        String validate = stdRsmDeleteStateValidate(stdRsmId);
        //判断 标准简历是否已删除
        if(HRStringUtils.isNotEmpty(validate)){
            return DATA_STATUS_MAP.get(ResumeHisDataStatusEnum.DELETED.getStatus());
        }
        //校验数据
        DynamicObject stdRsmDy = StdRsmServiceHelper.getStdRsmByMid("tsirm_stdrsm", stdRsmId);
        String currentStatus = stdRsmDy.getString("datastatus");
        // The stored status must be non-null here. A match leaves the result null. On a mismatch,
        // the message comes from the page's expected status. For example, a page opened as
        // blacklisted that is now effecting returns the BLACK_LIST entry. An expected status
        // outside the three keys also gives null.
        if(!currentStatus.equals(dataStatus)){
            validate = DATA_STATUS_MAP.get(dataStatus);
        }
        return validate;
    }
}
