/*
 * Drives the resume-filter business service through its workflow, email and message-template paths
 * against an in-memory store, an H2 table and the session's form views. Each filter task links a
 * candidate resume, a handler user and position 50. Sending a task starts a workflow whose node id
 * is written back to the task's flowtasknum; sendTask and asyncSendEmail do this in the
 * background, so those tests poll with await. The users, organisation and filter recommendation 60
 * seeded in setUp supply the sender, handler and remark values that emails and templates are
 * expected to carry. Completing tasks updates the workflow rows and, only for open statuses, the
 * raw screening-task table.
 */
package kd.tsc.tsirm.business.domain.resumefilter.service;

import static kd.tsc.tsirm.StoreRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DBRoute;
import kd.bos.form.PlainFormView;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.tsc.tsirm.common.entity.resumefilter.ResFilterEmailDto;

class ResumerFilterBizTest {

    /**
     * Table helpers for filter tasks, workflow task instances and outgoing messages, shared by the
     * assertions and the lookup helpers below.
     */
    private static final HRBaseServiceHelper TASKS = new HRBaseServiceHelper("tsirm_resumefilter");
    private static final HRBaseServiceHelper WF_TASKS = new HRBaseServiceHelper("wf_hitaskinst");
    private static final HRBaseServiceHelper MESSAGES = new HRBaseServiceHelper("msg_message");

    private final ResumerFilterBiz biz = ResumerFilterBiz.init();

    @BeforeEach
    void setUp() {
        MemoryStore.restore(new HashMap<>());
        // User 100 is the current user and the recommender of record 60; the template is expected
        // to show its main org 7 as the initiating group.
        RequestContext.get().setUserId("100");
        save("bos_org", "id", 7L, "name", "招聘中心");
        save("bos_user", "id", 100L, "name", "推荐人", "mainorg", 7L);
        // Handler 11 has an email address and handler 12 only a phone, which decides who can
        // receive email below.
        save("bos_user", "id", 11L, "name", "张处理", "email", "zhang@x.cn", "phone", "13800000000");
        save("bos_user", "id", 12L, "name", "李处理", "phone", "13900000000");
        save("tsirm_position", "id", 50L, "name", "Java开发");
        save("tsirm_filterrecommend", "id", 60L, "txtfilterremarks", "请尽快", "filterrecommender", 100L,
                "dtfilterrecommendtime", new java.util.Date());
    }

    @Test
    void sendTaskStartsOneFlowPerTaskForItsHandler() {
        DynamicObject[] tasks = {task(candidate("王小明", "0"), 11L), task(candidate("欧阳娜娜娜", "1"), 12L)};
        // A blank entity name or an empty task array returns false before any flow starts.
        assertFalse(biz.sendTask(tasks, " ", 11L));
        assertFalse(biz.sendTask(new DynamicObject[0], "tsirm_resumefilter", 11L));

        assertTrue(biz.sendTask(tasks, "tsirm_resumefilter", 11L));
        // Flows start in the background, so the test waits until every task has its workflow node
        // id written back.
        await(() -> Arrays.stream(tasks).allMatch(t -> TASKS.loadSingle(t.getPkValue()).getString("flowtasknum") != null));
        for (DynamicObject task : tasks) {
            DynamicObject audit = WF_TASKS.loadSingle(Long.valueOf(TASKS.loadSingle(task.getPkValue()).getString("flowtasknum")));
            assertEquals(task.getString("id"), audit.getString("businesskey"));
            // Each flow goes to the task's own handler: the second task's participant is 12,
            // although 11 is passed as the handler argument.
            assertEquals(task.getString("filterhandlepeople_id"), audit.getString("participants"));
            assertEquals("tsirm_resumefilter", audit.getString("formkey"));
            assertTrue(audit.getString("decisionoptions").contains("\"number\":\"Consent\""));
            assertTrue(audit.getString("extprops").contains("tsirm_resumefilterir"));
            // No mobile form key is set while the jumpmobilepage parameter is absent.
            assertNull(audit.get("mobileformkey"));
        }
        // Two tasks give four workflow rows, two per flow sharing the same business key
        // (statuses() below reads both).
        assertEquals(4, WF_TASKS.count(null));
    }

    @Test
    void sendTaskAddressesAStoredTaskToItsHandler() {
        save("bos_user", "id", 101L, "name", "王处理");
        // Reloads the task from the store, so the flow is sent from a stored row rather than from
        // the object that save returned.
        DynamicObject task = TASKS.loadSingle(task(candidate("王小明", "0"), 101L).getPkValue());
        biz.sendTask(new DynamicObject[]{task}, "tsirm_resumefilter", 101L);
        await(() -> TASKS.loadSingle(task.getPkValue()).getString("flowtasknum") != null);
        String node = TASKS.loadSingle(task.getPkValue()).getString("flowtasknum");
        assertEquals("101", WF_TASKS.loadSingle(Long.valueOf(node)).getString("participants"));
    }

    @Test
    void sendItemTaskNamesTheMobilePageWhenConfigured() {
        save("tsrbd_sysparam", "number", "jumpmobilepage", "value", "tsirm_mobfilter");
        DynamicObject task = task(candidate("王小明", "0"), 11L);
        // sendItemTask runs synchronously and writes flowtasknum on the passed object itself, so
        // no wait or reload is needed.
        biz.sendItemTask(task, "tsirm_resumefilter", "11");
        DynamicObject audit = WF_TASKS.loadSingle(Long.valueOf(task.getString("flowtasknum")));
        assertEquals("tsirm_mobfilter", audit.getString("mobileformkey"));
        assertTrue(audit.getString("extprops").contains("\"processingmobilepage\":\"tsirm_mobfilter\""));
    }

    @Test
    void emailsGoOnePerHandlerListingOnlyThatHandlersCandidates() {
        Map<Long, List<DynamicObject>> receivers = new HashMap<>();
        receivers.put(11L, List.of(task(candidate("欧阳娜娜娜", "1"), 11L), task(candidate("王小明", "0"), 11L)));
        receivers.put(12L, List.of(task(candidate("赵大", "0"), 12L)));
        ResFilterEmailDto dto = emailDto(receivers);
        // Without a filter recommendation id, the synchronous send produces no message.
        dto.setResscrId(null);
        biz.syncSendEmail(dto);
        assertEquals(0, MESSAGES.count(null));

        biz.asyncSendEmail(emailDto(receivers));
        // Sends one message per handler key in the receiver map, so two rows are expected.
        await(() -> MESSAGES.count(null) == 2);
        DynamicObject toZhangRow = message("张处理");
        String toZhang = toZhangRow.getString("content");
        DynamicObject first = receivers.get(11L).get(0);
        // The five-character name is expected to be cut to four characters plus "...", and handler
        // 12's candidate must not appear in handler 11's mail.
        assertTrue(toZhang.contains("欧阳娜娜...") && toZhang.contains("王小明") && !toZhang.contains("赵大"));
        // The candidate's workingyears value of 36 is expected to read as "3年".
        assertTrue(toZhang.contains("Java开发") && toZhang.contains("女") && toZhang.contains("硕士")
                && toZhang.contains("某大学") && toZhang.contains("计算机") && toZhang.contains("3年"));
        // The link carries the task's pkId; the remark comes from recommendation 60 through the
        // dto's id, and the department comes from the dto.
        assertTrue(toZhang.contains("pkId=" + first.getPkValue()) && toZhang.contains("请尽快") && toZhang.contains("招聘部"));
        assertEquals("email", toZhangRow.getString("notifytype"));
        assertTrue(toZhangRow.getString("params").contains("zhang@x.cn"));
        assertTrue(message("李处理").getString("content").contains("赵大"));
    }

    @Test
    void completeTaskCompletesTheFlowAndUpdatesOnlyOpenStatuses() throws Exception {
        DynamicObject open = task(candidate("王小明", "0"), 11L);
        DynamicObject pending = task(candidate("赵大", "0"), 11L);
        DynamicObject closed = task(candidate("钱二", "0"), 11L);
        // Inserts rows into the raw screening-task table with feedback status 1, 2 and 3 through
        // the "tsci" route, so completeTask has rows to update.
        dbRow(open, "1");
        dbRow(pending, "2");
        dbRow(closed, "3");
        for (DynamicObject task : List.of(open, pending, closed)) {
            biz.sendItemTask(task, "tsirm_resumefilter", "11");
            task.set("filterfeedbackstatus", "4");
            task.set("filterfeedbackconclusion", "pass");
            task.set("filteropinion", "good");
            // completeTask uses the feedback values set on the object just before the call.
            biz.completeTask(task);
        }
        DynamicObject audit = WF_TASKS.loadSingle(Long.valueOf(open.getString("flowtasknum")));
        assertEquals("completed", audit.getString("status"));
        assertEquals("Consent", audit.getString("decision"));
        assertEquals("同意", audit.getString("auditmessage"));
        assertEquals("4,pass,good", dbStatus(open));
        assertEquals("4,pass,good", dbStatus(pending));
        // Only statuses 1 and 2 are overwritten; the status 3 row keeps a null conclusion and
        // opinion, which read back as the text "null".
        assertEquals("3,null,null", dbStatus(closed));
    }

    @Test
    void completeBatchTaskCompletesOnlyThePassedTasks() {
        DynamicObject first = task(candidate("王小明", "0"), 11L);
        DynamicObject second = task(candidate("赵大", "0"), 12L);
        biz.sendItemTask(first, "tsirm_resumefilter", "11");
        biz.sendItemTask(second, "tsirm_resumefilter", "12");
        biz.completeBatchTask(List.of(first));
        // Both workflow rows of the passed task complete, while the other task's two rows stay
        // running.
        assertEquals(List.of("completed", "completed"), statuses(first));
        assertEquals(List.of("running", "running"), statuses(second));

        biz.completeOneTask(second);
        assertEquals("completed", WF_TASKS.loadSingle(Long.valueOf(second.getString("flowtasknum"))).getString("status"));
        // Looking up by the workflow node id returns the task id stored as the business key.
        assertEquals(second.getLong("id"), biz.getNodeIdByBusinesskey(Long.valueOf(second.getString("flowtasknum"))));
    }

    @Test
    void sendTaskEmailToMsgTplSendsPerHandlerWithAnEnabledChannel() {
        List<Map<String, Object>> sent = new ArrayList<>();
        // Records the custom parameters of every operation invoked on this view, one map per
        // template send.
        PlainFormView view = new PlainFormView() {
            @Override
            public OperationResult invokeOperation(String operation) {
                sent.add(new HashMap<>(showParameter.getCustomParams()));
                return super.invokeOperation(operation);
            }
        };
        // Only the email channel is switched on, and exactly one send, to handler 11, is expected;
        // handler 12 has no email address.
        view.dataEntity.set("email", true);
        SessionManager.getCurrent().addView("page1", view);
        DynamicObject woman = save("hbss_sex", "id", 2L, "name", "女");
        List<Long> taskIds = List.of(task(candidate("欧阳娜娜娜", woman), 11L).getLong("id"),
                task(candidate("王小明", woman), 11L).getLong("id"), task(candidate("赵大", woman), 12L).getLong("id"));

        biz.sendTaskEmailToMsgTpl(60L, taskIds, "page1");

        assertEquals(1, sent.size());
        Map<String, Object> params = sent.get(0);
        assertEquals("zhang@x.cn", params.get("email"));
        assertEquals("张处理", params.get("filterprocessor"));
        // Handler 11 owns two of the three tasks.
        assertEquals(2, params.get("filterrsmcount"));
        String table = (String) params.get("filterrsmlist");
        assertTrue(table.contains("欧阳娜娜...") && table.contains("女") && table.contains("3年") && !table.contains("赵大"));
        assertTrue(table.contains("pkId=" + taskIds.get(0)));
        // Initiator and group come from recommendation 60's recommender (user 100) and that user's
        // main org.
        assertEquals("推荐人", params.get("filterinitiator"));
        assertEquals("招聘中心", params.get("initiategroup"));
        assertEquals("请尽快", params.get("filtermark"));
        assertTrue(view.pageCache.get("extcustomparam").contains("\"businessId\":\"60\""));
    }

    /**
     * gender is either a code string or a saved sex row; workingyears is stored as 36, and
     * education and school are unsaved objects holding only a name.
     */
    private static long candidate(String name, Object gender) {
        DynamicObject education = new DynamicObject();
        education.set("name", "硕士");
        DynamicObject school = new DynamicObject();
        school.set("name", "某大学");
        return save("tsirm_stdrsm", "fullname", name, "gender", gender, "highesteducation", education,
                "highesteduschool", school, "highestspecialty", "计算机", "workingyears", 36).getLong("id");
    }

    /**
     * The bill number is "RS" followed by the candidate id.
     */
    private static DynamicObject task(long candidateId, long handlerId) {
        return save("tsirm_resumefilter", "billno", "RS" + candidateId, "candidate", candidateId,
                "filterhandlepeople", handlerId, "recruitmentposition", 50L);
    }

    private static ResFilterEmailDto emailDto(Map<Long, List<DynamicObject>> receivers) {
        ResFilterEmailDto dto = new ResFilterEmailDto();
        dto.setSendUserName("推荐人");
        dto.setSendUserId(100L);
        // Id 60 points at the filter recommendation seeded in setUp.
        dto.setResscrId(60L);
        dto.setDepartment("招聘部");
        dto.setReceiverUserMap(receivers);
        return dto;
    }

    /**
     * Picks the message whose content greets the given handler by name, and fails if none does.
     */
    private static DynamicObject message(String handlerName) {
        return Arrays.stream(MESSAGES.query(null)).filter(row -> row.getString("content").contains(handlerName + "，您好"))
                .findFirst().orElseThrow();
    }

    private static List<String> statuses(DynamicObject task) {
        return Arrays.stream(WF_TASKS.query(new QFilter("businesskey", "=", task.getString("id")).toArray()))
                .map(row -> row.getString("status")).toList();
    }

    /**
     * Writes directly through HRDBUtil rather than the entity store, so the row exists only in the
     * database table.
     */
    private static void dbRow(DynamicObject task, String status) {
        HRDBUtil.update(new DBRoute("tsci"), "insert into t_tsirm_resscrtask (FID, FFILTERFEEDBACKSTATUS) values (?, ?)",
                new Object[]{task.getLong("id"), status});
    }

    private static String dbStatus(DynamicObject task) throws Exception {
        // DB_CLOSE_DELAY=-1 keeps the named in-memory H2 database alive between connections, so a
        // new connection can read earlier writes; rs.next() assumes the row exists.
        try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:tsirm;DB_CLOSE_DELAY=-1");
             ResultSet rs = connection.createStatement().executeQuery("select FFILTERFEEDBACKSTATUS, FFILTERFEEDBACKCONCLUSION,"
                     + " FFILTEROPINION from t_tsirm_resscrtask where FID = " + task.getLong("id"))) {
            rs.next();
            return rs.getString(1) + "," + rs.getString(2) + "," + rs.getString(3);
        }
    }

    /**
     * Busy-polls the condition for up to five seconds and fails with "timed out" if it never
     * holds.
     */
    private static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.onSpinWait();
        }
    }
}
