/*
 * Counts, per position, the adverts in tsirm_advertdetailex whose status is S, and wraps each
 * count in a HandlerResult for the caller.
 */
package kd.tsc.tsirm.business.domain.advert.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.common.entity.advert.HandlerResult;

public class AdvertTplExDataHelper {

    private static final HRBaseServiceHelper ADVERT_HELPER = new HRBaseServiceHelper("tsirm_advertdetailex");

    private AdvertTplExDataHelper() {
    }

    private static class Holder {
        /**
         * Created on the first getInstance call, when the JVM initialises this holder class, so
         * only one instance ever exists.
         */
        private static final AdvertTplExDataHelper HELPER = new AdvertTplExDataHelper();
    }

    public static AdvertTplExDataHelper getInstance() {
        return Holder.HELPER;
    }

    /** The number of published adverts of each position that has any. */
    public Map<Long, HandlerResult> countAdvert(List<Long> positionIds) {
        // Only adverts of the given positions with status S are read, and only their id and
        // position fields.
        QFilter filter = new QFilter("position", "in", positionIds).and("advertstatus", "=", "S");
        Map<Long, Integer> counts = new HashMap<>();
        for (DynamicObject advert : ADVERT_HELPER.query("id,position", filter.toArray())) {
            // The first advert of a position stores 1 and each later one adds 1, so three adverts
            // of position 7 give 7 → 3.
            counts.merge(advert.getLong("position"), 1, Integer::sum);
        }
        Map<Long, HandlerResult> results = new HashMap<>(counts.size());
        counts.forEach((positionId, count) -> results.put(positionId, new HandlerResult(count)));
        return results;
    }
}
