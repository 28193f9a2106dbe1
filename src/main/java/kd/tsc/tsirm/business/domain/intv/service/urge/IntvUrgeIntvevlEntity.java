/*
 * Describes one pending evaluation for the interviewer urge mail. processInterviewEval uses the
 * evaluation id to tie the mail to its record, the interviewer id as both recipient and link
 * parameter, the application file id for the link, and the applicant name for the body.
 */
package kd.tsc.tsirm.business.domain.intv.service.urge;

/**
 * 催促面试评价：one interviewer's pending evaluation of one applicant.
 */
public class IntvUrgeIntvevlEntity {

    /**
     * Like argIntvId and groupId, this has only a setter, and the mail helper does not read it.
     */
    private Long appfileTaskId;
    private Long appfileId;
    private String appfileName;
    private Long interViewerId;
    private Long intvevlId;
    private Long argIntvId;
    private Long groupId;

    public void setAppfileTaskId(Long appfileTaskId) {
        this.appfileTaskId = appfileTaskId;
    }

    public Long getAppfileId() {
        return appfileId;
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

    public Long getInterViewerId() {
        return interViewerId;
    }

    public void setInterViewerId(Long interViewerId) {
        this.interViewerId = interViewerId;
    }

    public Long getIntvevlId() {
        return intvevlId;
    }

    public void setIntvevlId(Long intvevlId) {
        this.intvevlId = intvevlId;
    }

    public void setArgIntvId(Long argIntvId) {
        this.argIntvId = argIntvId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }
}
