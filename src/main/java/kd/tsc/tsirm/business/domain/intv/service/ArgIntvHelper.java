package kd.tsc.tsirm.business.domain.intv.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 面试安排
 */
public class ArgIntvHelper {

    private static final HRBaseServiceHelper ARG_INTV_HELPER = new HRBaseServiceHelper("tsirm_argintv");

    private static final ArgIntvHelper ARG_INTV = new ArgIntvHelper();

    private ArgIntvHelper() {
    }

    public static ArgIntvHelper getInstance() {
        return ARG_INTV;
    }

    /**
     * The whole arrangement with its round entries, or null when there is none.
     */
    public DynamicObject getIntvDataEntiry(long argIntvId) {
        return ARG_INTV_HELPER.loadSingle(argIntvId);
    }
}
