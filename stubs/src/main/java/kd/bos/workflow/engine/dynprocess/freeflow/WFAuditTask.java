// Stand-in for the platform's free-flow audit task: a user task with participants, forms and decisions.
package kd.bos.workflow.engine.dynprocess.freeflow;

import java.util.List;

public class WFAuditTask extends WFUserTask {

    private List<WFParticipantEntity> participants;
    private String formKey;
    private String mobileFormKey;
    private List<WFDecisionOption> decisionOptions;

    public WFAuditTask(String id) {
        super(id);
    }

    public List<WFParticipantEntity> getParticipants() {
        return participants;
    }

    public void setParticipants(List<WFParticipantEntity> participants) {
        this.participants = participants;
    }

    public String getFormKey() {
        return formKey;
    }

    public void setFormKey(String formKey) {
        this.formKey = formKey;
    }

    public String getMobileFormKey() {
        return mobileFormKey;
    }

    public void setMobileFormKey(String mobileFormKey) {
        this.mobileFormKey = mobileFormKey;
    }

    public List<WFDecisionOption> getDecisionOptions() {
        return decisionOptions;
    }

    public void setDecisionOptions(List<WFDecisionOption> decisionOptions) {
        this.decisionOptions = decisionOptions;
    }
}
