/*
 * Reads the relation rows that link a resume to its suspected duplicates.
 */
package kd.tsc.tsirm.business.domain.stdrsm.helper;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 疑似重复简历：关系行 stdrsm（标准简历）与 similarrsm（疑似重复的简历）
 */
public class SimilarServiceHelper {

    private static final HRBaseServiceHelper SIMILAR_HELPER = new HRBaseServiceHelper("tsirm_similarrel");

    private SimilarServiceHelper() {
    }

    /**
     * Returns the similarrsm id of every relation row whose stdrsm is the given id, in query
     * order; duplicates are kept, and no match gives an empty list.
     */
    public static List<Long> querySimilarList(long stdRsmId) {
        return Arrays.stream(SIMILAR_HELPER.query("similarrsm", new QFilter("stdrsm", "=", stdRsmId).toArray()))
                .map(dy -> dy.getLong("similarrsm")).collect(Collectors.toList());
    }
}
