/*
 * Exercises the resume validation helper against an in-memory store that each test resets and
 * reseeds. User 1 owns private pool 1, resumes 11 and 12 sit in it and are linked as suspected
 * duplicates, 13 has data status "3" and 14 has status "2". Each assertion checks the message a
 * validation returns, or null when it passes, plus what it leaves on a PlainFormView: closing it,
 * errors on it or its main view, and queued operations. Grants and user switches inside a test are
 * order-sensitive, because later assertions depend on rows saved by earlier lines.
 */
package kd.tsc.tsirm.business.domain.stdrsm.helper;

import static kd.tsc.tsirm.StoreRows.save;
import static kd.tsc.tsirm.business.domain.talentpool.service.CheckPermissionHelperTest.grant;
import static kd.tsc.tsirm.business.domain.talentpool.service.CheckPermissionHelperTest.pool;
import static kd.tsc.tsirm.business.domain.talentpool.service.CheckPermissionHelperTest.rsm;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;

import kd.bos.context.RequestContext;
import kd.bos.form.FormShowParameter;
import kd.bos.form.PlainFormView;
import kd.bos.orm.MemoryStore;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ResumeValidateHelperTest {

    /**
     * Permission item id written into perm_grant rows; the same value is granted on the stdrsm,
     * blacklist and recycle entities.
     */
    private static final String VIEW = "47150e89000000ac";
    /**
     * Stale-data message asking for a refresh; STALE_CLOSE below also offers to close, and
     * setShowVersion returns it while closing the view.
     */
    private static final String STALE = "数据已发生变化，请刷新页面。";
    private static final String STALE_CLOSE = "数据已发生变化，请刷新/关闭页面。";
    private static final String NO_QUERY = "您没有标准简历的“查询”权限。";
    /**
     * Shared by the assertions of one test, so errors and operations accumulate on it until the
     * next test builds a new instance.
     */
    private final PlainFormView view = new PlainFormView();

    @BeforeEach
    void init() {
        // Empties the store so rows saved by a previous test don't leak into this one.
        MemoryStore.restore(new HashMap<>());
        // The grant helper writes rows for user 1, so the checks must run as that user.
        RequestContext.get().setUserId("1");
        // setShowVersion and the delete check record their error on mainView, so it has to be
        // non-null.
        view.mainView = new PlainFormView();
        // 11 and 12 are suspected duplicates, in the user's own pool 1
        pool(1, 0, "B", 1);
        rsm(11, "1", 1L);
        rsm(12, "1", 1L);
        // Status "3" is what the helper reports as deleted and "2" as blacklisted, judging by the
        // messages expected for 13 and 14.
        rsm(13, "3", 1L);
        rsm(14, "2", 1L);
        // A one-way link from 11 to 12; validateSusRelate accepts (11, 12) and rejects the
        // reversed pair.
        save("tsirm_similarrel", "stdrsm", 11L, "similarrsm", 12L);
    }

    @Test
    void versionAndDeletedStatus() {
        // Overwrites resume 11 with source version 7: asking to show version 8 passes, while 7 is
        // reported as already the shown version.
        save("tsirm_stdrsm", "id", 11L, "mid", 11L, "datastatus", "1", "sourcevid", 7L);
        assertNull(ResumeValidateHelper.setShowVersion(view, 11L, 8L));
        assertEquals("此版本已为当前显示版本。", ResumeValidateHelper.setShowVersion(view, 11L, 7L));
        // Deleted 13 returns STALE_CLOSE, closes the view, and leaves exactly one error on the
        // view and the same text on mainView.
        assertEquals(STALE_CLOSE, ResumeValidateHelper.setShowVersion(view, 13L, 7L));
        assertTrue(view.closed && view.errors.size() == 1 && view.mainView.errors.contains(STALE_CLOSE));
        PlainFormView other = new PlainFormView();
        other.mainView = new PlainFormView();
        // A fresh view keeps the error count independent of the closure above.
        assertNull(ResumeValidateHelper.stdRsmDeleteDataStatusValidate(other, 11L));
        assertEquals("标准简历已删除。", ResumeValidateHelper.stdRsmDeleteDataStatusValidate(other, 13L));
        assertTrue(other.closed && other.mainView.errors.size() == 1);
        assertNull(ResumeValidateHelper.stdRsmDeleteStateValidate(11L));

        // Compares stored status with the one the page passes: deleted wins first, then
        // blacklisted 14 when the page saw "1", then normal 11 when the page saw "2".
        assertEquals("您无法操作,标准简历已删除。", ResumeValidateHelper.validateResumeDetailStatus(13L, "1"));
        assertNull(ResumeValidateHelper.validateResumeDetailStatus(11L, "1"));
        assertEquals("您无法操作，人员已在黑名单。", ResumeValidateHelper.validateResumeDetailStatus(14L, "1"));
        assertEquals("您无法操作，人员已不在黑名单。", ResumeValidateHelper.validateResumeDetailStatus(11L, "2"));
    }

    @Test
    void openValidations() {
        // A page status "2" that differs from stored "1" is stale; for deleted 13 the deleted
        // message comes even with a null status; 12 is stale although its status matches, while 11
        // passes.
        assertEquals(STALE, ResumeValidateHelper.suspectedResumeOpenValidate(show(11L, "2")));
        assertEquals("标准简历已删除。", ResumeValidateHelper.suspectedResumeOpenValidate(show(13L, null)));
        assertEquals(STALE, ResumeValidateHelper.suspectedResumeOpenValidate(show(12L, "1")));
        assertNull(ResumeValidateHelper.suspectedResumeOpenValidate(show(11L, "1")));

        // With isSimpleStdRsm set, even deleted 13 opens without an error.
        FormShowParameter simple = show(13L, null);
        simple.setCustomParam("isSimpleStdRsm", "1");
        assertNull(ResumeValidateHelper.stdRsmDetailOpenValidate(simple));
        assertEquals("标准简历已删除。", ResumeValidateHelper.stdRsmDetailOpenValidate(show(13L, null)));
        // With no grants the stdrsm query right is missing; blacklisted 14 needs both rights, so
        // both are named.
        assertEquals(NO_QUERY, ResumeValidateHelper.stdRsmDetailOpenValidate(show(11L, null)));
        assertEquals("您没有标准简历及黑名单的“查询”权限。", ResumeValidateHelper.stdRsmDetailOpenValidate(show(14L, null)));
        // Granting only the blacklist item still leaves the stdrsm right missing.
        grant("tsirm_blacklist", VIEW);
        assertEquals(NO_QUERY, ResumeValidateHelper.stdRsmDetailOpenValidate(show(14L, null)));
        // User 2 holds only the stdrsm item, so only the blacklist right is reported.
        RequestContext.get().setUserId("2");
        save("perm_grant", "user", 2L, "entity", "tsirm_stdrsm", "permitem", VIEW, "org", 100L);
        assertEquals("您没有黑名单的“查询”权限。", ResumeValidateHelper.stdRsmDetailOpenValidate(show(14L, null)));
        // Back to user 1, whose blacklist grant is still in the store.
        RequestContext.get().setUserId("1");
        grant("tsirm_stdrsm", VIEW);
        assertNull(ResumeValidateHelper.stdRsmDetailOpenValidate(show(14L, null)));
        assertNull(ResumeValidateHelper.stdRsmDetailOpenValidate(show(11L, null)));

        // Non-deleted 14 is stale for the recycle bin; deleted 13 then fails on the recycle
        // permission; each of the two failures queues one operation on the view.
        assertEquals(STALE, ResumeValidateHelper.recycleResumeValidate(view, 14L));
        assertTrue(ResumeValidateHelper.recycleResumeValidate(view, 13L).contains("简历回收站"));
        assertEquals(2, view.operations.size());
        grant("tsirm_recycle", VIEW);
        assertNull(ResumeValidateHelper.recycleResumeValidate(view, 13L));
    }

    @Test
    void cancelAndMergeDecideInOrder() {
        // A null id or a blank second id fails as stale before any other check.
        assertEquals(STALE, ResumeValidateHelper.cancelSusValidate(null, 12L, view));
        assertEquals(STALE, ResumeValidateHelper.mergeSusValidate(11L, "", view));
        // Deleted 13 on either side gives STALE_CLOSE, and so does the pair 12, 11, the reverse of
        // the stored link.
        assertEquals(STALE_CLOSE, ResumeValidateHelper.cancelSusValidate(11L, 13L, view));
        assertEquals(STALE_CLOSE, ResumeValidateHelper.mergeSusValidate(12L, 11L, view));
        // the blacklist state the page saw decides before any permission
        view.pageCache.put("sus_blackState", "true");
        assertEquals(STALE, ResumeValidateHelper.cancelSusValidate(11L, 12L, view));
        // mergeSusValidate also takes ids as strings.
        assertEquals(STALE, ResumeValidateHelper.mergeSusValidate("11", "12", view));
        view.pageCache.clear();
        // Each validation names the permission it lacks with its own wording.
        assertEquals("无\"标准简历\"的查看权限，请联系管理员。", ResumeValidateHelper.cancelSusValidate(11L, 12L, view));
        assertEquals("您暂无 合并候选人 的权限", ResumeValidateHelper.mergeSusValidate(11L, 12L, view));
        // A superuser row with no entity or org satisfies both checks.
        save("perm_grant", "user", 1L, "permitem", "superuser");
        assertNull(ResumeValidateHelper.cancelSusValidate(11L, 12L, view));
        assertNull(ResumeValidateHelper.mergeSusValidate(11L, 12L, view));
    }

    @Test
    void blacklistAndViewPermission() {
        view.pageCache.put("sus_blackState", "true");
        assertNull(ResumeValidateHelper.blacklistStatusChangeValidate(11L, 14L, view));
        assertEquals(STALE, ResumeValidateHelper.blacklistStatusChangeValidate(14L, 11L, view));
        assertNull(ResumeValidateHelper.validateSusRelate(11L, 12L));
        assertEquals(STALE_CLOSE, ResumeValidateHelper.validateSusRelate(12L, 11L));

        String noBlack = "无\"黑名单\"的查看权限，请联系管理员。";
        grant("tsirm_blacklist", VIEW);
        assertEquals(noBlack, ResumeValidateHelper.viewStdRsmPermission(14L));
        grant("tsirm_stdrsm", VIEW);
        assertNull(ResumeValidateHelper.viewStdRsmPermission(14L));
        assertNull(ResumeValidateHelper.viewStdRsmPermission(11L));
    }

    private static FormShowParameter show(long id, String dataStatus) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tsirm_stdrsm");
        parameter.setCustomParam("id", id);
        parameter.setCustomParam("datastatus", dataStatus);
        return parameter;
    }
}
