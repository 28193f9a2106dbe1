// Stand-in for the platform's app utilities: the current user's page permission, from the permission stand-in.
package kd.bos.devportal.common.util;

import kd.bos.context.RequestContext;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class AppUtils {

    public static boolean checkPagePermission(String formId, String permItem) {
        return PermissionServiceHelper.checkPermission(Long.parseLong(RequestContext.get().getUserId()), formId, permItem);
    }
}
