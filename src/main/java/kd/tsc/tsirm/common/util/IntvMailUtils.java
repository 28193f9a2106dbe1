package kd.tsc.tsirm.common.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

public class IntvMailUtils {

    private IntvMailUtils() {
    }

    /**
     * The link that opens the form with the parameters, e.g. "{context URL}/index.html?formId=f&a=1&b=2"
     * (parameters in name order, values URL-encoded).
     */
    public static String getFormDetailUrl(String formId, Map<String, String> params) {
        String query = new TreeMap<>(params).entrySet().stream()
                .map(param -> param.getKey() + "=" + URLEncoder.encode(String.valueOf(param.getValue()), StandardCharsets.UTF_8))
                .collect(Collectors.joining("&"));
        return ContextUrlUtil.getContextUrl() + "/index.html?formId=" + formId + (query.isEmpty() ? "" : "&" + query);
    }
}
