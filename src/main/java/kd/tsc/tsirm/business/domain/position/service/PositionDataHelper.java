package kd.tsc.tsirm.business.domain.position.service;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.common.entity.advert.HandlerResult;

public class PositionDataHelper {

    private PositionDataHelper() {
    }

    public static DynamicObject queryOneByPositionId(Long positionId) {
        return new HRBaseServiceHelper("tsirm_position").queryOne(positionId);
    }

    /**
     * Stores each position's published-advert count ("pubadvertcount"); a position missing from the
     * counts gets 0.
     */
    public static void updatePubCountByPositionId(Map<Long, HandlerResult> positionAdvCounts, List<Long> positionIds) {
        HRBaseServiceHelper positionHelper = new HRBaseServiceHelper("tsirm_position");
        DynamicObject[] positions = positionHelper.loadDynamicObjectArray(positionIds.toArray());
        for (DynamicObject position : positions) {
            HandlerResult count = positionAdvCounts.get(position.getLong("id"));
            position.set("pubadvertcount", count == null ? 0 : count.getCount());
        }
        positionHelper.update(positions);
    }
}
