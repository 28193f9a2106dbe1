// Stand-in for the platform's free-flow user task: a node with its id, extension properties and next node.
package kd.bos.workflow.engine.dynprocess.freeflow;

import java.util.Map;

public class WFUserTask {

    private final String id;
    private Map<String, Object> extProps;
    private WFUserTask nextNode;

    public WFUserTask(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public Map<String, Object> getExtProps() {
        return extProps;
    }

    public void setExtProps(Map<String, Object> extProps) {
        this.extProps = extProps;
    }

    public void addNextNode(WFUserTask node) {
        nextNode = node;
    }

    public WFUserTask getNextNode() {
        return nextNode;
    }
}
