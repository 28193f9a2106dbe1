// Stand-in for the platform's user service: users are rows of "bos_user" (name, email, phone, ...).
package kd.bos.servicehelper.user;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class UserServiceHelper {

    private static final HRBaseServiceHelper USER_HELPER = new HRBaseServiceHelper("bos_user");

    /** The user's properties by name; null for an unknown user. */
    public static Map<String, Object> getUserInfoByID(long userId) {
        DynamicObject user = USER_HELPER.loadSingle(userId);
        return user == null ? null : new HashMap<>(user.getValues());
    }
}
