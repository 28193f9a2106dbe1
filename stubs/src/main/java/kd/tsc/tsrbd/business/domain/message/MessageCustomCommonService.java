// Stand-in for the sibling app's message customisation: hands the custom parameters to the send
// operation through the view's page cache, as JSON {"type": ..., "params": [...]} under "extcustomparam".
package kd.tsc.tsrbd.business.domain.message;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.form.IFormView;

public class MessageCustomCommonService {

    public static void toExtCustomParamOnSendMessage(List<Map<String, Object>> customParams, IFormView msgView, String type) {
        Map<String, Object> extCustomParam = new HashMap<>(4);
        extCustomParam.put("type", type);
        extCustomParam.put("params", customParams);
        msgView.getPageCache().put("extcustomparam", JSON.toJSONString(extCustomParam));
    }
}
