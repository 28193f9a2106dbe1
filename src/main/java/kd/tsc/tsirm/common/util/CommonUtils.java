package kd.tsc.tsirm.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class CommonUtils {

    private CommonUtils() {
    }

    /**
     * The name of the user's main organisation (the bos_user row's mainorg); null for an unknown
     * user or one without.
     */
    public static String getUserMainOrgName(long userId) {
        DynamicObject user = new HRBaseServiceHelper("bos_user").loadSingle(userId);
        return user == null ? null : user.getString("mainorg.name");
    }
}
