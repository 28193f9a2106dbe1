package kd.tsc.tsirm.business.domain.intv.service.intvmail;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.tsc.tsirm.common.entity.intv.intvmail.InterviewNoticeModel;
import kd.tsc.tsirm.common.enums.intv.InterviewMailType;
import kd.tsc.tsirm.common.util.IntvDateUtil;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * Data of an interview arrangement (tsirm_argintv) shared by the interview mails: its interview
 * groups (tsirm_intvgroup) and interviewer tasks (tsirm_intvtasktpl) point at it through "argintv".
 */
public class IntvMailCommonHelper {

    private static final HRBaseServiceHelper INTV_GROUP_HELPER = new HRBaseServiceHelper("tsirm_intvgroup");

    private static final HRBaseServiceHelper INTV_TASK_HELPER = new HRBaseServiceHelper("tsirm_intvtasktpl");

    private static final HRBaseServiceHelper GENDER_HELPER = new HRBaseServiceHelper("hbss_sex");

    private static final HRBaseServiceHelper ADMIN_ORG_HELPER = new HRBaseServiceHelper("haos_adminorghr");

    private static final IntvMailCommonHelper INTV_MAIL_COMMON_HELPER = new IntvMailCommonHelper();

    private IntvMailCommonHelper() {
    }

    public static IntvMailCommonHelper getInstance() {
        return INTV_MAIL_COMMON_HELPER;
    }

    /**
     * 面试安排表：the interviewer tasks of the arrangement.
     */
    public static DynamicObject[] getInterViewDbList(DynamicObject dataEntity) {
        return INTV_TASK_HELPER.query("id,interviewer,intvgroup", new QFilter("argintv", "=", dataEntity.getPkValue()).toArray());
    }

    /**
     * Values of the mail variables: interview title, method and arranger.
     */
    public static Map<String, String> getVariableInfo(DynamicObject dataEntity) {
        Map<String, String> variableInfo = new HashMap<>(4);
        variableInfo.put("interviewtitle", getValue(dataEntity, "interviewtitle"));
        variableInfo.put("interviewmethod", getInterviewNoticeModel(dataEntity, null).getInterviewMethodName());
        variableInfo.put("interviewarranger", getValue(dataEntity, "interviewarranger.name"));
        return variableInfo;
    }

    /**
     * The arrangement's interview groups, by start date and time.
     */
    public static DynamicObjectCollection getInterviewGroupByEntity(DynamicObject dataEntity) {
        return INTV_GROUP_HELPER.queryOriginalCollection("id,intvdate,intvstarttime,intvendtime,addressdetail,interviewroom,intvervedioaddress",
                new QFilter("argintv", "=", dataEntity.getPkValue()).toArray(), "intvdate,intvstarttime");
    }

    /**
     * The kind the mail is written for: the edit's kind when there is one, else the notice's.
     */
    public static InterviewMailType getInterviewMailType(InterviewNoticeModel noticeType, InterviewNoticeModel editNoticeType) {
        if (editNoticeType != null && editNoticeType.getInterviewMailType() != null) {
            return editNoticeType.getInterviewMailType();
        }
        return noticeType.getInterviewMailType();
    }

    /**
     * The notice of that kind for the arrangement, with the interview method of its first round.
     */
    public static InterviewNoticeModel getInterviewNoticeModel(DynamicObject dataEntity, InterviewMailType mailType) {
        InterviewNoticeModel noticeModel = new InterviewNoticeModel();
        noticeModel.setInterviewMailType(mailType);
        noticeModel.setFromCancel(mailType == InterviewMailType.CANCEL || mailType == InterviewMailType.CANCEL_SINGLE);
        DynamicObjectCollection rounds = dataEntity.getDynamicObjectCollection("tsirm_intvroundentry");
        DynamicObject method = rounds.isEmpty() ? null : rounds.get(0).getDynamicObject("interviewmethod");
        if (method != null) {
            noticeModel.setInterviewMethodId(method.getLong("id"));
            noticeModel.setInterviewMethodName(method.getString("name"));
        }
        return noticeModel;
    }

    /**
     * Whether the mail is an edit that cancels interviewer tasks.
     */
    public static boolean getIsUpdateCancel(InterviewNoticeModel noticeType, InterviewNoticeModel editNoticeType) {
        return noticeType.getInterviewMailType() == InterviewMailType.EDIT && editNoticeType != null
                && editNoticeType.getInterviewMailType() == InterviewMailType.EDIT_CANCEL_INTERVIEW;
    }

    /**
     * The group's interview time, e.g. "2025-06-01 09:30-10:30"; "" without a group.
     */
    public static String getFormatIntvTime(DynamicObject group) {
        if (group == null) {
            return "";
        }
        String intvTime = HRInteDateTimeUtil.formatDate("tsirm_intvgroup", "intvdate", group.getDate("intvdate"))
                + " " + IntvDateUtil.formatTime(group.getLong("intvstarttime"), "HH:mm");
        long endTime = group.getLong("intvendtime");
        return endTime > 0 ? intvTime + "-" + IntvDateUtil.formatTime(endTime, "HH:mm") : intvTime;
    }

    /**
     * The value at the (dotted) property as text; "" when there is none.
     */
    public static String getValue(DynamicObject obj, String property) {
        String value = obj.getString(property);
        return value == null ? "" : value;
    }

    /**
     * The name of the gender base-data row; "" for an unknown id.
     */
    public static String getGender(long genderId) {
        DynamicObject gender = GENDER_HELPER.loadSingle(genderId);
        return gender == null ? "" : getValue(gender, "name");
    }

    /**
     * The name of the administrative organisation's company, or of the organisation itself when it
     * names no company; "" for an unknown organisation.
     */
    public static String getCompanyName(Long adminOrgId) {
        DynamicObject adminOrg = ADMIN_ORG_HELPER.loadSingle(adminOrgId);
        if (adminOrg == null) {
            return "";
        }
        DynamicObject company = adminOrg.getDynamicObject("company");
        return company == null ? getValue(adminOrg, "name") : getValue(company, "name");
    }

    /**
     * A system message from the current user to the users.
     */
    public void sendMessage(List<Long> userIds, String tag, String content) {
        MessageInfo message = new MessageInfo();
        message.setType("message");
        message.setNotifyType("message");
        message.setUserIds(userIds);
        message.setMessageTitle(new LocaleString(tag));
        message.setMessageTag(new LocaleString(tag));
        message.setMessageContent(new LocaleString(content));
        message.setSenderId(TSCRequestContext.getUserId());
        MessageCenterServiceHelper.sendMessage(message);
    }
}
