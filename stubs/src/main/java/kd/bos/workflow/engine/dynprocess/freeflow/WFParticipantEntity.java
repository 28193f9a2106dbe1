// Stand-in for the platform's workflow participant: a type (e.g. "person") and its value (a user id).
package kd.bos.workflow.engine.dynprocess.freeflow;

public class WFParticipantEntity {

    private String type;
    private String value;

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
