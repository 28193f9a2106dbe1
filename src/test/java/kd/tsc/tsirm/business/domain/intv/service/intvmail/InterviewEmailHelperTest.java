/*
 * Tests InterviewEmailHelper, which renders the HTML of interview notice mails: title lines,
 * per-group blocks with time, place, candidate details and photo, struck-through old values on
 * edits, AI question sections and previews. seed writes a three-byte image under a temp folder and
 * points the imageServer.url property at it. It then saves an arrangement with one on-site round,
 * two groups at 09:30 and 14:00, one candidate in each group, and one interviewer task on the
 * first group. Candidate names contain markup, so the tests can check HTML escaping.
 */
package kd.tsc.tsirm.business.domain.intv.service.intvmail;

import static kd.tsc.tsirm.StoreRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.orm.MemoryStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.intv.service.intvupdate.ArgIntvUpdateResultEntity;
import kd.tsc.tsirm.common.entity.intv.intvmail.InterviewMailParam;
import kd.tsc.tsirm.common.entity.intv.intvmail.InterviewNoticeModel;
import kd.tsc.tsirm.common.enums.intv.InterviewMailType;

class InterviewEmailHelperTest {

    @TempDir
    static Path images;

    private DynamicObject arg;
    private DynamicObject a1;
    private DynamicObject a2;
    private DynamicObject g1;
    private DynamicObject it1;
    private Path photo;

    @BeforeEach
    void seed() throws Exception {
        MemoryStore.restore(new HashMap<>());
        // The rendered table embeds this default person image, so the file must exist at this path
        // under the image server.
        photo = images.resolve("images/pc/emotion/default_person_82_82.png");
        Files.createDirectories(photo.getParent());
        // The bytes 1, 2, 3 encode to AQID in Base64, which the table and image tests look for.
        Files.write(photo, new byte[]{1, 2, 3});
        // The trailing slash is stripped from the temp folder's URI before it is used as the base
        // URL.
        System.setProperty("imageServer.url", images.toUri().toString().replaceAll("/$", ""));

        arg = new DynamicObject(new DynamicObjectType("tsirm_argintv"));
        // The arrangement has the AI interviewer flag on, which lets AI placeholders appear once
        // the mail config is also enabled.
        arg.set("interviewerai", true);
        arg.getDynamicObjectCollection("tsirm_intvroundentry").addNew()
                .set("interviewmethod", save("tsrbd_intvmethod", "id", 1010L, "name", "现场面试"));
        new HRBaseServiceHelper("tsirm_argintv").saveOne(arg);
        // Start times are seconds of the day and each group lasts 3600 s: 34200 / 3600 = 9.5 gives
        // 09:30-10:30, and 50400 gives 14:00-15:00.
        g1 = group(34200, "301");
        DynamicObject g2 = group(50400, "302");
        DynamicObject position = save("tsirm_position", "name", "Java工程师", "adminorg", save("bd_named", "name", "研发部"));
        // 张<三> must come out as 张&lt;三&gt;, and 30 months of work must show as 2年6个月.
        DynamicObject r1 = save("tsirm_rsm", "fullname", "张<三>", "gender", save("bd_named", "name", "男"),
                "highesteducation", save("bd_named", "name", "本科"), "highesteduschool", save("bd_named", "name", "某大学"),
                "highestspecialty", "计算机", "workingyears", 30);
        // This resume holds gender as a bare id of an hbss_sex row, and the table still shows 女.
        DynamicObject r2 = save("tsirm_rsm", "fullname", "李四", "gender", save("hbss_sex", "name", "女").getPkValue());
        a1 = save("tsirm_appfile", "appres", r1, "position", position);
        a2 = save("tsirm_appfile", "appres", r2, "position", position);
        save("tsirm_appfiletask", "argintv", arg, "application", a1, "intvgroup", g1);
        save("tsirm_appfiletask", "argintv", arg, "application", a2, "intvgroup", g2);
        // Interviewer user 11 is assigned to the first group only.
        it1 = save("tsirm_intvtasktpl", "argintv", arg, "intvgroup", g1, "interviewer", save("bos_user", "id", 11L, "name", "王"));
    }

    @Test
    void titles() {
        InterviewEmailHelper helper = InterviewEmailHelper.getInstance();
        // ccFlag TRUE turns the arrange title into the copy form that starts with 抄送.
        Map<String, Object> objMap = new HashMap<>(Map.of("interviewcandiname", "<b>", "ccFlag", "TRUE"));
        helper.generateForCancel(objMap);
        has((String) objMap.get("interviewertitle"), "<div class=\"title\"> <div class=\"title-content\">取消面试通知</div></div>");
        // Cancel mode also sets the dashed-line HTML.
        assertEquals(InterviewAiHtml.HTML_DASHED_LINE.getHtml(), objMap.get("interviewdashedline"));
        helper.generateFirstLineForUpdateObj(objMap);
        // The Obj variants escape the name, so <b> shows as &lt;b&gt;.
        has((String) objMap.get("interviewertitle"), "面试安排修改通知-&lt;b&gt;</div>");
        helper.generateFirstLineForArrangeObj(objMap);
        has((String) objMap.get("interviewertitle"), "抄送-候选人<span class=\"interview-name\">【&lt;b&gt;】");

        // The string-map variants escape too: & becomes &amp;.
        Map<String, String> map = new HashMap<>(Map.of("interviewcandiname", "A&B"));
        helper.generateFirstLineForUpdate(map);
        has(map.get("interviewertitle"), "面试安排修改通知-A&amp;B");
        helper.generateFirstLineForArrange(map);
        // Without ccFlag, the arrange title starts directly with 候选人.
        has(map.get("interviewertitle"), "\">候选人<span class=\"interview-name\">【A&amp;B】");
    }

    @Test
    void newArrangementListsEveryGroupWithAiPlaceholders() {
        // With AI mail off, the evaluation link is empty and no {id} placeholders are added.
        String plain = InterviewEmailHelper.generateTable(arg, notice(InterviewMailType.ARRANGE), null, null);
        has(plain, "href=\"\"", "张&lt;三&gt;", "李四");
        assertFalse(plain.contains("{"));

        // Enabling intervieweraiemail together with interviewer 11 and its task adds the
        // evaluation link and a {appFileId} placeholder to each candidate block.
        save("tsirm_aiconfig", "intervieweraiemail", true);
        String table = InterviewEmailHelper.generateTable(arg, notice(InterviewMailType.ARRANGE), null, null,
                List.of(11L), List.of(it1));
        // The link carries app id, interviewer ids, task id and resume id. The 301 room follows
        // the address parts 中国, 深圳 and 科技园.
        has(table, "<li><span class=\"interview-left\">面试形式：</span>现场面试</li>", "面试职位：</span>Java工程师",
                "用人组织：</span>研发部", "2030-01-02 09:30-10:30", "2030-01-02 14:00-15:00", "面试地点：</span>中国深圳科技园301 </li>",
                "张&lt;三&gt;", "男", "李四", "女", "本科", "某大学", "2年6个月", "src=\"data:image/png;base64,AQID\"",
                "href=\"http://localhost:8080/ierp/index.html?formId=tsirm_intvevaltaskir&app_id=" + a1.getPkValue() + "&interviewers=11&interviewtaskid="
                        + it1.getPkValue() + "&resume_id=" + a1.getLong("appres") + "\"");
        // The first candidate's placeholder comes before the second candidate appears, and the
        // second one's ends the table, so each placeholder follows its own group block.
        assertTrue(table.indexOf("{" + a1.getPkValue() + "}") < table.indexOf("李四"));
        assertTrue(table.endsWith("{" + a2.getPkValue() + "}"));
    }

    @Test
    void cancelAndEditListTheGroupsTheyTouch() {
        // A full cancel lists both candidates.
        has(InterviewEmailHelper.generateTable(arg, notice(InterviewMailType.CANCEL), null, null), "张", "李四");
        // CANCEL_SINGLE restricted to a2's id renders only 李四's 14:00 group.
        InterviewMailParam cancel = new InterviewMailParam(arg, IntvMailCommonHelper.getInterViewDbList(arg),
                IntvMailCommonHelper.getVariableInfo(arg), notice(InterviewMailType.CANCEL_SINGLE), null);
        String table = InterviewEmailHelper.generateTableParam(cancel, IntvMailHelper.getCandidateDbArray(arg),
                List.of((Long) a2.getPkValue()), null, null);
        has(table, "李四", "14:00");
        assertFalse(table.contains("张"));

        // An update for group 1 that flags time and address changes.
        ArgIntvUpdateResultEntity update = new ArgIntvUpdateResultEntity();
        update.setGroupIntvTimeChange(true);
        update.setGroupIntvAddrChange(true);
        // The old group is on 2030-01-01 at 32400 s (09:00) in room 旧会议室, and these values are
        // shown struck through after the new ones.
        update.setOldGroupDO(save("tsirm_intvgroup", "intvdate", java.sql.Date.valueOf("2030-01-01"), "intvstarttime", 32400, "interviewroom", "旧会议室"));
        String edit = InterviewEmailHelper.generateTable(arg, notice(InterviewMailType.EDIT),
                Map.of((Long) g1.getPkValue(), update), notice(InterviewMailType.EDIT_UPDATE));
        has(edit, "09:30-10:30 （原面试时间：<s style=\" text-decoration: line-through;\"> 2030-01-01 09:00）</s>",
                "中国深圳科技园301 （原面试地点：<s style=\" text-decoration: line-through;\"> 旧会议室）", "张");
        // Group 2 has no update entry, so 李四 is left out of the edit mail.
        assertFalse(edit.contains("李四"));
    }

    @Test
    void previewForArrangeAndCancel() {
        // The preview takes its values straight from the map. With AI mail off there is no link
        // and no AI section.
        String preview = InterviewEmailHelper.assemblyOneInterviewerTable4Preview(a1, new HashMap<>(Map.of("msgSceneType", 1010L,
                "interviewmethod", "现场面试", "interviewpositionname", "Java工程师", "adminorgsdpt", "研发部",
                "interviewtime", "09:30", "interviewlocation", "A栋")), true, arg);
        has(preview, "现场面试", "面试时间：</span>09:30", "面试地点：</span>A栋", "张&lt;三&gt;");
        assertFalse(preview.contains("href") || preview.contains("ai-answer"));

        save("tsirm_aiconfig", "intervieweraiemail", true);
        // With AI mail on and no values in the map, the preview shows braced placeholders and an
        // AI question placeholder.
        has(InterviewEmailHelper.assemblyOneInterviewerTable4Preview(a1, new HashMap<>(Map.of("msgSceneType", 1010L)), true, arg),
                "{面试形式}", "{面试职位}", "{用人组织}", "{面试时间}", "{面试地址}", "<p>{AI推荐面试问题}</p>");
        // Scene type 1020 adds original-time and original-place markers after the placeholders.
        String cancel = InterviewEmailHelper.assemblyOneInterviewerTable4Preview(a1, new HashMap<>(Map.of("msgSceneType", 1020L)), true, null);
        has(cancel, "{面试时间} （原面试时间", "{面试地点} （原面试地点");
        String phone = InterviewEmailHelper.assemblyOneInterviewerTable4Preview(a1,
                new HashMap<>(Map.of("msgSceneType", 1010L, "interviewmethod", "电话面试")), true, null);
        // 电话面试 drops the place line, and the 1020 preview built with a null arrangement has no AI
        // section.
        assertFalse(phone.contains("面试地点") || cancel.contains("ai-answer"));
    }

    @Test
    void aiQuestionFromPreviewAndFromTheModel() {
        save("gai_prompt", "id", 1931855223941261312L, "content", "Q1 ${var001}\nQ2");
        // Preview mode returns the AI question placeholder.
        has(InterviewEmailHelper.appendAiQuestion(a1, true), "<p>{AI推荐面试问题}</p>");
        String real = InterviewEmailHelper.appendAiQuestion(a1, false);
        // Non-preview mode fills the prompt with the position name, turns the newline into </br>
        // and wraps the result in an ai-answer div.
        assertTrue(real.startsWith("<div class=\"ai-answer\">") && real.endsWith("<p>Q1 Java工程师</br>Q2<p></div>"));
        // The unformatted text, newline kept, is stored on the file's aiquestion field.
        assertEquals("Q1 Java工程师\nQ2", new HRBaseServiceHelper("tsirm_appfile").loadSingle(a1.getPkValue()).get("aiquestion"));
    }

    @Test
    void imageAsBase64() {
        assertEquals("AQID", InterviewEmailHelper.getImgBase64Str(photo.toUri().toString()));
        // An unreadable path gives an empty string rather than an error.
        assertEquals("", InterviewEmailHelper.getImgBase64Str(images.resolve("missing.png").toUri().toString()));
    }

    /**
     * Each part doubles as the failure message, so a failed check names the missing text.
     */
    private static void has(String text, String... parts) {
        for (String part : parts) {
            assertTrue(text.contains(part), part);
        }
    }

    /**
     * Saves a one-hour group on 2030-01-02 that starts at the given second of day. Its address is
     * 中国, 深圳, 科技园, and it uses the given room.
     */
    private DynamicObject group(int start, String room) {
        DynamicObject address = new DynamicObject(new DynamicObjectType("hbss_addressdetail"));
        address.set("country", save("bd_named", "name", "中国"));
        address.set("city", save("bd_named", "name", "深圳"));
        address.set("detailaddr", save("bd_named", "name", "科技园"));
        return save("tsirm_intvgroup", "argintv", arg, "intvdate", java.sql.Date.valueOf("2030-01-02"), "intvstarttime", start,
                "intvendtime", start + 3600, "addressdetail", address, "interviewroom", room);
    }

    /**
     * Builds the notice model of the given mail type for this test's arrangement.
     */
    private InterviewNoticeModel notice(InterviewMailType type) {
        return IntvMailCommonHelper.getInterviewNoticeModel(arg, type);
    }
}
