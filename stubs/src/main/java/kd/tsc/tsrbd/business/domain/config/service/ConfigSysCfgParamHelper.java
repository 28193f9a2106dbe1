// Stand-in for the sibling app's system parameters: rows of "tsrbd_sysparam" (number, value).
package kd.tsc.tsrbd.business.domain.config.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ConfigSysCfgParamHelper {

    private static final HRBaseServiceHelper PARAM_HELPER = new HRBaseServiceHelper("tsrbd_sysparam");

    /** The parameter's value; null when no row has that number. */
    public static Object getTSRBDSystemParameter(String number) {
        DynamicObject param = PARAM_HELPER.queryOne("value", new QFilter("number", "=", number).toArray());
        return param == null ? null : param.get("value");
    }
}
