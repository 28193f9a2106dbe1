package kd.tsc.tsirm.business.domain.intv.service.intvmail;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.intv.service.intvupdate.ArgIntvUpdateResultEntity;
import kd.tsc.tsirm.common.entity.intv.intvmail.InterviewCancelModel;
import kd.tsc.tsirm.common.entity.intv.intvmail.InterviewMailAddrParam;
import kd.tsc.tsirm.common.entity.intv.intvmail.InterviewNoticeModel;
import kd.tsc.tsirm.common.enums.TSIRMPreDataEnum;
import kd.tsc.tsirm.common.enums.intv.InterviewMailType;

/**
 * Candidates, groups and changes of an interview arrangement as the notice mail needs them. The
 * candidates of an arrangement are the application files of its applicant tasks.
 */
public class IntvMailHelper {

    private static final HRBaseServiceHelper APPFILE_TASK_HELPER = new HRBaseServiceHelper("tsirm_appfiletask");

    private static final HRBaseServiceHelper APP_FILE_HELPER = new HRBaseServiceHelper("tsirm_appfile");

    private static final IntvMailHelper INTV_MAIL_HELPER = new IntvMailHelper();

    private IntvMailHelper() {
    }

    public static IntvMailHelper getInstance() {
        return INTV_MAIL_HELPER;
    }

    /**
     * The application files of the arrangement's candidates, in task order.
     */
    public static DynamicObject[] getCandidateDbArray(DynamicObject dataEntity) {
        Object[] appFileIds = Arrays.stream(APPFILE_TASK_HELPER.query("id,application",
                        new QFilter("argintv", "=", dataEntity.getPkValue()).toArray()))
                .map(task -> task.getLong("application")).distinct().toArray();
        return APP_FILE_HELPER.loadDynamicObjectArray(appFileIds);
    }

    /**
     * The candidates that have a task in the group.
     */
    public static List<DynamicObject> getGroupList(DynamicObject[] candidateDbList, DynamicObject group) {
        Set<Long> groupAppFileIds = Arrays.stream(APPFILE_TASK_HELPER.query("id,application",
                        new QFilter("intvgroup", "=", group.getPkValue()).toArray()))
                .map(task -> task.getLong("application")).collect(Collectors.toSet());
        return Arrays.stream(candidateDbList).filter(candidate -> groupAppFileIds.contains(candidate.getLong("id")))
                .collect(Collectors.toList());
    }

    /**
     * Whether an edit leaves the group out of the mail: it has no change of the edit's kind.
     */
    public static boolean editorInterviewProcess(Map<Long, ArgIntvUpdateResultEntity> groupUpdateEntity,
                                                 InterviewMailType editType, long groupId) {
        ArgIntvUpdateResultEntity updateResult = groupUpdateEntity == null ? null : groupUpdateEntity.get(groupId);
        if (updateResult == null) {
            return true;
        }
        if (InterviewMailType.EDIT_ADD_INTERVIEW == editType) {
            return updateResult.getInterViewerIdAdd().isEmpty();
        }
        if (InterviewMailType.EDIT_CANCEL_INTERVIEW == editType) {
            return updateResult.getInterViewerIdDelete().isEmpty();
        }
        if (InterviewMailType.EDIT_UPDATE == editType) {
            return !getInterviewerTimeOrAddrChange(updateResult);
        }
        return false;
    }

    /**
     * Whether the mail is an edit of time, place or interviewers, showing old values beside new.
     */
    public static boolean getIsUpdate(InterviewNoticeModel addType, InterviewMailType editType) {
        return addType.getInterviewMailType() == InterviewMailType.EDIT && editType == InterviewMailType.EDIT_UPDATE;
    }

    public static boolean getIntvAddrChange(Map<Long, ArgIntvUpdateResultEntity> groupUpdateEntity, DynamicObject group) {
        ArgIntvUpdateResultEntity updateResult = groupUpdateEntity == null ? null : groupUpdateEntity.get(group.getLong("id"));
        return updateResult != null && updateResult.isGroupIntvAddrChange();
    }

    /**
     * The location line of the group: the interviewers' video address for video interviews, else
     * the address and room. For an edit that moved the interview, the old location (from oldGroup,
     * or the group's update result when null) is shown struck through.
     */
    public static String getLineAddress(InterviewNoticeModel addType, InterviewMailType editType, DynamicObject group,
                                        Map<Long, ArgIntvUpdateResultEntity> groupUpdateEntity, DynamicObject oldGroup,
                                        InterviewMailAddrParam addrParam, boolean intvAddrChange) {
        String address = getAddress(addType, group, addrParam);
        if (!intvAddrChange || !getIsUpdate(addType, editType)) {
            return String.format(addrParam.getFormat(), address);
        }
        DynamicObject before = oldGroup != null ? oldGroup : groupUpdateEntity.get(group.getLong("id")).getOldGroupDO();
        return String.format(addrParam.getChangeFormat(), address, getAddress(addType, before, addrParam));
    }

    /**
     * Whether the time, the place or the interviewers of the group changed.
     */
    public static boolean getInterviewerTimeOrAddrChange(ArgIntvUpdateResultEntity updateResult) {
        return updateResult.isGroupIntvTimeChange() || updateResult.isGroupIntvAddrChange()
                || !updateResult.getInterViewerIdAdd().isEmpty() || !updateResult.getInterViewerIdDelete().isEmpty();
    }

    /**
     * Whether the interviewer's task in the group is being cancelled.
     */
    public boolean isCancelInterviewerTaskFlag(Map<Long, InterviewCancelModel> cancelModels, long groupId, long interviewerId) {
        InterviewCancelModel cancelModel = cancelModels == null ? null : cancelModels.get(groupId);
        return cancelModel != null && cancelModel.getInterviewerIds().contains(interviewerId);
    }

    private static String getAddress(InterviewNoticeModel addType, DynamicObject group, InterviewMailAddrParam addrParam) {
        if (group == null) {
            return "";
        }
        if (TSIRMPreDataEnum.KEY_1040.getId().equals(addType.getInterviewMethodId())) {
            return IntvVariableInfoHelper.handel(group.getString(addrParam.getVideoAddressField()));
        }
        DynamicObject addressDetail = group.getDynamicObject("addressdetail");
        String address = addressDetail == null ? "" : IntvVariableInfoHelper.handel(addressDetail.getString("country.name"))
                + IntvVariableInfoHelper.handel(addressDetail.getString("city.name"))
                + IntvVariableInfoHelper.handel(addressDetail.getString("detailaddr.name"));
        return address + IntvVariableInfoHelper.handel(group.getString("interviewroom"));
    }
}
