/*
 * Tests the talent list service that maintains reserve rows linking standard resumes to talent
 * pools, plus transfers, app file creation, result messages and small helpers. Every test resets
 * the store and creates org-100 pools 1, 2, 1010, 1050 and 1060, with resume 11 in pool 1, 12 in
 * pools 1 and 1050, and 13 in none. Pool membership is read back through each resume's talentpool
 * collection, and reserve counts come from the tsirm_reservere rows.
 */
package kd.tsc.tsirm.business.domain.talentpool.service;

import static kd.tsc.tsirm.StoreRows.save;
import static kd.tsc.tsirm.business.domain.talentpool.service.CheckPermissionHelperTest.grant;
import static kd.tsc.tsirm.business.domain.talentpool.service.CheckPermissionHelperTest.pool;
import static kd.tsc.tsirm.business.domain.talentpool.service.CheckPermissionHelperTest.rsm;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.PlainFormView;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.talentpool.entity.TalentPoolFallMessage;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TalentListFunServiceTest {

    /**
     * Queries whichever store the current test has restored.
     */
    private static final HRBaseServiceHelper RESERVE = new HRBaseServiceHelper("tsirm_reservere");

    @BeforeEach
    void init() {
        MemoryStore.restore(new HashMap<>());
        RequestContext.get().setUserId("1");
        for (long id : new long[]{1, 2, 1010, 1050, 1060}) {
            pool(id, 100, "B", 9);
        }
        rsm(11, "1", 1L);
        rsm(12, "1", 1L, 1050L);
        rsm(13, "1");
    }

    @Test
    void saveReserveRecords() {
        // Builds one row per pool–resume pair, 2 × 2 = 4, pool-major, so the last row is pool 2
        // with 13; the store still holds only the 3 reserves from init.
        DynamicObject[] built = TalentListFunService.saveReserveRecord(Arrays.asList(1L, 2L), Arrays.asList(11L, 13L));
        assertEquals(4, built.length);
        assertEquals(2L, built[3].getLong("talentpool.id"));
        assertEquals(13L, built[3].getLong("stdrsm"));
        assertEquals(3, RESERVE.count(null));

        // Adds pool 2 to both resumes; 11 keeps pool 1.
        TalentListFunService.saveReserveRecord(Arrays.asList(11L, 13L), 2L);
        assertEquals(Arrays.asList(1L, 2L), pools(11));
        assertEquals(Arrays.asList(2L), pools(13));
        // the dimission pool takes the place of every other reserve
        TalentListFunService.saveOneReserveRecord(12L, 1060L);
        assertEquals(Arrays.asList(1060L), pools(12));
        // Pool ids are returned for the given resumes.
        assertEquals(Arrays.asList(1060L), TalentListFunService.getReserveByCandidateId(Arrays.asList(12L)));

        rsm(14, "1");
        TalentListFunService.saveCandidate2UnClassFy(Arrays.asList(14L), 1010L);
        TalentListFunService.saveCandidate2UnClassFy(Arrays.asList(14L), 2L);
        // After the first call put 14 in 1010, the second call with pool 2 leaves it there alone.
        assertEquals(Arrays.asList(1010L), pools(14));
    }

    @Test
    void removeReserves() {
        // 15 was merged into 11 and is reserved in pools 1 and 2
        save("tsirm_stdrsm", "id", 15L, "mid", 11L, "datastatus", "1");
        save("tsirm_reservere", "stdrsm", 15L, "talentpool", 1L);
        save("tsirm_reservere", "stdrsm", 15L, "talentpool", 2L);
        // Counts pool–resume pairs with no reserve of that resume itself. (1,11), (1,12) and
        // (1050,12) exist, so only (1050,11) counts, giving 1. Merged 15 in pool 2 doesn't cover
        // 11, so pool 2 gives 2. Pools 2 and 1010 hold neither 12 nor 13, giving 4.
        assertEquals(1, TalentListFunService.getRemoveTalentPoolNum(Arrays.asList(1L, 1050L), Arrays.asList(11L, 12L)));
        assertEquals(2, TalentListFunService.getRemoveTalentPoolNum(Arrays.asList(2L), Arrays.asList(11L, 12L)));
        assertEquals(4, TalentListFunService.getRemoveTalentPoolNum(Arrays.asList(2L, 1010L), Arrays.asList(12L, 13L)));
        // Two rows are returned, yet 15's pool-1 reserve is gone afterwards, leaving it only in
        // pool 2.
        assertEquals(2, TalentListFunService.removeReserveRecord(Arrays.asList(1L), Arrays.asList(11L, 12L)).length);
        assertEquals(Collections.emptyList(), pools(11));
        assertEquals(Arrays.asList(1050L), pools(12));
        assertEquals(Arrays.asList(2L), TalentListFunService.getReserveByCandidateId(Arrays.asList(15L)));
        TalentListFunService.removeNotEmptyReserveRecord(Arrays.asList(12L, 15L));
        // Of 12's pool-1050 row and 15's pool-2 row, one remains.
        assertEquals(1, RESERVE.count(null));
    }

    @Test
    void transferTalentPool() {
        PlainFormView view = new PlainFormView();
        view.parentView = new PlainFormView();
        view.parentView.showParameter.setCustomParam("formId", "tsirm_stdrsm");
        // Moves 11 and 12 from pool 1 to pool 2: one success notice, 12 keeps pool 1050, and one
        // transfer record per resume.
        TalentListFunService.transferTalentPool(Arrays.asList(11L, 12L), Arrays.asList(1L), Arrays.asList(2L), view);
        assertEquals(1, view.successes.size());
        assertEquals(Arrays.asList(2L), pools(11));
        assertEquals(Arrays.asList(1050L, 2L), pools(12));
        assertEquals(2, new HRBaseServiceHelper("tsirm_oprecord").count(new QFilter("optype", "=", "transfer").toArray()));

        // 13 is not in pool 1 but its merged resume 15 is: that removal is rolled back
        save("tsirm_stdrsm", "id", 15L, "mid", 13L, "datastatus", "1");
        save("tsirm_reservere", "stdrsm", 15L, "talentpool", 1L);
        // A text snapshot taken before the failing transfer, to show that nothing changed.
        String before = MemoryStore.snapshot().toString();
        TalentListFunService.transferTalentPool(Arrays.asList(13L), Arrays.asList(1L), Arrays.asList(2L), view);
        assertEquals(1, view.errors.size());
        assertEquals(before, MemoryStore.snapshot().toString());
        // Each transfer queued one refresh, whether it failed or not.
        assertEquals(Arrays.asList("refresh", "refresh"), view.operations);
    }

    @Test
    void updateReserveRecordMovesMergedReserves() {
        rsm(14, "1", 2L, 1010L);
        rsm(16, "1", 1010L);
        HRBaseServiceHelper stdRsm = new HRBaseServiceHelper("tsirm_stdrsm");
        // After merging 14 into 16, 14 has no reserves and 16 ends with a single pool-2 row; its
        // own 1010 row is gone too.
        TalentListFunService.updateReserveRecord(stdRsm.loadSingle(14L), stdRsm.loadSingle(16L));
        assertEquals(0, RESERVE.count(new QFilter("stdrsm", "=", 14L).toArray()));
        DynamicObject[] keptReserves = RESERVE.query(new QFilter("stdrsm", "=", 16L).toArray());
        assertEquals(1, keptReserves.length);
        assertEquals(2L, keptReserves[0].getLong("talentpool.id"));
    }

    @Test
    void saveAppFile() {
        // Same VIEW item as the other tests, granted on stdrsm in org 100.
        grant("tsirm_stdrsm", "47150e89000000ac");
        // 31 has status C and 32 status D; only 32 is later reported as closed.
        save("tsirm_position", "id", 31L, "name", "Dev", "number", "P31", "positionstatus", "C");
        save("tsirm_position", "id", 32L, "name", "Ops", "number", "P32", "positionstatus", "D");
        // Both resumes get an app file for position 31; repeating the call for 11 fails with a
        // title.
        assertTrue(TalentListFunService.saveAppFile(Arrays.asList(11L, 12L), Arrays.asList(31L)).isFlag());
        HRBaseServiceHelper appFiles = new HRBaseServiceHelper("tsirm_appfile");
        assertEquals(2, appFiles.count(new QFilter("position", "=", 31L).toArray()));
        TalentPoolFallMessage applied = TalentListFunService.saveAppFile(Arrays.asList(11L), Arrays.asList(31L));
        assertFalse(applied.isFlag() || applied.getTitleMsg().isEmpty());

        // 11 applied to 31 already (C), 32 is closed (B), 13 is in no pool (A, told once)
        TalentPoolFallMessage mixed = TalentListFunService.saveAppFile(Arrays.asList(11L, 13L), Arrays.asList(31L, 32L));
        // A limit of -1 keeps empty strings, so blank lines, including the fourth, count toward
        // the five.
        String[] lines = mixed.getErrorMsgTotal().split("\n", -1);
        assertEquals(5, lines.length);
        assertTrue(lines[0].contains("R11") && lines[0].contains("Dev") && lines[1].contains("R13"));
        assertTrue(lines[2].contains("Ops") && lines[3].isEmpty());
        // The mixed call created no app file.
        assertEquals(2, appFiles.count(null));
    }

    @Test
    void messagesAndSmallJobs() {
        OperationResult result = new OperationResult();
        // Seeds one validation error "E1;", which must head the error text.
        result.getValidateResult().getErrors().add(() -> "E1;");
        DynamicObject[] built = TalentListFunService.saveReserveRecord(Arrays.asList(1L), Arrays.asList(11L, 12L));
        Map<String, String> saveMsg = TalentListFunService.showReserveRecordMessageTalentPool(built, result,
                Arrays.asList(1L, 2L), Arrays.asList(2L), Arrays.asList(11L, 12L));
        // Resume 12 is named in the error text.
        assertTrue(saveMsg.get("errorMsgTotal").startsWith("E1;") && saveMsg.get("errorMsgTotal").contains("R12"));
        Map<String, String> removeMsg = TalentListFunService.showRemoveTalentPoolMessage(5, Arrays.asList(2L),
                Arrays.asList(11L), 10, 2);
        // The title contains 8 and the error text names pool 2 by its number TP2.
        assertTrue(removeMsg.get("titleMsg").contains("8") && removeMsg.get("errorMsgTotal").contains("TP2"));

        PlainFormView view = new PlainFormView();
        TalentListFunService.showPageNotification(view, true, "savetalent");
        TalentListFunService.showPageNotification(view, false, "removetalent");
        TalentListFunService.showPageNotification(view, false, "other");
        // The product is 1 only with one success (savetalent) and one error (removetalent);
        // "other" adds no notice.
        assertEquals(1, view.successes.size() * view.errors.size());
        assertTrue(JSON.parseObject(TalentListFunService.returnSaveResult()).getBoolean("flag"));

        rsm(15, "2");
        assertTrue(TalentListFunService.isStdRsmBlackList(15L));
        assertFalse(TalentListFunService.isStdRsmBlackList(11L));
        // The three reserve rows from init reduce to 2.
        assertEquals(2, TalentListFunService.queryNotRepeated(RESERVE.query(null)).size());
        // Spaces around the comma-separated items are trimmed.
        assertEquals(Arrays.asList(3L, 4L, 5L), TalentListFunService.stringToLongList("3, 4,5"));
    }

    /**
     * Pool ids as seen from the resume's talentpool collection, in stored order.
     */
    private static List<Long> pools(long stdRsmId) {
        DynamicObject stdRsm = new HRBaseServiceHelper("tsirm_stdrsm").loadSingle(stdRsmId);
        return stdRsm.getDynamicObjectCollection("talentpool").stream()
                .map(pool -> pool.getLong("fbasedataid")).collect(Collectors.toList());
    }
}
