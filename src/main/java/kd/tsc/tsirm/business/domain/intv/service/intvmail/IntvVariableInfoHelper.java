package kd.tsc.tsirm.business.domain.intv.service.intvmail;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Values of the interview mail variables.
 */
public class IntvVariableInfoHelper {

    private IntvVariableInfoHelper() {
    }

    /**
     * 用人组织：the name of the position's administrative organisation, or "".
     */
    public static String getUseDeptOrgName(DynamicObject position) {
        DynamicObject adminOrg = position.getDynamicObject("adminorg");
        return adminOrg == null ? "" : handel(adminOrg.getString("name"));
    }

    /**
     * A text part: null gives "".
     */
    public static String handel(String value) {
        return value == null ? "" : value;
    }
}
