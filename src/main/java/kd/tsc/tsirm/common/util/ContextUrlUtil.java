package kd.tsc.tsirm.common.util;

/**
 * 平台访问地址：系统属性 tsirm.context.url（默认本机）
 */
public class ContextUrlUtil {

    private ContextUrlUtil() {
    }

    public static String getContextUrl() {
        return System.getProperty("tsirm.context.url", "http://localhost:8080/ierp");
    }
}
