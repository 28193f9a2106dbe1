// Stand-in for the platform's GPT service: a prompt is a row of "gai_prompt" (content); the answer is
// that text with the request's ${variables} (and ${input}) filled in; an unknown prompt fails with ai.gai.10009.
package kd.bos.servicehelper.ai;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class GptServiceHelper {

    private static final HRBaseServiceHelper PROMPT_HELPER = new HRBaseServiceHelper("gai_prompt");

    /** Keys: success (Boolean), data (the answer) or errorCode. */
    public static Map<String, Object> getSyncResult(Long promptId, String input, Map<String, String> variables) {
        Map<String, Object> result = new HashMap<>(4);
        DynamicObject prompt = promptId == null ? null : PROMPT_HELPER.loadSingle(promptId);
        if (prompt == null) {
            result.put("success", false);
            result.put("errorCode", "ai.gai.10009");
            return result;
        }
        String answer = prompt.getString("content") == null ? "" : prompt.getString("content");
        answer = answer.replace("${input}", input == null ? "" : input);
        if (variables != null) {
            for (Map.Entry<String, String> variable : variables.entrySet()) {
                answer = answer.replace("${" + variable.getKey() + "}", variable.getValue() == null ? "" : variable.getValue());
            }
        }
        result.put("success", true);
        result.put("data", answer);
        return result;
    }
}
