/*
 * Builds and sends urge emails through the message centre: one loop notifies each interviewer of a
 * pending evaluation, another notifies each applicant who has not answered an interview
 * invitation. Both loops start from newMail, which sets the message type, the email notify type,
 * and the entity and record the mail belongs to. Each loop then adds the recipient, a localized
 * title and a body filled from the urge entity. Every mail is sent as soon as it is built, so if a
 * send throws part-way, the mails before it have already been handed over.
 */
package kd.tsc.tsirm.business.domain.intv.service.intvmail;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.tsc.tsirm.business.domain.intv.service.urge.IntvUrgeAppAnswerEntity;
import kd.tsc.tsirm.business.domain.intv.service.urge.IntvUrgeIntvevlEntity;
import kd.tsc.tsirm.common.util.IntvMailUtils;

/**
 * The urge mails: to interviewers that have not evaluated, and to applicants that have not answered.
 */
public class IntvMailUrgedHelper {

    /**
     * The helper has no instance fields, so the one shared instance carries no state between
     * calls.
     */
    private static final IntvMailUrgedHelper INTV_MAIL_URGED_HELPER = new IntvMailUrgedHelper();

    private IntvMailUrgedHelper() {
    }

    public static IntvMailUrgedHelper getInstance() {
        return INTV_MAIL_URGED_HELPER;
    }

    /**
     * One mail per evaluation to its interviewer, linking to the evaluation.
     */
    public void processInterviewEval(List<IntvUrgeIntvevlEntity> intvUrgeIntvevls) {
        for (IntvUrgeIntvevlEntity urge : intvUrgeIntvevls) {
            // Ties the mail to the tsirm_intvevl record of this evaluation.
            MessageInfo mail = newMail("tsirm_intvevl", urge.getIntvevlId());
            // The only recipient is this evaluation's interviewer, given by user id.
            mail.setUserIds(Collections.singletonList(urge.getInterViewerId()));
            mail.setMessageTitle(new LocaleString(ResManager.loadKDString("面试评价催促", "IntvMailUrgedHelper_0",
                    "tsc-tsirm-business")));
            // The {0} placeholder takes the applicant's name.
            mail.setMessageContent(new LocaleString(ResManager.loadKDString("您好，候选人{0}的面试尚未评价，请及时处理。",
                    "IntvMailUrgedHelper_1", "tsc-tsirm-business", urge.getAppfileName())));
            Map<String, String> param = new HashMap<>(2);
            param.put("app_id", String.valueOf(urge.getAppfileId()));
            param.put("interviewers", String.valueOf(urge.getInterViewerId()));
            // The link opens tsirm_intvevaltaskir with the application id and this interviewer's
            // id as parameters, so the page shows this interviewer's task for this application.
            mail.setContentUrl(IntvMailUtils.getFormDetailUrl("tsirm_intvevaltaskir", param));
            MessageCenterServiceHelper.sendMessage(mail);
        }
    }

    /**
     * One mail per applicant, to the applicant's address, with the interview's company, position,
     * time and place and the arranger to contact.
     */
    public void processCandidateReply(List<IntvUrgeAppAnswerEntity> intvUrgeAppAnswers) {
        for (IntvUrgeAppAnswerEntity urge : intvUrgeAppAnswers) {
            // The task id is held as text and parsed here. A null or non-numeric value throws
            // NumberFormatException before this mail is sent, which ends the loop for the
            // remaining applicants.
            MessageInfo mail = newMail("tsirm_appfiletask", Long.valueOf(urge.getAppfileTaskId()));
            // Applicants are addressed through the email and phone params, not through setUserIds
            // as interviewers are.
            Map<String, Object> receiver = new HashMap<>(2);
            receiver.put("email", urge.getAppfileEmail());
            receiver.put("phone", urge.getAppfilePhone());
            mail.setParams(receiver);
            mail.setMessageTitle(new LocaleString(ResManager.loadKDString("面试答复提醒", "IntvMailUrgedHelper_2",
                    "tsc-tsirm-business")));
            // The placeholders {0} to {6} take, in order, the applicant name, company, position,
            // interview time, location, arranger name and arranger contact.
            mail.setMessageContent(new LocaleString(ResManager.loadKDString(
                    "{0}您好，{1}邀请您参加{2}职位的面试，面试时间：{3}，面试地点：{4}。请尽快答复是否参加面试，"
                            + "如有疑问请联系{5}，电话：{6}。", "IntvMailUrgedHelper_3", "tsc-tsirm-business",
                    urge.getAppfileName(), urge.getCompanyName(), urge.getPositionName(), urge.getIntvTime(),
                    urge.getIntvLocation(), urge.getInterviewArrangerName(), urge.getInterviewArrangerContact())));
            MessageCenterServiceHelper.sendMessage(mail);
        }
    }

    /**
     * Fills only the fields the two mail kinds share. Recipients, title, content and link are left
     * for the caller to set.
     */
    private static MessageInfo newMail(String entityNumber, Long bizDataId) {
        MessageInfo mail = new MessageInfo();
        mail.setType("message");
        mail.setNotifyType("email");
        mail.setEntityNumber(entityNumber);
        mail.setBizDataId(bizDataId);
        return mail;
    }
}
