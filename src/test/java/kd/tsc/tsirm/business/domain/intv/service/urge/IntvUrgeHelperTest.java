/*
 * Tests IntvUrgeHelper, which reminds interviewers to evaluate and candidates to answer
 * invitations. It sends mails and messages, stamps urge times and reports successes, failures and
 * a summary title. seed rebuilds the store with one group dated one day before or after now, and
 * two applicant tasks tA and tB under separate arrangements. It adds two interviewer tasks k11 and
 * k12 and one evaluation row for each task pair. Because seed resets the store and the current
 * user, a test may call it again midway to start from another state.
 */
package kd.tsc.tsirm.business.domain.intv.service.urge;

import static kd.tsc.tsirm.StoreRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;

class IntvUrgeHelperTest {

    /**
     * Applicant and interviewer tasks set by seed. day holds the group date formatted as the mails
     * show it.
     */
    private DynamicObject tA;
    private DynamicObject tB;
    private DynamicObject k11;
    private DynamicObject k12;
    private String day;

    @Test
    void urgeIntvevlInBatchMailsAndMessagesTheInterviewers() {
        seed(true);
        // A null interviewer task means every enabled interviewer of the given applicants is
        // urged.
        IntvUrgeResultEntity res = IntvUrgeHelper.urgeIntvevl(ids(tA, tB), null);
        assertTrue(res.isUtgeCheckRes());
        assertEquals(List.of("张三", "李四"), res.utgeCheckSuccessName);
        // One mail per evaluation row (2 applicants × 2 interviewers = 4), but only one message
        // per interviewer, naming both applicants.
        assertEquals(4, rows("msg_message", "notifytype", "email").size());
        assertEquals(List.of("11:您的张三,李四面试尚未评价，请关注任务列表，及时处理", "12:您的张三,李四面试尚未评价，请关注任务列表，及时处理"),
                rows("msg_message", "notifytype", "message").stream()
                        .map(m -> m.getString("receivers") + ":" + m.getString("content")).collect(Collectors.toList()));
        // Urge times are stamped on both the applicant task and the interviewer task.
        assertNotNull(reload(tB).get("urgeintvevltime"));
        assertNotNull(reload(k12).get("urgeintvevltime"));

        // A repeat on the same day is refused, and the title counts 4, one per
        // interviewer–applicant pair.
        res = IntvUrgeHelper.urgeIntvevl(ids(tA, tB), null);
        assertFalse(res.isUtgeCheckRes());
        assertEquals("4人今天已催促过面试官评价", res.getShowTitileMessage());
        assertEquals("王今天已催促评价。", res.showMessages.get(0));
    }

    @Test
    void urgeIntvevlInBatchLeavesDisabledTasksOut() {
        // Disabling k12 removes interviewer 12 from the sends and leaves its urge time null.
        seed(true);
        set(k12, "enable", false);
        assertTrue(IntvUrgeHelper.urgeIntvevl(ids(tA), null).isUtgeCheckRes());
        assertEquals(List.of("11"), rows("msg_message", "notifytype", "message").stream()
                .map(m -> m.getString("receivers")).collect(Collectors.toList()));
        assertNull(reload(k12).get("urgeintvevltime"));

        // Evaluation rows store enable as the strings 1 and 0, unlike the boolean flag on
        // interviewer tasks.
        seed(true);
        rows("tsirm_intvevl", "appfiletask", tB.getPkValue()).forEach(evl -> set(evl, "enable", "0"));
        // With tB's evaluations disabled, only 张三 is urged. The next call fails because tA was
        // urged moments before.
        assertEquals(List.of("张三"), IntvUrgeHelper.urgeIntvevl(ids(tA, tB), null).utgeCheckSuccessName);
        assertFalse(IntvUrgeHelper.urgeIntvevl(ids(tA, tB), null).isUtgeCheckRes());
    }

    @Test
    void urgeIntvevlInBatchListsAsUrgedOnlyApplicantsSentTo() {
        seed(true);
        // k13 already has an urge time from today, so moving tB's evaluations to it means no send
        // for 李四; 刘 lands in the fail list.
        DynamicObject k13 = save("tsirm_intvtasktpl", "interviewer", save("bos_user", "id", 13L, "name", "刘"),
                "enable", true, "urgeintvevltime", new Date());
        rows("tsirm_intvevl", "appfiletask", tB.getPkValue()).forEach(evl -> set(evl, "intvtask", k13));
        IntvUrgeResultEntity res = IntvUrgeHelper.urgeIntvevl(ids(tA, tB), null);
        assertEquals(List.of("张三"), res.utgeCheckSuccessName);
        assertEquals(List.of("刘"), res.utgeCheckFailName);
    }

    @Test
    void urgeIntvevlForOneTask() {
        // Marking tB as status B and one of k12's evaluations as handled makes the single-task
        // urge report 陈 as done and 李四's interview as ended.
        seed(true);
        set(tB, "taskstatus", "B");
        DynamicObject processed = rows("tsirm_intvevl", "intvtask", k12.getPkValue()).get(0);
        set(processed, "handlestatus", "B");
        set(processed, "interviewstatus", "C");
        IntvUrgeResultEntity res = IntvUrgeHelper.urgeIntvevl(ids(tA, tB), k12);
        assertEquals(List.of("陈已处理评价。", "催促失败，李四面试已结束。"), res.showMessages);
        assertEquals("2人面试官已处理评价", res.getShowTitileMessage());

        // Urging tA for k11 alone stamps tA but leaves k12 untouched.
        res = IntvUrgeHelper.urgeIntvevl(ids(tA), k11);
        assertTrue(res.isUtgeCheckRes());
        assertNotNull(reload(tA).get("urgeintvevltime"));
        assertNull(reload(k12).get("urgeintvevltime"));
        // The reloaded k11 carries the new urge time, so the repeat is refused with a count of 1.
        res = IntvUrgeHelper.urgeIntvevl(ids(tA), reload(k11));
        assertEquals("1人今天已催促过面试官评价", res.getShowTitileMessage());

        // A group dated tomorrow has not started, so both applicants fail.
        seed(false);
        res = IntvUrgeHelper.urgeIntvevl(ids(tA, tB), null);
        assertEquals("2人的面试尚未开始", res.getShowTitileMessage());
        assertEquals(List.of("张三", "李四"), res.utgeCheckFailName);
        // The limit counts list entries, duplicates included: 101 copies of one id are rejected.
        res = IntvUrgeHelper.urgeIntvevl(Collections.nCopies(101, 1L), null);
        assertEquals(List.of("条数不能大于100"), res.showMessages);
    }

    @Test
    void urgeAppAnswerMailsTheApplicants() {
        seed(false);
        // Answer reminders go out only for the future group seeded just above.
        assertTrue(IntvUrgeHelper.urgeAppAnswer(ids(tA, tB)).isUtgeCheckRes());
        List<DynamicObject> mails = rows("msg_message", "notifytype", "email");
        // The mail combines applicant name, the org's company, position, day and 09:30 (34200 s),
        // the address parts plus room, and the arranger's name and phone.
        assertEquals("张三您好，甲公司邀请您参加Java工程师职位的面试，面试时间：" + day + " 09:30，面试地点：中国深圳科技园301。"
                + "请尽快答复是否参加面试，如有疑问请联系赵，电话：13800。", mails.get(0).getString("content"));
        // The mail parameters carry the applicant's email address.
        assertTrue(mails.get(0).getString("params").contains("a@x"));
        // tB's arrangement uses method 1040, and its mail gives the video address as the location.
        assertTrue(mails.get(1).getString("content").contains("面试地点：https://v/1。"));
        assertNotNull(reload(tB).get("urgeanswertime"));
        // Operation records are attributed to user 1, the request user set by seed.
        List<DynamicObject> records = rows("tsirm_oprecord", "operator", 1L);
        assertEquals(2, records.size());
        assertEquals("催促候选人答复面试：一面", records.get(0).getString("content"));

        IntvUrgeResultEntity res = IntvUrgeHelper.urgeAppAnswer(ids(tA, tB));
        // A second reminder on the same day is refused for both applicants.
        assertEquals("2人今天已催促答复", res.getShowTitileMessage());
    }

    @Test
    void urgeAppAnswerFailureBuckets() {
        // tA is marked as answered and tB's status is set to C, so each lands in its own failure
        // bucket, and the title joins the counts.
        seed(false);
        set(tA, "applicationanswer", "B");
        set(tB, "taskstatus", "C");
        IntvUrgeResultEntity res = IntvUrgeHelper.urgeAppAnswer(ids(tA, tB));
        assertEquals(List.of("张三已答复。", "李四面试进度不在进行中。"), res.showMessages);
        assertEquals("1人已答复,1人面试进度不在进行中", res.getShowTitileMessage());
        // Once the group date has passed, both interviews count as ended and no mail is sent.
        seed(true);
        assertEquals("2人面试已结束", IntvUrgeHelper.urgeAppAnswer(ids(tA, tB)).getShowTitileMessage());
        assertTrue(rows("msg_message", "notifytype", "email").isEmpty());
    }

    @Test
    void intvTasksAndInterviewersOfOneApplicant() {
        // getIntvTaskList drops the disabled k12. getUrgeInterviewerIds returns both interviewers
        // when given null and only interviewer 12 when given k12.
        seed(true);
        set(k12, "enable", false);
        assertEquals(List.of(k11), IntvUrgeHelper.getIntvTaskList((Long) tA.getPkValue()));
        assertEquals(2, IntvUrgeHelper.getUrgeInterviewerIds(reload(tA), null).size());
        assertEquals(12L, IntvUrgeHelper.getUrgeInterviewerIds(reload(tA), k12).get(0).getInterViewerId());
    }

    /**
     * Rebuilds every fixture and sets the request user to 1. started moves the group date one day
     * into the past, otherwise into the future.
     */
    private void seed(boolean started) {
        MemoryStore.restore(new HashMap<>());
        RequestContext.get().setUserId("1");
        DynamicObject arranger = save("bos_user", "id", 21L, "name", "赵", "phone", "13800");
        // The position's org points to a company org, whose name the answer mail uses.
        DynamicObject org = save("haos_adminorghr", "name", "研发部", "company", save("haos_adminorghr", "name", "甲公司"));
        DynamicObject position = save("tsirm_position", "name", "Java工程师", "adminorg", org);
        DynamicObject arg = argIntv(1010L, arranger);
        Date date = new Date(System.currentTimeMillis() + (started ? -1 : 1) * 86400000L);
        day = HRInteDateTimeUtil.formatDate("tsirm_intvgroup", "intvdate", date);
        // The address is saved separately and referenced by id only.
        Object address = save("hbss_addressdetail", "country", save("bd_country", "name", "中国"), "city", save("bd_city", "name", "深圳"),
                "detailaddr", save("bd_addr", "name", "科技园")).getPkValue();
        // 34200 s is 09:30. candatevedioaddress is the link the video-method mail shows.
        DynamicObject group = save("tsirm_intvgroup", "argintv", arg, "intvdate", date, "intvstarttime", 34200,
                "addressdetail", address, "interviewroom", "301", "candatevedioaddress", "https://v/1");
        tA = task(save("tsirm_appfile", "name", "张三", "email", "a@x", "position", position), arg, group);
        // tB gets its own arrangement with interview method 1040.
        tB = task(save("tsirm_appfile", "name", "李四", "email", "b@x", "position", position), argIntv(1040L, arranger), group);
        k11 = save("tsirm_intvtasktpl", "interviewer", save("bos_user", "id", 11L, "name", "王"), "enable", true, "intvgroup", group);
        k12 = save("tsirm_intvtasktpl", "interviewer", save("bos_user", "id", 12L, "name", "陈"), "enable", true, "intvgroup", group);
        for (DynamicObject task : new DynamicObject[]{tA, tB}) {
            for (DynamicObject intvTask : new DynamicObject[]{k11, k12}) {
                // Each evaluation copies the application, interviewer and arrangement from its
                // tasks and starts enabled, unhandled and at interview status A.
                save("tsirm_intvevl", "appfiletask", task, "application", task.get("application"), "intvtask", intvTask,
                        "interviewer", intvTask.get("interviewer"), "enable", "1", "handlestatus", "A", "interviewstatus", "A",
                        "argintv", task.get("argintv"), "intvgroup", group);
            }
        }
    }

    /**
     * Saves an arrangement titled 一面 with the given arranger and one round using the given method
     * id.
     */
    private static DynamicObject argIntv(long method, DynamicObject arranger) {
        DynamicObject arg = new DynamicObject(new DynamicObjectType("tsirm_argintv"));
        arg.set("interviewtitle", "一面");
        arg.set("interviewarranger", arranger);
        arg.getDynamicObjectCollection("tsirm_intvroundentry").addNew().set("interviewmethod", save("tsrbd_intvmethod", "id", method));
        new HRBaseServiceHelper("tsirm_argintv").saveOne(arg);
        return arg;
    }

    /**
     * New applicant tasks start at task status A with answer status A.
     */
    private static DynamicObject task(DynamicObject appFile, DynamicObject arg, DynamicObject group) {
        return save("tsirm_appfiletask", "application", appFile, "argintv", arg, "intvgroup", group,
                "taskstatus", "A", "applicationanswer", "A");
    }

    /**
     * Primary keys of the given rows, in the given order.
     */
    private static List<Long> ids(DynamicObject... rows) {
        return Arrays.stream(rows).map(row -> (Long) row.getPkValue()).collect(Collectors.toList());
    }

    /**
     * Rows of an entity matching one equality filter.
     */
    private static List<DynamicObject> rows(String entity, String property, Object value) {
        return Arrays.asList(new HRBaseServiceHelper(entity).query(new QFilter(property, "=", value).toArray()));
    }

    /**
     * Reads the stored copy of a row, so updates made by the helper become visible.
     */
    private static DynamicObject reload(DynamicObject row) {
        return new HRBaseServiceHelper(row.getDynamicObjectType().getName()).loadSingle(row.getPkValue());
    }

    /**
     * Writes one property and saves at once, so the helper under test sees the change when it
     * queries the store.
     */
    private static void set(DynamicObject row, String property, Object value) {
        row.set(property, value);
        new HRBaseServiceHelper(row.getDynamicObjectType().getName()).saveOne(row);
    }
}
