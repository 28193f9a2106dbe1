/*
 * Looks up one tsirm_position row by id through a shared helper, passing the id on unchanged as
 * any Object.
 */
package kd.tsc.tsirm.business.domain.position.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class PositionHelper {

    private static final HRBaseServiceHelper POSITION_HELPER = new HRBaseServiceHelper("tsirm_position");

    private PositionHelper() {
    }

    /**
     * The position, or null when there is none.
     */
    public static DynamicObject queryOne(Object positionId) {
        return POSITION_HELPER.queryOne(positionId);
    }
}
