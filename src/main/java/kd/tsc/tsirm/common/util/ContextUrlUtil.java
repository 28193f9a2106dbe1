/*
 * Exposes the platform's domain context URL from UrlService as a static call.
 */
package kd.tsc.tsirm.common.util;

import kd.bos.url.UrlService;

/**
 * 平台访问地址
 */
public class ContextUrlUtil {

    private ContextUrlUtil() {
    }

    public static String getContextUrl() {
        return UrlService.getDomainContextUrl();
    }
}
