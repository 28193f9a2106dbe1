/*
 * Exercises the position rule service against an in-memory store. Helpers seed enabled keyword
 * rules, position-to-mailbox links and email deliveries, and each test calls one service method
 * and checks its result. Auto-assignment only considers positions linked to the delivery's source
 * mailbox and then matches their rules by mode, so the mailbox links must be saved before rules
 * are evaluated. The expectations show mode A matching the posted position, B the email title and
 * C the attachment name. Every test starts from an empty store.
 */
package kd.tsc.tsirm.business.domain.position.service;

import static kd.tsc.tsirm.StoreRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;

class PositionRuleServiceHelperTest {

    private final PositionRuleServiceHelper service = PositionRuleServiceHelper.getInstance();

    @BeforeEach
    void clearStore() {
        // Replacing the store with an empty map drops rows saved by earlier tests, so lookups such
        // as query(null)[0] see only this test's data.
        MemoryStore.restore(new HashMap<>());
    }

    /**
     * Every rule is saved enabled; preset is the system-preset flag, "1" or "0".
     */
    private DynamicObject rule(long positionId, String mode, String keyword, String preset) {
        return save("tsirm_positionrule", "positionid", positionId, "distrimode", mode, "keyword", keyword, "enable", "1",
                "issyspreset", preset);
    }

    private static DynamicObject mailbox(long id) {
        DynamicObject mailbox = new DynamicObject();
        mailbox.set("id", id);
        return mailbox;
    }

    /**
     * Saves one management row per call, with a mailinfo entry for each mailbox id; with no ids
     * the position has no mailbox and so never receives auto-assigned deliveries.
     */
    private static void positionManage(long positionId, long... mailIds) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tsirm_positionmanage");
        DynamicObject manage = helper.generateEmptyDynamicObject();
        manage.set("position", positionId);
        for (long mailId : mailIds) {
            manage.getDynamicObjectCollection("mailinfo").addNew().set("fbasedataid", mailId);
        }
        helper.saveOne(manage);
    }

    /**
     * Every delivery comes from mailbox 9, so only positions linked to mailbox 9 are candidates
     * until a test replaces the source.
     */
    private static DynamicObject delivery(String title, String attach, String post) {
        DynamicObject delivery = new DynamicObject();
        delivery.set("emailsource", mailbox(9L));
        delivery.set("emailtitle", title);
        delivery.set("attachname", attach);
        delivery.set("postposition", post);
        return delivery;
    }

    @Test
    void autoAssignUsesTheMailboxPositionsRulesPresetFirst() {
        // Mailbox 9 belongs to position 1 only, so position 2's "Resume" title rule is never
        // consulted, even though every title here contains "Resume".
        positionManage(1L, 9L);
        positionManage(2L, 8L);
        rule(1L, "A", "Java", "1");
        rule(2L, "B", "Resume", "1");
        rule(1L, "C", "cv", "0");
        AppResumeBo bo = new AppResumeBo();
        bo.setDelivery(delivery("Resume of Li", "cv.pdf", "Java developer"));
        // Both of position 1's rules match here ("Java" in the post, "cv" in the attachment), yet
        // the id appears only once.
        assertEquals(Collections.singletonList(1L), service.rsmAssignPositionAuto(bo));
        bo.setDelivery(delivery("Resume of Li", "cv.pdf", "Tester"));
        assertEquals(Collections.singletonList(1L), service.rsmAssignPositionAuto(bo));
        bo.setDelivery(delivery("Resume of Li", "letter.pdf", "Tester"));
        // Neither "Java" in the post nor "cv" in the attachment matches, and the title match
        // belongs to position 2, so nothing is assigned.
        assertEquals(Collections.emptyList(), service.rsmAssignPositionAuto(bo));
        bo.getDelivery().set("emailsource", mailbox(77L));
        // Mailbox 77 has no management row, which gives an empty list rather than null.
        assertEquals(Collections.emptyList(), service.rsmAssignPositionAuto(bo));
    }

    @Test
    void assignRuleModes() {
        DynamicObject deliveryObj = delivery("Java resume", "java_cv.pdf", "Java engineer");
        DynamicObject titleRule = rule(1L, "B", "Java", "0");
        DynamicObject samePositionRule = rule(1L, "C", "cv", "0");
        DynamicObject attachRule = rule(2L, "C", "cv", "0");
        DynamicObject unmatched = rule(3L, "B", "Go", "0");
        DynamicObject postRule = rule(4L, "A", "engineer", "0");
        DynamicObject afterPost = rule(5L, "B", "resume", "0");

        // Position 1 matches twice (title and attachment) but is listed once, ids follow rule
        // order, and the "Go" rule drops out.
        assertEquals(Arrays.asList(1L, 2L), service.rsmAssignRule(deliveryObj,
                new DynamicObject[]{titleRule, samePositionRule, attachRule, unmatched}));
        // The title rule for position 5 would match "Java resume", yet it is absent: once the post
        // rule for position 4 has matched, rules after it are not returned.
        assertEquals(Arrays.asList(1L, 4L), service.rsmAssignRule(deliveryObj,
                new DynamicObject[]{titleRule, postRule, afterPost}));
    }

    @Test
    void keywordsMustAllOccur() {
        // The keyword string is split on "、" and every part must occur in the text; "、、" has no
        // non-empty parts and passes, while empty text or null keywords fail.
        assertTrue(service.assignKeywords("Java Spring dev", "Java、Spring"));
        assertFalse(service.assignKeywords("Java dev", "Java、Spring"));
        assertTrue(service.assignKeywords("any text", "、、"));
        assertFalse(service.assignKeywords("", "Java"));
        assertFalse(service.assignKeywords("Java", null));
    }

    @Test
    void unassignedResumesOfThePositionMailboxes() {
        // With no management row the method returns null, not an empty array.
        assertNull(service.getRsmObjsByPositionId(1L));
        positionManage(1L, 9L);
        // Each pair is {mailbox id, assign status}; only the first row is both from position 1's
        // mailbox and unassigned ("0").
        long[][] deliveries = {{9L, 0L}, {9L, 1L}, {8L, 0L}};
        for (long[] each : deliveries) {
            DynamicObject delivery = new DynamicObject();
            delivery.set("emailsource", mailbox(each[0]));
            delivery.set("assignstatus", String.valueOf(each[1]));
            save("tsirm_rsm", "delivery", delivery);
        }
        DynamicObject[] found = service.getRsmObjsByPositionId(1L);
        assertEquals(1, found.length);
        assertEquals(9L, found[0].getLong("delivery.emailsource.id"));
        assertEquals("0", found[0].getString("delivery.assignstatus"));
    }

    @Test
    void selectAndDeleteRules() {
        DynamicObject kept = rule(1L, "A", "Java", "0");
        DynamicObject deleted = rule(1L, "B", "Go", "0");
        rule(2L, "B", "Go", "0");
        service.deleteById((Long) deleted.getPkValue());
        // A null id must be ignored without throwing.
        service.deleteById(null);
        assertEquals(Collections.singletonList(kept), service.selectPositionRuleByPositionId(1L));
        // Unlike getRsmObjsByPositionId, an unknown position yields an empty list, not null.
        assertTrue(service.selectPositionRuleByPositionId(3L).isEmpty());
    }

    @Test
    void sendMessageNotifiesTheCurrentUser() {
        // The receiver is taken from the current request context's user id.
        RequestContext.get().setUserId("42");
        service.sendMessage("3 resumes assigned");
        DynamicObject message = new HRBaseServiceHelper("msg_message").query(null)[0];
        assertEquals("42", message.getString("receivers"));
        assertEquals("3 resumes assigned", message.getString("content"));
        assertEquals("sysnotice", message.getString("notifytype"));
        assertEquals("tsirm_positionrule", message.getString("entitynumber"));
    }
}
