// Stand-in for the sibling app's free-flow audit info: participants, forms, extension properties
// and decision options of an audit task.
package kd.tsc.tsrbs.business.domain.workflow.entity;

import java.util.List;
import java.util.Map;

import kd.bos.workflow.engine.dynprocess.freeflow.WFDecisionOption;
import kd.bos.workflow.engine.dynprocess.freeflow.WFParticipantEntity;

public class WFAuditInfo {

    private List<WFParticipantEntity> participant;
    private String formKey;
    private String mobilFormKey;
    private Map<String, Object> extProps;
    private List<WFDecisionOption> decisionOptions;

    public static WFAuditInfo init() {
        return new WFAuditInfo();
    }

    public List<WFParticipantEntity> getParticipant() {
        return participant;
    }

    public WFAuditInfo setParticipant(List<WFParticipantEntity> participant) {
        this.participant = participant;
        return this;
    }

    public String getFormKey() {
        return formKey;
    }

    public WFAuditInfo setFormKey(String formKey) {
        this.formKey = formKey;
        return this;
    }

    public String getMobilFormKey() {
        return mobilFormKey;
    }

    public WFAuditInfo setMobilFormKey(String mobilFormKey) {
        this.mobilFormKey = mobilFormKey;
        return this;
    }

    public Map<String, Object> getExtProps() {
        return extProps;
    }

    public WFAuditInfo setExtProps(Map<String, Object> extProps) {
        this.extProps = extProps;
        return this;
    }

    public List<WFDecisionOption> getDecisionOptions() {
        return decisionOptions;
    }

    public WFAuditInfo setDecisionOptions(List<WFDecisionOption> decisionOptions) {
        this.decisionOptions = decisionOptions;
        return this;
    }
}
