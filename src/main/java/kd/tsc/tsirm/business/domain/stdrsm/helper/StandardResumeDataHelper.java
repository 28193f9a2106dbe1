/*
 * Reads standard resumes and rewrites their multi-select talent pool field. Every talent pool
 * change goes through changeTalentPool, which loads the resumes by id, turns their current entries
 * into an ordered set of pool ids, lets the supplied function produce the new set, replaces the
 * entries with it and updates all loaded resumes in one call. The public variants differ only in
 * that function: remove given pools, clear all pools, add given pools, or rebuild the set from
 * reserve records.
 */
package kd.tsc.tsirm.business.domain.stdrsm.helper;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * 标准简历数据：简历的 talentpool（多选，分录 fbasedataid 为人才库id）记录其储备所在的人才库
 */
public class StandardResumeDataHelper {

    private static final HRBaseServiceHelper STD_RSM_HELPER = new HRBaseServiceHelper("tsirm_stdrsm");

    private static final HRBaseServiceHelper RESERVE_HELPER = new HRBaseServiceHelper("tsirm_reservere");

    private StandardResumeDataHelper() {
    }

    /**
     * @return 被合并到这些简历的标准简历id
     */
    public static List<Long> getMergeStdIds(List<Long> stdRsmIds) {
        // Matches resumes whose mid is in the list but whose own id is not, which are the resumes
        // merged into the given ones; a resume whose mid is its own id is excluded by the second
        // condition.
        QFilter filter = new QFilter("mid", "in", stdRsmIds);
        filter.and("id", "not in", stdRsmIds);
        return Arrays.stream(STD_RSM_HELPER.query("id", filter.toArray()))
                .map(dy -> dy.getLong("id")).collect(Collectors.toList());
    }

    public static DynamicObject[] queryStdRsmByIds(List<Long> stdRsmIds) {
        return STD_RSM_HELPER.query("id,fullname,number", new QFilter("id", "in", stdRsmIds).toArray());
    }

    public static void removeStdRsmTalentPool(Map<Long, List<Long>> talentPoolIdsByStdRsm) {
        changeTalentPool(talentPoolIdsByStdRsm.keySet(), (stdRsmId, poolIds) -> {
            // The ids passed for one resume are removed from its current set; ids it does not hold
            // are ignored.
            poolIds.removeAll(talentPoolIdsByStdRsm.get(stdRsmId));
            return poolIds;
        });
    }

    public static void removeAllStdRsmTalentPool(List<Long> stdRsmIds) {
        changeTalentPool(stdRsmIds, (stdRsmId, poolIds) -> new LinkedHashSet<>());
    }

    public static void updateStdRsmTalentPool(Map<Long, List<Long>> talentPoolIdsByStdRsm) {
        changeTalentPool(talentPoolIdsByStdRsm.keySet(), (stdRsmId, poolIds) -> {
            // Ids go into the ordered set, so pools already held are not duplicated and new pools
            // follow the existing ones.
            poolIds.addAll(talentPoolIdsByStdRsm.get(stdRsmId));
            return poolIds;
        });
    }

    /**
     * 按储备记录重算简历的人才库
     */
    public static void updateStdRsmTalentPool(List<Long> stdRsmIds) {
        // One query covers all resumes; each resume then keeps the talentpool ids of its own
        // reserve rows in query order, so a resume without reserves ends with no pools.
        DynamicObject[] reserves = RESERVE_HELPER.query("stdrsm,talentpool", new QFilter("stdrsm", "in", stdRsmIds).toArray());
        changeTalentPool(stdRsmIds, (stdRsmId, poolIds) -> Arrays.stream(reserves)
                .filter(reserve -> reserve.getLong("stdrsm") == stdRsmId)
                .map(reserve -> reserve.getLong("talentpool"))
                .collect(Collectors.toCollection(LinkedHashSet::new)));
    }

    public static void updateModifyTime(List<Long> stdRsmIds) {
        DynamicObject[] stdRsms = queryStdRsmByIds(stdRsmIds);
        // One timestamp is shared by every resume in the batch.
        Date now = new Date();
        for (DynamicObject stdRsm : stdRsms) {
            stdRsm.set("modifier", TSCRequestContext.getUserId());
            stdRsm.set("modifytime", now);
        }
        STD_RSM_HELPER.update(stdRsms);
    }

    private static void changeTalentPool(Collection<Long> stdRsmIds, BiFunction<Long, Set<Long>, Set<Long>> change) {
        DynamicObject[] stdRsms = STD_RSM_HELPER.query("id,talentpool", new QFilter("id", "in", stdRsmIds).toArray());
        for (DynamicObject stdRsm : stdRsms) {
            DynamicObjectCollection pools = stdRsm.getDynamicObjectCollection("talentpool");
            Set<Long> poolIds = pools.stream().map(pool -> pool.getLong("fbasedataid"))
                    .collect(Collectors.toCollection(LinkedHashSet::new));
            Set<Long> newPoolIds = change.apply(stdRsm.getLong("id"), poolIds);
            // The old entries are cleared before the new set is written, so the field ends up
            // holding exactly newPoolIds.
            pools.clear();
            newPoolIds.forEach(poolId -> pools.addNew().set("fbasedataid", poolId));
        }
        STD_RSM_HELPER.update(stdRsms);
    }
}
