// Stand-in for the platform's free-flow process: the entrance bill and the first node of the chain.
package kd.bos.workflow.engine.dynprocess.freeflow;

public class WFProcess {

    private final String entraBill;
    private final String entraBillId;
    private final String entraBillName;
    private WFUserTask nextNode;

    public WFProcess(String entraBill, String entraBillId, String entraBillName) {
        this.entraBill = entraBill;
        this.entraBillId = entraBillId;
        this.entraBillName = entraBillName;
    }

    public String getEntraBill() {
        return entraBill;
    }

    public String getEntraBillId() {
        return entraBillId;
    }

    public String getEntraBillName() {
        return entraBillName;
    }

    public void addNextNode(WFUserTask node) {
        nextNode = node;
    }

    public WFUserTask getNextNode() {
        return nextNode;
    }
}
