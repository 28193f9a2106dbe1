/*
 * Tests the talent pool permission helper against an in-memory store that each test resets. Every
 * test starts as user 1 with own private pool 1, pool 2 of org 100 (type A), pools 3 and 4 of org
 * 200, and pool 4 shared with the user. Grants are perm_grant rows for user 1 in org 100, so pools
 * 3 and 4 of org 200 are never covered by a grant. The public static grant, pool and rsm builders
 * are reused by the resume validation and talent list tests.
 */
package kd.tsc.tsirm.business.domain.talentpool.service;

import static kd.tsc.tsirm.StoreRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.tsc.tsirm.business.domain.talentpool.entity.TalentPoolFallMessage;
import kd.tsc.tsirm.business.domain.talentpool.entity.TalentPoolMessageEntity;
import kd.tsc.tsirm.business.domain.talentpool.entity.TalentPoolPermEntity;
import kd.tsc.tsrbd.common.kdstring.TSCBaseKDString;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class CheckPermissionHelperTest {

    private static final String VIEW = "47150e89000000ac";
    private final CheckPermissionHelper helper = CheckPermissionHelper.getInstance();

    @BeforeEach
    void init() {
        // Each test starts from an empty store.
        MemoryStore.restore(new HashMap<>());
        RequestContext.get().setUserId("1");
        // own private pool 1, pool 2 of org 100 (type A), pools 3 and 4 of org 200, 4 shared to the user
        pool(1, 0, "B", 1);
        pool(2, 100, "A", 9);
        pool(3, 200, "B", 9);
        pool(4, 200, "B", 9);
        // Only pool 4 is shared; getShareTalentPool returns exactly this pool.
        save("tsirm_sharer", "user", 1L, "talentpool", 4L, "shartime", new Date());
    }

    @Test
    void checkPermissionAndAppFiles() {
        // Grants only the button item, not VIEW, which the checks below rely on.
        grant("tsirm_stdrsm", "1Y+/5TTR4HPX");
        rsm(11, "1", 1L);
        rsm(12, "1", 1L);
        rsm(13, "1", 2L);
        // 14 is deleted and 15 blacklisted, and neither sits in any pool.
        rsm(14, "3");
        rsm(15, "2");
        save("tsirm_appfile", "id", 21L, "name", "R11", "number", "N11", "stdrsm", 11L);
        save("tsirm_appfile", "id", 22L, "name", "R12", "number", "N12", "stdrsm", 12L);
        // With form tsirm_appfile_view the result is JSON holding flag and the resumes behind the
        // app files, in input order; any other form gives null.
        JSONObject ok = JSON.parseObject(helper.getCandidateIdsFromAppFile(Arrays.asList(21L, 22L), "savetalent", "tsirm_appfile_view"));
        assertTrue(ok.getBoolean("flag"));
        assertEquals(Arrays.asList(11L, 12L), ok.getJSONArray("candidateIds").toJavaList(Long.class));
        assertNull(helper.getCandidateIdsFromAppFile(Arrays.asList(21L), "savetalent", "tsirm_other"));

        // 13 sits only in an org pool: the button permission without the view permission
        TalentPoolFallMessage noView = check(13L);
        assertEquals(1, noView.getErrorMsgNum());
        assertFalse(noView.isFlag() || noView.getTitleMsg().contains("BTN"));
        // Resume 16 was never saved, yet its title names the button.
        assertTrue(check(16L).getTitleMsg().contains("BTN"));
        // A deleted resume yields the shared data-changed tip.
        assertEquals(TSCBaseKDString.dataChangedTip(), check(14L).getTitleMsg());
        // A blacklisted resume is named in the title.
        assertTrue(check(15L).getTitleMsg().contains("R15"));

        // Only 11 passes; 13, 14 and 15 are listed as name(number) while the error count is 2, and
        // passing 11 stays out of the error text.
        TalentPoolFallMessage mixed = check(11L, 13L, 14L, 15L);
        assertFalse(mixed.isFlag());
        assertEquals(2, mixed.getErrorMsgNum());
        assertEquals(Arrays.asList(11L), mixed.getCandidateIds());
        for (String name : new String[]{"R13(N13)", "R14(N14)", "R15(N15)"}) {
            assertTrue(mixed.getErrorMsgTotal().contains(name), name);
        }
        assertFalse(mixed.getErrorMsgTotal().contains("R11"));
        // Failed entries are joined by newlines, after any header text.
        assertTrue(check(11L, 15L).getErrorMsgTotal().endsWith("\nR15(N15)"));
        TalentPoolFallMessage none = check(13L, 14L);
        // When nobody passes, the title differs from the partly failed case.
        assertTrue(none.getCandidateIds().isEmpty() && !none.getTitleMsg().equals(mixed.getTitleMsg()));
    }

    @Test
    void checkSpecialPermission() {
        grant("tsirm_stdrsm", VIEW);
        rsm(11, "1", 1L);
        rsm(15, "2", 1L);
        List<Long> withBlack = new ArrayList<>(Arrays.asList(11L, 15L));
        // Blacklisted 15 needs the blacklist VIEW item as well as MERGE on stdrsm.
        assertFalse(helper.checkSpecialPermission(withBlack, "MERGE"));
        grant("tsirm_blacklist", VIEW);
        // a blacklisted candidate also needs the item on the talent pool side
        assertFalse(helper.checkSpecialPermission(withBlack, "MERGE"));
        grant("tsirm_stdrsm", "MERGE");
        assertTrue(helper.checkSpecialPermission(withBlack, "MERGE"));
        // After a successful check the list has been edited in place, leaving only non-blacklisted
        // 11.
        assertEquals(Arrays.asList(11L), withBlack);
        rsm(13, "1", 3L);
        // 13 is reserved only in pool 3 of ungranted org 200, which fails the whole check.
        assertFalse(helper.checkSpecialPermission(new ArrayList<>(Arrays.asList(11L, 13L)), "MERGE"));
    }

    @Test
    void viewChecksUseTheViewItem() {
        grant("tsirm_stdrsm", VIEW);
        grant("tsirm_stdrsm", "1Y+/5TTR4HPX");
        grant("tsirm_stdrsm", "MERGE");
        rsm(13, "1", 2L);
        // With VIEW, the button item and MERGE granted, 13 in org-100 pool 2 passes all three
        // kinds of check.
        assertTrue(helper.isCurTalentAuth(13L) && check(13L).isFlag());
        assertTrue(helper.checkSpecialPermission(new ArrayList<>(Arrays.asList(13L)), "MERGE"));
    }

    @Test
    void talentPoolQueries() {
        grant("tsirm_stdrsm", "X");
        pool(5, 100, "B", 9);
        // Pool 6 of org 100 has no creator and security level 3.
        save("tsirm_talentpoolmgt", "id", 6L, "org", 100L, "pooltype", "B", "createtime", new Date(6), "seclevel", level(3));
        pool(1010, 0, "A", 9);
        // selectComPerTalentPool gives own pool 1 and pools 2, 5, 6 and 1010 sorted by id,
        // including level-3 pool 6 and excluding org-200 pools 3 and 4.
        assertEquals(Arrays.asList(1L, 2L, 5L, 6L, 1010L), ids(helper.selectComPerTalentPool("tsirm_stdrsm", "X")));
        // selectPermTalentPool drops pool 6 for a user below its level and appends shared pool 4
        // last.
        assertEquals(Arrays.asList(1L, 2L, 5L, 1010L, 4L), ids(helper.selectPermTalentPool("tsirm_stdrsm", "X")));
        // selectSpePermTalentPool drops 1010 as well.
        assertEquals(Arrays.asList(1L, 2L, 5L, 4L), ids(helper.selectSpePermTalentPool("tsirm_stdrsm", "X")));
        // Form tsirm_stdrsm_onjob keeps only type-A pool 2; a null form keeps type-B org pools 5
        // and 6, leaving out own pool 1.
        assertEquals(Arrays.asList(2L), ids(helper.selectComPerTalentPool("tsirm_stdrsm", "X", "tsirm_stdrsm_onjob")));
        assertEquals(Arrays.asList(5L, 6L), ids(helper.selectComPerTalentPool("tsirm_stdrsm", "X", null)));
        assertEquals(Arrays.asList(4L), ids(helper.getShareTalentPool()));
        // pool 6 is of security level 3: seen by a user of that level
        save("bos_user", "id", 1L, "seclevel", level(3));
        // Once the user has a level row with index 3, pool 6 joins the list.
        assertEquals(Arrays.asList(1L, 2L, 5L, 6L, 1010L, 4L), ids(helper.selectPermTalentPool("tsirm_stdrsm", "X")));

        // Org-granted pool 2 passes, shared pool 4 doesn't on its own.
        assertTrue(helper.hasOperateAuth(2L, "X"));
        assertFalse(helper.hasOperateAuth(4L, "X"));
        // The list check fails overall, yet 2 and 4 are counted as permitted and only 3 is not.
        TalentPoolPermEntity perm = helper.hasOperateAuthForList(new ArrayList<>(Arrays.asList(2L, 4L, 3L)), "X");
        assertFalse(perm.isFlag());
        assertEquals(Arrays.asList(2L, 4L), perm.getIdsWithPerm());
        assertEquals(Arrays.asList(3L), perm.getIdsWithoutPerm());

        // Only item X is granted so far, so every VIEW-based check fails.
        assertFalse(helper.checkTstpmPermission() || helper.checkBlackListPermission(VIEW));
        // Without VIEW, pool 2 maps to false.
        assertFalse(helper.checkTalentPoolPerm(Arrays.asList(2L), "tsirm_stdrsm").get(2L));
        grant("tsirm_stdrsm", VIEW);
        grant("tsirm_blacklist", VIEW);
        assertTrue(helper.checkTstpmPermission() && helper.checkTstpmPermission("X") && helper.checkBlackListPermission(VIEW));
        assertTrue(helper.checkTalentPoolPerm(Arrays.asList(2L, 3L), "tsirm_stdrsm").get(2L));
        rsm(11, "1");
        rsm(15, "2");
        // False for a list of only non-blacklisted resumes, true once blacklisted 15 is included.
        assertFalse(helper.checkDelBlackPermission(Arrays.asList(11L)));
        assertTrue(helper.checkDelBlackPermission(Arrays.asList(11L, 15L)));
    }

    @Test
    void curTalentAuth() {
        rsm(11, "1", 2L);
        rsm(13, "1", 3L);
        rsm(15, "2");
        // 16 was merged into 11 and has no reserve of its own
        save("tsirm_stdrsm", "id", 16L, "mid", 11L, "datastatus", "1");
        // With no grants, even a resume in org-100 pool 2 is unauthorized.
        assertFalse(helper.isCurTalentAuth(11L));
        grant("tsirm_stdrsm", VIEW);
        grant("tsirm_stdrsm", "1Y+/5TTR4HPX");
        // Merged 16 passes through 11, and blacklisted 15 passes although it is in no pool; 13 in
        // org-200 pool 3 fails.
        assertTrue(helper.isCurTalentAuth(11L) && helper.isCurTalentAuth(16L) && helper.isCurTalentAuth(15L));
        assertFalse(helper.isCurTalentAuth(13L));
        // Only 11 is returned here, not 15 or 16.
        assertEquals(Arrays.asList(11L), helper.getCurTalentAuthStdInfo());
        assertEquals(Arrays.asList(11L), helper.getCurTalentAuth("savetalent", Arrays.asList(11L, 13L), "tsirm_stdrsm"));
        // The same resumes give nothing for removetalent.
        assertTrue(helper.getCurTalentAuth("removetalent", Arrays.asList(11L, 13L), "tsirm_stdrsm").isEmpty());
    }

    /**
     * Wraps each id into a message named R<id> with number N<id> and runs checkPermission for
     * button BTN, action savetalent, on stdrsm.
     */
    private TalentPoolFallMessage check(Long... candidateIds) {
        List<TalentPoolMessageEntity> messages = Arrays.stream(candidateIds).map(id -> {
            TalentPoolMessageEntity message = new TalentPoolMessageEntity();
            message.setCommonId(id);
            message.setCommonName("R" + id);
            message.setCommonNumber("N" + id);
            return message;
        }).collect(Collectors.toList());
        return helper.checkPermission(Arrays.asList(candidateIds), "BTN", "savetalent", messages, "tsirm_stdrsm");
    }

    private static List<Long> ids(DynamicObject[] rows) {
        return Arrays.stream(rows).map(row -> row.getLong("id")).collect(Collectors.toList());
    }

    /**
     * Saves and returns a security level row with the given index.
     */
    private static DynamicObject level(int index) {
        return save("tsirm_seclevel", "index", index);
    }

    /**
     * Every grant is for user 1 in org 100.
     */
    public static void grant(String entity, String item) {
        save("perm_grant", "user", 1L, "entity", entity, "permitem", item, "org", 100L);
    }

    /**
     * Creation time new Date(id) makes pools created later as their id grows; masterid is the id
     * as text.
     */
    public static void pool(long id, long org, String type, long creator) {
        save("tsirm_talentpoolmgt", "id", id, "org", org, "pooltype", type, "creator", creator, "name", "P" + id,
                "number", "TP" + id, "masterid", String.valueOf(id), "createtime", new Date(id));
    }

    /**
     * mid equals id, so each resume is its own master; one reserve row is saved per pool given.
     */
    public static void rsm(long id, String status, Long... pools) {
        save("tsirm_stdrsm", "id", id, "mid", id, "datastatus", status, "fullname", "R" + id, "number", "N" + id);
        for (Long pool : pools) {
            save("tsirm_reservere", "stdrsm", id, "talentpool", pool);
        }
    }
}
