/*
 * Loads one tsirm_rsm resume row by id, passing the id on unchanged.
 */
package kd.tsc.tsirm.business.domain.rsm.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ResumeBoHelper {

    private static final HRBaseServiceHelper RSM_HELPER = new HRBaseServiceHelper("tsirm_rsm");

    private ResumeBoHelper() {
    }

    /**
     * The resume, or null when there is none.
     */
    public static DynamicObject getOne(Object rsmId) {
        return RSM_HELPER.loadSingle(rsmId);
    }
}
