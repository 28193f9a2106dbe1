package kd.tsc.tsirm.common.util;

public class CommonUtils {

    private CommonUtils() {
    }
}
