/*
 * Reads one tsirm_position row by its Long id. This is the same lookup
 * PositionDataHelper.queryOneByPositionId makes.
 */
package kd.tsc.tsirm.business.domain.rsm.common.mservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class PositionMService {

    private static final HRBaseServiceHelper POSITION_HELPER = new HRBaseServiceHelper("tsirm_position");

    private PositionMService() {
    }

    /**
     * The position row, or null when there is none.
     */
    public static DynamicObject queryOneByPositionId(Long positionId) {
        return POSITION_HELPER.queryOne(positionId);
    }
}
