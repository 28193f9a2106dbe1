/*
 * Queries standard resumes by data status and resolves a resume to its main resume through the mid
 * field.
 */
package kd.tsc.tsirm.business.domain.stdrsm.helper;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;

/**
 * 标准简历：mid 为所属主简历的id（未被合并时即自身id，被合并后为保留简历的id）
 */
public class StdRsmServiceHelper {

    private static final HRBaseServiceHelper STD_RSM_HELPER = new HRBaseServiceHelper("tsirm_stdrsm");

    private StdRsmServiceHelper() {
    }

    public static List<Long> getDelStdRsmId(List<Long> stdRsmIds) {
        return getIdsByDataStatus(stdRsmIds, ResumeHisDataStatusEnum.DELETED);
    }

    public static List<Long> getBlackListStdRsmId(List<Long> stdRsmIds) {
        return getIdsByDataStatus(stdRsmIds, ResumeHisDataStatusEnum.BLACK_LIST);
    }

    public static DynamicObject getStdRsmDy(long stdRsmId) {
        return STD_RSM_HELPER.loadSingle(stdRsmId);
    }

    /**
     * 该简历所属的主简历（按 mid），读取 entityNumber 实体
     */
    public static DynamicObject getStdRsmByMid(String entityNumber, long stdRsmId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityNumber);
        DynamicObject stdRsm = helper.loadSingle(stdRsmId);
        // A missing resume gives mid 0, and the null is returned as is. A mid of 0, or a mid equal
        // to the id, means the resume is its own main resume; otherwise the resume with id mid is
        // loaded from the same entity. For example, resume 7 with mid 3 returns resume 3.
        long mid = stdRsm == null ? 0L : stdRsm.getLong("mid");
        return mid == 0L || mid == stdRsmId ? stdRsm : helper.loadSingle(mid);
    }

    /**
     * Keeps only the given ids whose datastatus equals the status code; ids that are not found are
     * dropped.
     */
    private static List<Long> getIdsByDataStatus(List<Long> stdRsmIds, ResumeHisDataStatusEnum status) {
        QFilter filter = new QFilter("id", "in", stdRsmIds);
        filter.and("datastatus", "=", status.getStatus());
        return Arrays.stream(STD_RSM_HELPER.query("id", filter.toArray()))
                .map(dy -> dy.getLong("id")).collect(Collectors.toList());
    }
}
