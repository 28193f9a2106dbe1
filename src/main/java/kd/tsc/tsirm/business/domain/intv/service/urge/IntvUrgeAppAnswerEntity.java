/*
 * Carries the applicant, interview and arranger details for one reply-urge mail.
 * IntvMailUrgedHelper.processCandidateReply reads the task id, the email and phone, and the seven
 * text values it puts into the mail body. appfileId, intvMethod and interviewArrangerId have only
 * setters here, and the mail helper does not read them.
 */
package kd.tsc.tsirm.business.domain.intv.service.urge;

/**
 * 催促应聘者答复：what the reply-urge mail to one applicant says.
 */
public class IntvUrgeAppAnswerEntity {

    /**
     * Kept as text, but the mail helper parses it with Long.valueOf, so it must hold a decimal
     * number such as "1024".
     */
    private String appfileTaskId;
    private Long appfileId;
    private String appfileName;
    /**
     * The phone and email are passed as the mail's receiver params rather than as user ids.
     */
    private String appfilePhone;
    private String appfileEmail;
    private String companyName;
    private String positionName;
    /**
     * Already formatted text, inserted into the mail body as is.
     */
    private String intvTime;
    private Long intvMethod;
    private String intvLocation;
    private Long interviewArrangerId;
    private String interviewArrangerName;
    /**
     * Shown in the mail body as the phone number to call with questions.
     */
    private String interviewArrangerContact;

    public String getAppfileTaskId() {
        return appfileTaskId;
    }

    public void setAppfileTaskId(String appfileTaskId) {
        this.appfileTaskId = appfileTaskId;
    }

    public void setAppfileId(Long appfileId) {
        this.appfileId = appfileId;
    }

    public String getAppfileName() {
        return appfileName;
    }

    public void setAppfileName(String appfileName) {
        this.appfileName = appfileName;
    }

    public String getAppfilePhone() {
        return appfilePhone;
    }

    public void setAppfilePhone(String appfilePhone) {
        this.appfilePhone = appfilePhone;
    }

    public String getAppfileEmail() {
        return appfileEmail;
    }

    public void setAppfileEmail(String appfileEmail) {
        this.appfileEmail = appfileEmail;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getPositionName() {
        return positionName;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public String getIntvTime() {
        return intvTime;
    }

    public void setIntvTime(String intvTime) {
        this.intvTime = intvTime;
    }

    public void setIntvMethod(Long intvMethod) {
        this.intvMethod = intvMethod;
    }

    public String getIntvLocation() {
        return intvLocation;
    }

    public void setIntvLocation(String intvLocation) {
        this.intvLocation = intvLocation;
    }

    public void setInterviewArrangerId(Long interviewArrangerId) {
        this.interviewArrangerId = interviewArrangerId;
    }

    public String getInterviewArrangerName() {
        return interviewArrangerName;
    }

    public void setInterviewArrangerName(String interviewArrangerName) {
        this.interviewArrangerName = interviewArrangerName;
    }

    public String getInterviewArrangerContact() {
        return interviewArrangerContact;
    }

    public void setInterviewArrangerContact(String interviewArrangerContact) {
        this.interviewArrangerContact = interviewArrangerContact;
    }
}
