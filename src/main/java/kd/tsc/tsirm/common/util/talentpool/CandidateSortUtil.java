package kd.tsc.tsirm.common.util.talentpool;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;

public class CandidateSortUtil {

    private CandidateSortUtil() {
    }

    /**
     * Orders experiences newest first: by end date (an empty end date is an experience still going
     * on, so the newest), then by start date, then by creation time.
     */
    public static List<DynamicObject> sortExperience(DynamicObject[] experiences, String startKey, String endKey,
            String createKey) {
        Comparator<DynamicObject> newestFirst = Comparator
                .comparing((DynamicObject exp) -> orNow(exp.getDate(endKey)))
                .thenComparing(exp -> orNow(exp.getDate(startKey)))
                .thenComparing(exp -> orNow(exp.getDate(createKey)))
                .reversed();
        return Arrays.stream(experiences).sorted(newestFirst).collect(Collectors.toList());
    }

    private static Date orNow(Date date) {
        return date == null ? new Date(Long.MAX_VALUE) : date;
    }
}
