/*
 * Exercises AdvertBizService against an in-memory store that is emptied and reseeded before each
 * test with four channels, one of them disabled, and one position. Helpers save adverts and
 * approval bills, and each test then calls the service and checks the returned texts, flags and
 * the rows read back. The tests follow the approval path from editAdvertInfoByAudit through
 * beforeSubmit2Flow, auditAndPubAdvert and reverseSnapToAdvert. They also cover date-window
 * publishing, message building, position checks and counts, field visibility per channel, and
 * channel and end-of-top messages.
 */
package kd.tsc.tsirm.business.domain.advert.service;

import static kd.tsc.tsirm.StoreRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.entity.operate.interaction.KDInteractionException;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.PlainFormView;
import kd.bos.orm.MemoryStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class AdvertBizServiceTest {

    /**
     * The same id as ChannelFieldEnum.OFFICIAL, so judgeFieldShow shows istop and isurgent for it.
     */
    private static final long OFFICIAL = 1010L;
    /**
     * A channel with no fields of its own, and the one sent to approval in the audit tests.
     */
    private static final long PLAIN = 1020L;
    /**
     * The channel that judgeFieldShow gives the reward fields, as judgeFieldShowByChannelAndStatus
     * shows.
     */
    private static final long INTRECO = 1180L;

    private final AdvertBizService service = AdvertBizService.getInstance();
    private final HRBaseServiceHelper adverts = new HRBaseServiceHelper("tsirm_advertdetailex");
    private final HRBaseServiceHelper bills = new HRBaseServiceHelper("tsirm_advbill");

    @BeforeEach
    void setUp() {
        // Restoring an empty map clears every entity, so each test can reuse ids such as 11 and 21
        // without collisions.
        MemoryStore.restore(new HashMap<>());
        // User 7 is the user that the perm_grant row in judgeFieldShowByChannelAndStatus grants
        // istop to.
        RequestContext.get().setUserId("7");
        for (long id : new long[]{OFFICIAL, PLAIN, INTRECO}) {
            // Channel names are "ch" plus the id, which is why the mixed publish message shows
            // "ch1010".
            save("tsrbd_recruchnlnm", "id", id, "enable", "1", "name", "ch" + id);
        }
        // The only disabled channel: getDisableChannelIds returns it and checkAdvPub rejects
        // adverts on it.
        save("tsrbd_recruchnlnm", "id", 1030L, "enable", "0");
        // Number P001 is what setAdvFullName appends, and status C makes checkPositionClose(1L)
        // return false.
        save("tsirm_position", "id", 1L, "positionstatus", "C", "number", "P001");
    }

    /**
     * loadSingle yields null for an id that is not in the store, as the deleted-bill check shows.
     */
    private static DynamicObject ref(String entity, long id) {
        return new HRBaseServiceHelper(entity).loadSingle(id);
    }

    private DynamicObject advert(long id, long channelId, String status, Object... values) {
        // Puts the id pair first, so extra pairs follow it; for example, {"reccategory", 1030L}
        // becomes {"id", 11L, "reccategory", 1030L}.
        save("tsirm_advertdetailex", ArrayUtils.insert(0, values, "id", id));
        DynamicObject advert = adverts.loadSingle(id);
        // References and status are set on the loaded row and saved a second time instead of being
        // passed to save().
        advert.set("channel", ref("tsrbd_recruchnlnm", channelId));
        advert.set("position", ref("tsirm_position", 1L));
        advert.set("advertstatus", status);
        advert.set("number", "AD" + id);
        adverts.saveOne(advert);
        // Reloads so the caller gets the row as stored rather than the object that was just saved.
        return adverts.loadSingle(id);
    }

    private static Date day(int offset) {
        // Counts whole days of 86,400,000 ms from the current instant, not from midnight; the L
        // literal makes the product a long, so day(-400) gives -34,560,000,000 without int
        // overflow.
        return new Date(System.currentTimeMillis() + offset * 86_400_000L);
    }

    /** A bill whose entries snapshot the given adverts with a new name and dates from -1 to +5 days. */
    private DynamicObject bill(long id, String billStatus, long... advertIds) {
        // The bill number is "B" plus the id, for example B21; calling again with the same id
        // replaces the row, which the approval-state test uses to move bill 21 through B, A and C.
        DynamicObject bill = save("tsirm_advbill", "id", id, "billno", "B" + id, "billstatus", billStatus);
        for (long advertId : advertIds) {
            DynamicObject snap = bill.getDynamicObjectCollection("entryentity").addNew();
            snap.set("advert", advertId);
            // Copies the stored advert's channel, so the advert must be saved before any bill that
            // lists it.
            snap.set("channel", adverts.loadSingle(advertId).getDynamicObject("channel"));
            // The name "new" plus the advert id lets tests tell a written-back snapshot from the
            // advert's own name.
            snap.set("name", new OrmLocaleValue("new" + advertId));
            snap.set("startdate", day(-1));
            snap.set("enddate", day(5));
        }
        bills.saveOne(bill);
        return bills.loadSingle(id);
    }

    @Test
    void checkAdvPubCoversChannelPositionAndAdvertState() {
        // An advert on the disabled channel 1030 gets the disabled-channel text, whatever its own
        // status.
        assertEquals("渠道被禁用，不允许操作。", service.checkAdvPub(advert(11L, 1030L, "S")));
        assertNull(service.checkAdvPub(advert(12L, OFFICIAL, "S")));
        // Advert status D is rejected with the text asking to enable the advert first.
        assertEquals("广告已停用，请先启用广告。", service.checkAdvPub(advert(13L, OFFICIAL, "D")));
        DynamicObject noPosition = advert(15L, OFFICIAL, "S");
        // Clearing the position on the in-memory object alone is enough for posCloseTip() to be
        // returned.
        noPosition.set("position", null);
        assertEquals(service.posCloseTip(), service.checkAdvPub(noPosition));
    }

    @Test
    void checkAdvAuditStatusByApprovalState() {
        DynamicObject advert = advert(11L, OFFICIAL, "S");
        // With no approvalid the result is an empty string.
        assertEquals("", service.checkAdvAuditStatus(advert, false));
        // The approvalid is set only in memory, yet the next check finds bill B21, so the service
        // reads it from the object passed in.
        advert.set("approvalid", 21L);
        bill(21L, "B");
        // Bill status B blocks with either flag, and the text names the bill number.
        assertEquals("当前广告存在未完结的审批单B21，无法提交新的修改广告申请", service.checkAdvAuditStatus(advert, true));
        assertTrue(service.checkAdvAuditStatus(advert, false).contains("B21"));
        // Status A passes when the second argument is true but is still reported when it is false.
        bill(21L, "A");
        assertEquals("", service.checkAdvAuditStatus(advert, true));
        assertTrue(service.checkAdvAuditStatus(advert, false).contains("B21"));
        // Status C passes even with false.
        bill(21L, "C");
        assertEquals("", service.checkAdvAuditStatus(advert, false));
    }

    @Test
    void editAdvertInfoByAuditStartsWorkflowOrFails() {
        DynamicObject advert = advert(11L, OFFICIAL, "S");
        advert.set("name", new OrmLocaleValue("edited"));
        OperationResult failed = new OperationResult();
        // Without a wf_processdef row for tsirm_advbill the call throws, marks the result failed
        // and leaves no bill behind.
        assertThrows(KDBizException.class, () -> service.editAdvertInfoByAudit(advert, failed));
        assertFalse(failed.isSuccess());
        assertEquals(0, bills.count(null));

        save("wf_processdef", "entitynumber", "tsirm_advbill");
        OperationResult result = new OperationResult();
        long billId = service.editAdvertInfoByAudit(advert, result);
        DynamicObject bill = bills.loadSingle(billId);
        assertEquals("A", bill.getString("billstatus"));
        // The name was edited only in memory, yet it reaches the bill entry, so the bill snapshots
        // the object passed in.
        assertEquals("edited", bill.getDynamicObjectCollection("entryentity").get(0).get("name").toString());
        // The started process instance carries the bill id as its business key.
        assertEquals(billId, new HRBaseServiceHelper("wf_hiprocinst").query(null)[0].getLong("businesskey"));
        DynamicObject stored = adverts.loadSingle(11L);
        // The stored advert now points at the bill, and its approvestatus is B.
        assertEquals(billId, stored.getLong("approvalid"));
        assertEquals("B", stored.getString("approvestatus"));
        assertEquals("已成功提交审批，审批单编号为" + bill.getString("billno"), result.getMessage());
        // The bill id goes back to the form as a string custom parameter.
        assertEquals(String.valueOf(billId), result.getInteractionContext().getCustShowParameter().get("id"));
    }

    @Test
    void popConfirmForOpThrowsConfirmAndClearsAnswer() {
        OperateOption option = OperateOption.create();
        // An earlier "yes" answer is seeded to show that the call resets it.
        option.setVariableValue("interactionconfirmresult", "yes");
        KDInteractionException e = assertThrows(KDInteractionException.class,
                () -> service.popConfirmForOp(AdvertBizService.ADVERT_CONFIRM_AUDIT, "content", "ok", option));
        // The sponsor is the confirm key passed in, and the dialog opens the tsirm_custconfirm
        // form.
        assertEquals(AdvertBizService.ADVERT_CONFIRM_AUDIT, e.getSponsor());
        assertEquals("tsirm_custconfirm", e.getInteractionContext().getCustShowFormId());
        Map<String, String> params = e.getInteractionContext().getCustShowParameter();
        // The button text and message come from the arguments, while the head is a fixed reminder
        // text.
        assertEquals(Arrays.asList("ok", "流程变更提醒", "content"),
                Arrays.asList(params.get("btn_content"), params.get("head"), params.get("message")));
        // The answer is left as an empty string after the throw.
        assertEquals("", option.getVariableValue("interactionconfirmresult"));
    }

    @Test
    void reverseSnapToAdvertPublishesSnapshotAndDeletesBill() {
        advert(11L, OFFICIAL, "A", "approvalid", 21L, "approvestatus", "B");
        OperationResult result = new OperationResult();
        // Bill 21 is in status B and holds a snapshot of advert 11.
        service.reverseSnapToAdvert(bill(21L, "B", 11L), result);
        DynamicObject stored = adverts.loadSingle(11L);
        // The snapshot name new11 replaces the advert's name, and the advert ends in status S with
        // approvestatus Z.
        assertEquals("new11", stored.get("name").toString());
        assertEquals("S", stored.getString("advertstatus"));
        assertEquals("Z", stored.getString("approvestatus"));
        assertEquals("广告发布成功。", result.getMessage());
        assertNull(bills.loadSingle(21L));
        // The bill is deleted, and the returned id parameter is "0" rather than the bill id.
        assertEquals("0", result.getInteractionContext().getCustShowParameter().get("id"));
    }

    @Test
    void reverseSnapToAdvertWritesBackAdvertsSentToApproval() {
        advert(11L, OFFICIAL, "A");
        advert(12L, PLAIN, "A", "name", new OrmLocaleValue("old12"));
        DynamicObject bill = bill(21L, "A", 11L, 12L);
        // The audit publishes advert 11 and sends advert 12 to approval, while bill still holds
        // the object loaded before the audit.
        service.auditAndPubAdvert(bill, Collections.singletonList(OFFICIAL), new OperationResult());
        OperationResult result = new OperationResult();
        service.reverseSnapToAdvert(bill, result);
        DynamicObject reverted = adverts.loadSingle(12L);
        assertEquals("new12", reverted.get("name").toString());
        // Advert 12 gets the snapshot name, status S, approvestatus Z and isaudit false.
        assertEquals(Arrays.asList("S", "Z", false), Arrays.asList(reverted.getString("advertstatus"),
                reverted.getString("approvestatus"), reverted.getBoolean("isaudit")));
        assertEquals("广告发布成功。", result.getMessage());
    }

    @Test
    void publishBlockedRightAfterEditSubmitted() {
        save("wf_processdef", "entitynumber", "tsirm_advbill");
        // editAdvertInfoByAudit stores the new bill's id on the advert, so it is read back from
        // the store before the check.
        long billId = service.editAdvertInfoByAudit(advert(11L, OFFICIAL, "S"), new OperationResult());
        assertEquals("当前广告存在未完结的审批单" + bills.loadSingle(billId).getString("billno") + "，无法提交新的修改广告申请",
                service.checkAdvAuditStatus(adverts.loadSingle(11L), true));
    }

    @Test
    void changeBillNumbersNotReusedAfterRevoke() {
        save("wf_processdef", "entitynumber", "tsirm_advbill");
        DynamicObject advert = advert(11L, OFFICIAL, "S");
        long first = service.editAdvertInfoByAudit(advert, new OperationResult());
        // A second change bill is opened while the first one is still pending.
        long second = service.editAdvertInfoByAudit(advert, new OperationResult());
        // Revoking the first bill deletes it, as reverseSnapToAdvert does in the earlier test.
        service.reverseSnapToAdvert(bills.loadSingle(first), new OperationResult());
        long third = service.editAdvertInfoByAudit(advert, new OperationResult());
        // The third bill must not take the number of the second one, which is still live.
        assertNotEquals(bills.loadSingle(second).getString("billno"), bills.loadSingle(third).getString("billno"));
    }

    @Test
    void beforeSubmit2FlowPutsSentBackAdvertsInApproval() {
        advert(11L, OFFICIAL, "S", "approvalid", 21L, "approvestatus", "A");
        // The bill has no entries, so advert 11 is tied to it only through approvalid 21.
        DynamicObject bill = bill(21L, "A");
        OperationResult result = new OperationResult();
        service.beforeSubmit2Flow(bill, result);
        // The status change is made on the bill object passed in.
        assertEquals("B", bill.getString("billstatus"));
        // The advert sent back for changes is put into approval again (approvestatus B).
        assertEquals("B", adverts.loadSingle(11L).getString("approvestatus"));
        assertEquals("已成功提交审批。", result.getMessage());
    }

    @Test
    void auditAndPubAdvertPublishesNoAuditChannelsOnly() {
        advert(11L, OFFICIAL, "A", "name", new OrmLocaleValue("old11"));
        advert(12L, PLAIN, "A", "name", new OrmLocaleValue("old12"));
        DynamicObject bill = bill(21L, "A", 11L, 12L);
        OperationResult result = new OperationResult();
        // OFFICIAL is the only channel passed as needing no audit.
        service.auditAndPubAdvert(bill, Collections.singletonList(OFFICIAL), result);
        // The summary counts 2 channels: 1 published and 1 submitted for approval.
        assertEquals("共2个渠道，广告发布成功1条，提交审批1条。", result.getMessage());
        assertEquals("S", adverts.loadSingle(11L).getString("advertstatus"));
        assertEquals("new11", adverts.loadSingle(11L).get("name").toString());
        DynamicObject audited = adverts.loadSingle(12L);
        // Advert 12 keeps its old name and waits in approval.
        assertEquals("old12", audited.get("name").toString());
        assertEquals("B", audited.getString("approvestatus"));
        // Entry 0 is advert 11, and it is marked Z once that advert is published.
        assertEquals("Z", bills.loadSingle(21L).getDynamicObjectCollection("entryentity").get(0).getString("approvestatus"));
    }

    @Test
    void pubOrWaitByStartByDates() {
        DynamicObject advert = advert(11L, OFFICIAL, "A", "startdate", day(-3), "enddate", day(3));
        // A window from -3 to +3 days publishes: status S, approvestatus Z and a pubtime.
        assertTrue(service.pubOrWaitByStart(advert));
        assertEquals("S", advert.getString("advertstatus"));
        assertEquals("Z", advert.getString("approvestatus"));
        assertTrue(advert.getDate("pubtime") != null);
        advert.set("startdate", new Date());
        // A start at the current moment still publishes.
        assertTrue(service.pubOrWaitByStart(advert));
        advert.set("startdate", day(2));
        // A start two days ahead waits, with status A.
        assertFalse(service.pubOrWaitByStart(advert));
        assertEquals("A", advert.getString("advertstatus"));
        advert.set("advertstatus", "C");
        // Status C is left as it is and nothing is published.
        assertFalse(service.pubOrWaitByStart(advert));
        assertEquals("C", advert.getString("advertstatus"));
        advert.set("startdate", day(-3));
        advert.set("enddate", day(-1));
        advert.set("advertstatus", "S");
        // A window that ended yesterday returns false and resets status S to A.
        assertFalse(service.pubOrWaitByStart(advert));
        assertEquals("A", advert.getString("advertstatus"));
        advert.set("enddate", new Date());
        // An end date at the current moment still publishes.
        assertTrue(service.pubOrWaitByStart(advert));
    }

    @Test
    void advPubStatusByRangeDateByPassDate() {
        DynamicObject advert = advert(11L, OFFICIAL, "A", "startdate", day(-3), "enddate", day(3));
        Date pass = new Date();
        assertTrue(service.advPubStatusByRangeDate(advert, pass));
        // pubtime is the pass date given, not the current time.
        assertEquals(pass, advert.getDate("pubtime"));
        assertEquals("S", advert.getString("advertstatus"));
        // A pass date on the end day, day(3), is still inside the window.
        assertTrue(service.advPubStatusByRangeDate(advert, day(3)));
        // One day past the end returns false and sets status A.
        assertFalse(service.advPubStatusByRangeDate(advert, day(4)));
        assertEquals("A", advert.getString("advertstatus"));
        // Four days before the start also returns false.
        assertFalse(service.advPubStatusByRangeDate(advert, day(-4)));
        advert.set("startdate", null);
        advert.set("enddate", null);
        // With neither date set, any pass date publishes, even one 400 days back.
        assertTrue(service.advPubStatusByRangeDate(advert, day(-400)));
    }

    @Test
    void getPublishMsgSingleListsAndMix() {
        List<DynamicObject> none = Collections.emptyList();
        List<IOperateInfo> noInfo = Collections.emptyList();
        List<DynamicObject> one = Collections.singletonList(advert(11L, OFFICIAL, "S"));
        IOperateInfo err = () -> "err";
        // The first list alone yields an empty left text and a single approval-submitted message.
        assertEquals(Pair.of("", Collections.singletonList("已成功提交审批。")), service.getPublishMsg(one, none, none, noInfo, noInfo, false));
        // The second list with the last argument true yields the enable-success message.
        assertEquals(Collections.singletonList("广告启用成功。"), service.getPublishMsg(none, one, none, noInfo, noInfo, true).getRight());
        // The third list yields the saved-and-pending message.
        assertEquals(Collections.singletonList("广告保存成功，待发布。"), service.getPublishMsg(none, none, one, noInfo, noInfo, false).getRight());
        // One error in the fifth list gives "fail" and that error's own text.
        assertEquals(Pair.of("fail", Collections.singletonList("err")), service.getPublishMsg(none, none, none, noInfo, Collections.singletonList(err), false));
        // Two errors in the fifth list collapse into the single disabled-channel text instead of
        // being listed one by one.
        assertEquals(Pair.of("fail", Collections.singletonList("渠道已禁用，请选择其他渠道或联系管理员。")),
                service.getPublishMsg(none, none, none, noInfo, Arrays.asList(err, err), false));
        // Errors in the fourth list also set the left text to "fail".
        assertEquals("fail", service.getPublishMsg(none, none, none, Collections.singletonList(err), noInfo, false).getLeft());

        Pair<String, List<String>> mix = service.getPublishMsg(one, one, one, Collections.singletonList(err), noInfo, false);
        // With one entry in each list the left text summarises all four: 1 saved and pending, 1
        // published, 1 submitted and 1 failed.
        assertEquals("共4条单据，广告保存成功，待发布1条，发布成功1条，提交审批1条，失败1条。", mix.getLeft());
        // The right side holds one line per advert, prefixed by its number AD11 and channel name
        // ch1010, in the order submitted, published, saved, followed by the error texts.
        assertEquals(Arrays.asList("AD11:\"ch1010\"渠道广告已成功提交审批。", "AD11:\"ch1010\"渠道广告发布成功。",
                "AD11:\"ch1010\"渠道广告保存成功，待发布。", "err"), mix.getRight());
    }

    @Test
    void getDirectPublishMsgAndCheckAdvEndDate() {
        DynamicObject now = advert(11L, OFFICIAL, "S", "startdate", new Date());
        DynamicObject later = advert(12L, OFFICIAL, "A", "startdate", day(2));
        // One advert in status S starting now gives the published text.
        assertEquals("广告发布成功。", service.getDirectPublishMsg(Collections.singletonList(now)));
        // One advert in status A starting in two days gives the saved-and-pending-effect text.
        assertEquals("广告保存成功，待生效。", service.getDirectPublishMsg(Collections.singletonList(later)));
        // A mix gives a single summary with both counts.
        assertEquals("广告保存成功，待生效1条，发布成功1条。", service.getDirectPublishMsg(Arrays.asList(now, later)));
        // Yesterday's end date is refused, while one second ago and null both pass with an empty
        // string.
        assertEquals("截止日期早于当前日期，不允许启用。", service.checkAdvEndDate(day(-1)));
        assertEquals("", service.checkAdvEndDate(new Date(System.currentTimeMillis() - 1000)));
        assertEquals("", service.checkAdvEndDate(null));
    }

    @Test
    void setAdvFullNameWithAndWithoutPositionNumber() {
        DynamicObject advert = advert(11L, OFFICIAL, "S");
        OrmLocaleValue name = new OrmLocaleValue("Java");
        name.setLocaleValue_en("Dev");
        advert.set("name", name);
        service.setAdvFullName(advert);
        // Without isdisposcode the fullname is the very name object, compared with ==.
        assertTrue(advert.get("fullname") == name);
        advert.set("isdisposcode", Boolean.TRUE);
        service.setAdvFullName(advert);
        LocaleString fullName = (LocaleString) advert.get("fullname");
        // With isdisposcode, every locale gets the position number in full-width brackets: "Java"
        // becomes "Java（P001）" and the en value "Dev" becomes "Dev（P001）".
        assertEquals("Java（P001）", fullName.get("zh_CN"));
        assertEquals("Dev（P001）", fullName.get("en"));
    }

    @Test
    void positionAdvertsCloseChecksAndCounts() {
        advert(11L, OFFICIAL, "S", "reccategory", 1030L);
        advert(12L, PLAIN, "S", "reccategory", 1030L);
        advert(13L, INTRECO, "S", "reccategory", 1030L);
        advert(14L, PLAIN, "A", "reccategory", 1030L);
        advert(15L, PLAIN, "S", "reccategory", 1020L);
        // Only adverts 11 and 12 come back, keyed by channel id; the other three of position 1 are
        // left out.
        Map<Long, List<DynamicObject>> byChannel = service.getPubAdvertByPositionId(Collections.singletonList(1L), "id,channel");
        assertEquals(2, byChannel.size());
        assertEquals(11L, byChannel.get(OFFICIAL).get(0).getLong("id"));
        assertEquals(12L, byChannel.get(PLAIN).get(0).getLong("id"));
        // A position with no adverts gives an empty map, not null.
        assertTrue(service.getPubAdvertByPositionId(Collections.singletonList(2L), "id,channel").isEmpty());

        service.updateOnePosAdvCount(Collections.singletonList(adverts.loadSingle(11L)));
        // Counting from advert 11 sets position 1's pubadvertcount to 4 of its five adverts.
        assertEquals(4, ref("tsirm_position", 1L).getInt("pubadvertcount"));

        // Status C is open; an id with no position row counts as closed.
        assertFalse(service.checkPositionClose(1L));
        assertTrue(service.checkPositionClose(9L));
        // Re-saving id 1 replaces the position row, now with status G.
        save("tsirm_position", "id", 1L, "positionstatus", "G");
        assertTrue(service.checkPositionClose(1L));
        // For status G the id check says closed but the advert check says open; only D closes it
        // for the advert check.
        assertFalse(service.checkPositionClose(adverts.loadSingle(11L)));
        save("tsirm_position", "id", 1L, "positionstatus", "D");
        assertTrue(service.checkPositionClose(adverts.loadSingle(11L)));
    }

    @Test
    void judgeFieldShowByChannelAndStatus() {
        PlainFormView edit = new PlainFormView();
        service.judgeFieldShow(edit, OFFICIAL, OperationStatus.EDIT, false);
        assertEquals(Boolean.TRUE, edit.visible.get("istop"));
        // On OFFICIAL in EDIT, istop is shown but disabled until the user has a permission grant.
        assertEquals(Boolean.FALSE, edit.enabled.get("istop"));
        save("perm_grant", "user", 7L, "entity", "tsirm_advertdetailex", "permitem", "istop");
        service.judgeFieldShow(edit, OFFICIAL, OperationStatus.EDIT, false);
        // The grant covers istop alone, so isurgent stays disabled; delchannel is shown while
        // editing.
        assertEquals(Boolean.TRUE, edit.enabled.get("istop"));
        assertEquals(Boolean.FALSE, edit.enabled.get("isurgent"));
        assertEquals(Boolean.TRUE, edit.visible.get("delchannel"));

        PlainFormView view = new PlainFormView();
        service.judgeFieldShow(view, OFFICIAL, OperationStatus.VIEW, true);
        // VIEW with true disables istop and hides delchannel.
        assertEquals(Boolean.FALSE, view.enabled.get("istop"));
        assertEquals(Boolean.FALSE, view.visible.get("delchannel"));

        PlainFormView noRule = new PlainFormView();
        service.judgeFieldShow(noRule, INTRECO, OperationStatus.EDIT, false);
        // INTRECO without a rewardrule custom parameter hides rewardrule and isreward.
        assertEquals(Boolean.FALSE, noRule.visible.get("rewardrule"));
        assertEquals(Boolean.FALSE, noRule.visible.get("isreward"));
        PlainFormView withRule = new PlainFormView();
        withRule.showParameter.setCustomParam("rewardrule", 5L);
        service.judgeFieldShow(withRule, INTRECO, OperationStatus.EDIT, false);
        assertEquals(Boolean.TRUE, withRule.visible.get("rewardrule"));
        // A rewardrule parameter makes that field shown but not editable.
        assertEquals(Boolean.FALSE, withRule.enabled.get("rewardrule"));

        PlainFormView other = new PlainFormView();
        service.judgeFieldShow(other, PLAIN, OperationStatus.EDIT, true);
        // PLAIN hides both the reward and the top fields and never sets istop's enabled state.
        assertEquals(Boolean.FALSE, other.visible.get("reward"));
        assertEquals(Boolean.FALSE, other.visible.get("istop"));
        assertNull(other.enabled.get("istop"));
    }

    @Test
    void channelsAndEndMessage() {
        // Only channel 1030, saved with enable "0", is reported as disabled.
        assertEquals(Collections.singletonList(1030L), service.getDisableChannelIds());
        assertTrue(service.getChannelIdIsEnable(OFFICIAL));
        assertFalse(service.getChannelIdIsEnable(1030L));

        service.sendTopOrUrgentEndMessage(11L, "top ends", "tpl1", 7L, "Java");
        DynamicObject message = new HRBaseServiceHelper("msg_message").query(null)[0];
        // The content URL opens the advert form in VIEW for pkId 11, with the caption argument
        // "Java".
        assertEquals("http://localhost:8080/ierp/?formId=tsirm_advertdetailex&pkId=11&type=base&status=VIEW&caption=Java",
                message.getString("contenturl"));
        // The receiver id 7L is stored as the text "7", and the advert id becomes the business
        // data id.
        assertEquals("7", message.getString("receivers"));
        assertEquals(11L, message.getLong("bizdataid"));
        assertEquals("top ends", message.getString("title"));
    }
}
