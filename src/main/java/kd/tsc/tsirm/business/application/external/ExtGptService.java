package kd.tsc.tsirm.business.application.external;

import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.ai.GptServiceHelper;

/**
 * The project's adapter to the platform's GPT service.
 */
public class ExtGptService {

    private static final Log LOG = LogFactory.getLog(ExtGptService.class);

    private static final ExtGptService EXT_GPT_SERVICE = new ExtGptService();

    private ExtGptService() {
    }

    public static ExtGptService getInstance() {
        return EXT_GPT_SERVICE;
    }

    /**
     * The model's answer to the prompt with the variables filled in, or the service's error code
     * ("ai.gai.10009" when the prompt does not exist).
     */
    public String getSyncGPTResult(Long promptId, String input, Map<String, String> params) {
        Map<String, Object> result = GptServiceHelper.getSyncResult(promptId, input, params);
        if (Boolean.TRUE.equals(result.get("success"))) {
            return (String) result.get("data");
        }
        LOG.warn("gpt prompt {} failed: {}", promptId, result.get("errorCode"));
        return (String) result.get("errorCode");
    }
}
