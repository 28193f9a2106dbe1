/*
 * Checks that resume data for AI labelling is assembled and published. buildAILabelData reads a
 * resume and its child rows and returns nested maps of basics, educations, employments, projects,
 * skills, achievements and raw text; publishMsg wraps that data in a queue message. The second
 * argument picks the resume kind: 0 reads tsirm_rsm with its srrsm child entities, and 1 reads
 * tsirm_stdrsm with its std child entities, whose output has no achievements and only language
 * skills. Fixtures are seeded the same way for both kinds, so one assertion helper covers the
 * shared sections.
 */
package kd.tsc.tsirm.business.domain.rsm.common.service;

import static kd.tsc.tsirm.StoreRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class AILabelMsgHelperTest {

    /**
     * First working date, set 41 months before today so the derived duration stays the same
     * whenever the tests run.
     */
    private LocalDate partwt;

    @BeforeEach
    void setUp() {
        MemoryStore.restore(new HashMap<>());
        // 41 months is about 3.42 years, which is expected as a total_work_duration of 3.4.
        partwt = LocalDate.now().minusMonths(41);
    }

    @Test
    @SuppressWarnings("unchecked")
    void buildsResumeWithEverySection() {
        long rsmId = seedResume("tsirm_rsm", "1");
        seedChildren("rsm", rsmId, "tsirm_srrsmeduexp", "tsirm_srrsmworkexp", "tsirm_srrsmprjexp", "tsirm_srrsmlangabl");
        save("tsirm_srrsmpatinv", "rsm", rsmId, "patentname", "专利一");
        save("tsirm_srrsmawrhon", "rsm", rsmId, "awardname", "证书一");
        save("tsirm_srrsmproskl", "rsm", rsmId, "skillname", "Java", "mastery", save("tsrbd_mastery", "name", "精通"));
        // A patent of another resume id, which must not show up.
        save("tsirm_srrsmpatinv", "rsm", rsmId + 1, "patentname", "他人专利");

        Map<String, Object> data = AILabelMsgHelper.buildAILabelData(rsmId, 0);

        Map<String, Object> basics = (Map<String, Object>) data.get("basics");
        assertEquals(28, basics.get("age"));
        // The stored birthday is cut to its date part.
        assertEquals("1990-05-20", basics.get("birthday"));
        assertEquals("女", basics.get("gender"));
        assertEquals("中国", basics.get("nationality"));
        // The native place joins the parent province name and the city name.
        assertEquals("广东省深圳市", basics.get("native_place"));
        assertEquals(3.4f, basics.get("total_work_duration"));
        // The start work time is the year-month prefix of the first working date.
        assertEquals(partwt.toString().substring(0, 7), basics.get("start_work_time"));
        assertSections(data);
        assertEquals(Collections.singletonMap("patents", List.of("专利一")), data.get("achievements"));
        Map<String, Object> skills = (Map<String, Object>) data.get("skills");
        assertEquals(List.of("证书一"), skills.get("certificates"));
        assertEquals(List.of(Map.of("skill_name", "Java", "skill_level", "精通")), skills.get("job_skills"));
        // The raw text joins self-evaluation, work responsibility, work achievement, project
        // responsibility and project description, each ended with "。".
        assertEquals("自我评价。负责后端。上线三个系统。项目职责。项目描述。", data.get("raw_text").toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    void eliteResumeHasNoPatentsAwardsOrSkills() {
        long rsmId = seedResume("tsirm_stdrsm", "0");
        seedChildren("stdrsm", rsmId, "tsirm_stdeduexp", "tsirm_stdworkexp", "tsirm_stdprjexp", "tsirm_stdlangabl");
        // The patent is saved under the other resume kind's entity with the same id as its link,
        // and still no achievements section appears.
        save("tsirm_srrsmpatinv", "rsm", rsmId, "patentname", "专利一");

        Map<String, Object> data = AILabelMsgHelper.buildAILabelData(rsmId, 1);

        assertEquals("男", ((Map<String, Object>) data.get("basics")).get("gender"));
        assertSections(data);
        assertFalse(data.containsKey("achievements"));
        assertEquals(Collections.singleton("languages"), ((Map<String, Object>) data.get("skills")).keySet());
    }

    @Test
    void publishesOneMessageAndNoneOnFailure() {
        long rsmId = seedResume("tsirm_stdrsm", "2");

        AILabelMsgHelper.publishMsg(rsmId, 1);
        // An id with no resume publishes nothing and raises no exception to the caller.
        AILabelMsgHelper.publishMsg(rsmId + 99, 1);

        DynamicObject[] messages = new HRBaseServiceHelper("mq_message").query(null);
        assertEquals(1, messages.length);
        assertEquals("tsc.tspr.ailabel_queue", messages[0].getString("queue"));
        JSONObject message = JSON.parseObject(messages[0].getString("message"));
        assertEquals(rsmId, message.getLongValue("tagobjid"));
        // The payload carries the resume id and a fixed object type id; its data field is itself a
        // JSON string.
        assertEquals(1020L, message.getLongValue("tagobjtypeid"));
        JSONObject data = JSON.parseObject(message.getString("data"));
        // Gender code "2" is expected as "未知", alongside "1" as "女" and "0" as "男" in the build
        // tests.
        assertEquals("未知", data.getJSONObject("basics").getString("gender"));
        assertTrue(data.getString("raw_text").startsWith("自我评价。"));
    }

    @SuppressWarnings("unchecked")
    private static void assertSections(Map<String, Object> data) {
        Map<String, Object> edu = ((List<Map<String, Object>>) data.get("educations")).get(0);
        assertEquals("2010-09", edu.get("start_date"));
        // Major and degree come back as single-element lists, and the other education fields as
        // plain names.
        assertEquals(List.of("计算机"), edu.get("major_name"));
        assertEquals(List.of("学士"), edu.get("degree"));
        assertEquals("本科", edu.get("education"));
        assertEquals("北方大学", edu.get("school_name"));
        assertEquals("全日制", edu.get("education_form"));
        assertEquals(List.of(Map.of("company_name", "甲公司", "start_date", "2014-07", "end_date", "2018-03",
                "title", "工程师", "underling_number", 5)), data.get("employments"));
        Map<String, Object> project = ((List<Map<String, Object>>) data.get("projects")).get(0);
        assertEquals("项目甲", project.get("project_name"));
        assertEquals("项目职责", project.get("project_work"));
        List<Map<String, Object>> languages =
                (List<Map<String, Object>>) ((Map<String, Object>) data.get("skills")).get("languages");
        // Each language row gives two entries: listening/speaking with the listandspkabl level,
        // then reading/writing with the literacy level.
        assertEquals(Arrays.asList("英语", "英语"), Arrays.asList(languages.get(0).get("name"), languages.get(1).get("name")));
        assertEquals(Arrays.asList("听说", "熟练", "读写", "精通"), Arrays.asList(languages.get(0).get("prop"),
                languages.get(0).get("level"), languages.get(1).get("prop"), languages.get(1).get("level")));
    }

    /**
     * Province and city are linked by parent so the native place can be built from both; the
     * birthday is stored with a time part.
     */
    private long seedResume(String entity, String gender) {
        DynamicObject province = save("bd_admindivision", "name", "广东省");
        DynamicObject city = save("bd_admindivision", "name", "深圳市", "parent", province);
        // Converts the first working date to local midnight in the system zone.
        Date partwtDate = Date.from(partwt.atStartOfDay(ZoneId.systemDefault()).toInstant());
        return save(entity, "age", 28, "birthday", "1990-05-20 00:00:00", "gender", gender,
                "natreg", save("bd_country", "name", "中国"), "nativeplace", city, "partwt", partwtDate,
                "selfevaluation", "自我评价").getLong("id");
    }

    /**
     * field names the link to the parent resume ("rsm" or "stdrsm"); the values are identical for
     * both kinds, so assertSections applies to either.
     */
    private void seedChildren(String field, long rsmId, String edu, String work, String prj, String lang) {
        save(edu, field, rsmId, "startdate", date(2010, 9), "endingdate", date(2014, 6), "specialtyname", "计算机",
                "education", save("bd_education", "name", "本科"), "degree", save("bd_degree", "name", "学士"),
                "schoolname", save("bd_school", "name", "北方大学"),
                "educationform", save("bd_eduform", "name", "全日制"));
        save(work, field, rsmId, "startdate", date(2014, 7), "endingdate", date(2018, 3), "companyname", "甲公司",
                "positionname", "工程师", "underlingnumber", 5, "workresponsibility", "负责后端",
                "workachievement", "上线三个系统");
        // The project has no end date.
        save(prj, field, rsmId, "startdate", date(2015, 1), "projectname", "项目甲", "projectresp", "项目职责",
                "projectdesc", "项目描述");
        save(lang, field, rsmId, "languagename", save("bd_language", "name", "英语"),
                "listandspkabl", save("bd_langlevel", "name", "熟练"),
                "literacy", save("bd_langlevel", "name", "精通"));
    }

    /**
     * Returns the first day of the month at local midnight, so formatting gives "yyyy-MM" strings
     * such as "2010-09".
     */
    private static Date date(int year, int month) {
        return Date.from(LocalDate.of(year, month, 1).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
