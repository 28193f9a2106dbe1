/*
 * A singleton that reads standard resume and reserve data for talent pool lists: blacklisted or
 * deleted candidates, and reserves by pool and candidate.
 */
package kd.tsc.tsirm.business.domain.talentpool.service;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StdRsmServiceHelper;
import kd.tsc.tsirm.business.domain.talentpool.helper.TalentPoolFunHelper;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;

/**
 * 人才库名单的数据读取
 */
public class TalentListDaoHelper {

    private static final TalentListDaoHelper INSTANCE = new TalentListDaoHelper();

    private static final HRBaseServiceHelper STD_RSM_HELPER = new HRBaseServiceHelper("tsirm_stdrsm");

    private static final HRBaseServiceHelper RESERVE_HELPER = new HRBaseServiceHelper("tsirm_reservere");

    private TalentListDaoHelper() {
    }

    public static TalentListDaoHelper getInstance() {
        return INSTANCE;
    }

    /**
     * @return 候选人中在黑名单的id
     */
    public List<Long> getBlackCandiDateDts(List<Long> candidateIds) {
        // Delegates to StdRsmServiceHelper, so only the blacklisted ids among the given ones come
        // back; deleted ones do not.
        return StdRsmServiceHelper.getBlackListStdRsmId(candidateIds);
    }

    /**
     * @return 候选人中在黑名单或已删除的标准简历
     */
    public DynamicObject[] getBlackDelCandiDateDts(List<Long> candidateIds) {
        QFilter filter = new QFilter("id", "in", candidateIds);
        // One query covers both statuses; the caller tells them apart by the returned datastatus.
        filter.and("datastatus", "in", Arrays.asList(ResumeHisDataStatusEnum.BLACK_LIST.getStatus(),
                ResumeHisDataStatusEnum.DELETED.getStatus()));
        return STD_RSM_HELPER.query("id,datastatus", filter.toArray());
    }

    /**
     * @return 储备在这些人才库中的候选人id（去重）
     */
    public List<Long> getReserveStdIds(List<Long> talentPoolIds, List<Long> candidateIds) {
        DynamicObject[] reserves = TalentPoolFunHelper.queryReserve("stdrsm", talentPoolIds, candidateIds);
        // A candidate reserved in several of the pools appears once, at its first position in
        // query order.
        return Arrays.stream(reserves).map(dy -> dy.getLong("stdrsm")).distinct().collect(Collectors.toList());
    }

    public DynamicObject[] getReserveByCandidateId(List<Long> candidateIds) {
        // Only talentpool.id is loaded, one row per reserve, so a candidate in two pools gives two
        // rows.
        return RESERVE_HELPER.query("talentpool.id", new QFilter("stdrsm", "in", candidateIds).toArray());
    }
}
