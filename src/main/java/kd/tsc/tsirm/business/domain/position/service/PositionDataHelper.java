package kd.tsc.tsirm.business.domain.position.service;

import kd.bos.dataentity.entity.DynamicObject;

public class PositionDataHelper {

    private PositionDataHelper() {
    }

    /**
     * The position's job-grade range as "low-high", just the one grade that is set, or "".
     */
    public static String positionJobGradeDesc(DynamicObject position) {
        DynamicObject lowJobGrade = position.getDynamicObject("lowjobgrade");
        DynamicObject highJobGrade = position.getDynamicObject("highjobgrade");
        String low = lowJobGrade == null || lowJobGrade.getString("name") == null ? "" : lowJobGrade.getString("name");
        String high = highJobGrade == null || highJobGrade.getString("name") == null ? "" : highJobGrade.getString("name");
        if (low.isEmpty() || high.isEmpty() || low.equals(high)) {
            return low.isEmpty() ? high : low;
        }
        return low + "-" + high;
    }
}
