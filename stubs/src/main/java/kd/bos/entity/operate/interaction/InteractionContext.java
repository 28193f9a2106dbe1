// Stand-in for the platform's interaction context: the confirm form an operation asks the client to show.
package kd.bos.entity.operate.interaction;

import java.util.HashMap;
import java.util.Map;

public class InteractionContext {

    private String custShowFormId;
    private Map<String, String> custShowParameter = new HashMap<>();

    public String getCustShowFormId() {
        return custShowFormId;
    }

    public void setCustShowFormId(String custShowFormId) {
        this.custShowFormId = custShowFormId;
    }

    public Map<String, String> getCustShowParameter() {
        return custShowParameter;
    }

    public void setCustShowParameter(Map<String, String> custShowParameter) {
        this.custShowParameter = custShowParameter;
    }
}
