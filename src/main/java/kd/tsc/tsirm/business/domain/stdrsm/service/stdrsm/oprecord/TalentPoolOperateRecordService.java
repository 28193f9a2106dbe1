/*
 * Writes talent pool operation records, one row per resume and operation, for transfers, reserves
 * and recommendations. Each public method builds its rows through newRecord, which stamps the
 * operation type, resume, current user and current time. The method then adds the operation's own
 * fields and saves the batch in one call. The class is a stateless singleton.
 */
package kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.oprecord;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.rsm.sr.entity.RsmRecommend;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * 人才库操作记录：每条记录一行（optype 转库 transfer、储备 reserve、推荐 recommend）
 */
public class TalentPoolOperateRecordService {

    private static final TalentPoolOperateRecordService INSTANCE = new TalentPoolOperateRecordService();

    private static final HRBaseServiceHelper OP_RECORD_HELPER = new HRBaseServiceHelper("tsirm_oprecord");

    private TalentPoolOperateRecordService() {
    }

    public static TalentPoolOperateRecordService getInstance() {
        return INSTANCE;
    }

    /**
     * @param reserves 转入后的储备记录
     * @param originalTalentPoolIds 转出的人才库
     */
    public void transferOpRecord(DynamicObject[] reserves, List<Long> originalTalentPoolIds) {
        // The source pools are joined once and written to every row; for example, pools 11 and 12
        // give 11,12.
        String fromPools = originalTalentPoolIds.stream().map(String::valueOf).collect(Collectors.joining(","));
        List<DynamicObject> records = new ArrayList<>(reserves.length);
        for (DynamicObject reserve : reserves) {
            DynamicObject record = newRecord("transfer", reserve.getLong("stdrsm"));
            record.set("talentpool", reserve.getLong("talentpool"));
            record.set("frompools", fromPools);
            records.add(record);
        }
        OP_RECORD_HELPER.save(records.toArray(new DynamicObject[0]));
    }

    /**
     * 储备成功时记录每条储备
     */
    public void reserveOpRecord(DynamicObject[] reserves, OperationResult operationResult) {
        // Nothing is written unless the operation result reports success.
        if (!operationResult.isSuccess()) {
            return;
        }
        List<DynamicObject> records = new ArrayList<>(reserves.length);
        for (DynamicObject reserve : reserves) {
            DynamicObject record = newRecord("reserve", reserve.getLong("stdrsm"));
            record.set("talentpool", reserve.getLong("talentpool"));
            records.add(record);
        }
        OP_RECORD_HELPER.save(records.toArray(new DynamicObject[0]));
    }

    /**
     * 记录推荐成功的简历与职位
     */
    public void recommondOpRecord(List<Long> stdRsmIds, List<Long> positionIds, List<RsmRecommend.FailPosition> failPositions) {
        // Failed pairs are keyed as resumeId_positionId so the nested loop can skip them; resume 5
        // rejected for position 9 gives the key 5_9.
        Set<String> failPairs = new HashSet<>();
        for (RsmRecommend.FailPosition failPosition : failPositions) {
            failPosition.getStdRsmDys().forEach(stdRsm -> failPairs.add(stdRsm.getLong("id") + "_"
                    + failPosition.getPositionDy().getLong("id")));
        }
        List<DynamicObject> records = new ArrayList<>();
        // Rows are built from the id lists passed in, not from saved application files: every pair
        // missing from the failed set gets a recommend row.
        for (Long positionId : positionIds) {
            for (Long stdRsmId : stdRsmIds) {
                if (!failPairs.contains(stdRsmId + "_" + positionId)) {
                    DynamicObject record = newRecord("recommend", stdRsmId);
                    record.set("position", positionId);
                    records.add(record);
                }
            }
        }
        OP_RECORD_HELPER.save(records.toArray(new DynamicObject[0]));
    }

    /**
     * Shared by all three record kinds; each row gets its own creation time.
     */
    private DynamicObject newRecord(String opType, long stdRsmId) {
        DynamicObject record = OP_RECORD_HELPER.generateEmptyDynamicObject();
        record.set("optype", opType);
        record.set("stdrsm", stdRsmId);
        record.set("operator", TSCRequestContext.getUserId());
        record.set("optime", new Date());
        return record;
    }
}
