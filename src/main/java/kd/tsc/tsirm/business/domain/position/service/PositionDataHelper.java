/*
 * Reads and updates tsirm_position rows. It offers a lookup by id, a bulk refresh of each
 * position's published-advert count, and a text form of the job-grade range built from the
 * position's two referenced grades.
 */
package kd.tsc.tsirm.business.domain.position.service;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.common.entity.advert.HandlerResult;

public class PositionDataHelper {

    private static final HRBaseServiceHelper POSITION_HELPER = new HRBaseServiceHelper("tsirm_position");

    private PositionDataHelper() {
    }

    public static DynamicObject queryOneByPositionId(Long positionId) {
        return POSITION_HELPER.queryOne(positionId);
    }

    /**
     * Stores each position's published-advert count ("pubadvertcount"); a position missing from the
     * counts gets 0.
     */
    public static void updatePubCountByPositionId(Map<Long, HandlerResult> positionAdvCounts, List<Long> positionIds) {
        DynamicObject[] positions = POSITION_HELPER.loadDynamicObjectArray(positionIds.toArray());
        for (DynamicObject position : positions) {
            // The map is looked up by the row's own id. Entries for positions not in positionIds
            // are ignored.
            HandlerResult count = positionAdvCounts.get(position.getLong("id"));
            position.set("pubadvertcount", count == null ? 0 : count.getCount());
        }
        // All loaded rows are written back in one update call.
        POSITION_HELPER.update(positions);
    }

    /**
     * The position's job-grade range as "low-high", just the one grade that is set, or "".
     */
    public static String positionJobGradeDesc(DynamicObject position) {
        DynamicObject lowJobGrade = position.getDynamicObject("lowjobgrade");
        DynamicObject highJobGrade = position.getDynamicObject("highjobgrade");
        // A missing grade and a grade with no name both count as empty text.
        String low = lowJobGrade == null || lowJobGrade.getString("name") == null ? "" : lowJobGrade.getString("name");
        String high = highJobGrade == null || highJobGrade.getString("name") == null ? "" : highJobGrade.getString("name");
        // Examples: low "P3" and high "P5" give "P3-P5"; low "P3" with no high gives "P3"; low and
        // high both "P4" give "P4"; no grades at all give empty text.
        if (low.isEmpty() || high.isEmpty() || low.equals(high)) {
            return low.isEmpty() ? high : low;
        }
        return low + "-" + high;
    }
}
