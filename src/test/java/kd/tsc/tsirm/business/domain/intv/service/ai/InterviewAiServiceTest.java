/*
 * Tests InterviewAiService. The service builds prompt variables (var001 and up) from an
 * application file's position and resume, fills gai_prompt texts with them, formats the results
 * and writes them onto the file. seed saves a position with a grade range and an org, a resume
 * with one job and one education row, and an application file linking both. Each test stores only
 * the prompts it needs, keyed by the fixed ids the service reads.
 */
package kd.tsc.tsirm.business.domain.intv.service.ai;

import static kd.tsc.tsirm.StoreRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.orm.MemoryStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class InterviewAiServiceTest {

    /**
     * Expected resume text: the job from 2020-01 with an end date in 2200 appears as 至今, working
     * years appear as 2.5 年, and the education line includes degree and study form.
     */
    private static final String PERSON = "任职经历：2020-01至至今  在甲公司 研发部 任职： 工程师 ;工作年限：2.5 年；"
            + "教育经历：2012-09至2016-06  在某大学  计算机  学习， 学历：本科，学历性质：全日制 ;";

    /**
     * The service is a singleton shared by every test here.
     */
    private final InterviewAiService service = InterviewAiService.getInstance();

    private DynamicObject appFile;

    @BeforeEach
    void seed() throws Exception {
        // Clears the shared store before each test.
        MemoryStore.restore(new HashMap<>());
        DynamicObject position = save("tsirm_position", "name", "Java工程师", "posrespon", "写代码", "anoposrequirement", "三年",
                "lowjobgrade", save("bd_named", "name", "P5"), "highjobgrade", save("bd_named", "name", "P7"),
                "createorg", save("bd_named", "name", "总部"));
        // Working years are stored as 30 and rendered as 30 / 12 = 2.5 年 in PERSON.
        DynamicObject rsm = save("tsirm_rsm", "workingyears", 30);
        save("tsirm_srrsmposorgrel", "rsm", rsm.getPkValue(), "startdate", java.sql.Date.valueOf("2020-01-01"),
                "endingdate", java.sql.Date.valueOf("2200-01-01"), "company", save("bd_named", "name", "甲公司"),
                "adminorg", save("bd_named", "name", "研发部"), "position", save("bd_named", "name", "工程师"));
        save("tsirm_srrsmeduexp", "rsm", rsm.getPkValue(), "startdate", java.sql.Date.valueOf("2012-09-01"),
                "endingdate", java.sql.Date.valueOf("2016-06-30"), "schoolname", save("bd_named", "name", "某大学"),
                "specialtyname", "计算机", "education", save("bd_named", "name", "本科"),
                "educationform", save("bd_named", "name", "全日制"));
        // Position and resume are held as full objects here.
        appFile = save("tsirm_appfile", "position", position, "appres", rsm);
    }

    @Test
    void paramsComeFromPositionAndResume() {
        Map<String, String> question = service.getAIQuestionParam(appFile);
        assertEquals("Java工程师", question.get("var001"));
        assertEquals("总部", question.get("var002"));
        // var003 joins the low and high grade names with a hyphen: P5 and P7 give P5-P7.
        assertEquals("P5-P7", question.get("var003"));
        assertEquals(PERSON, question.get("var006"));

        Map<String, String> concern = service.getAIConcernAndHighLightParam(appFile);
        // The concern parameters put the responsibility text into var002 and the resume text into
        // var001.
        assertEquals("工作职责：写代码；", concern.get("var002"));
        assertEquals(PERSON, concern.get("var001"));

        // This file stores appres as a bare id rather than an object, and the label parameters
        // still produce the same resume text.
        DynamicObject byId = new DynamicObject(new DynamicObjectType("tsirm_appfile"));
        byId.set("position", appFile.get("position"));
        byId.set("appres", appFile.getLong("appres"));
        Map<String, String> label = service.getAIConcernAndHighLightLabelParam(byId);
        assertEquals(PERSON, label.get("var001"));

        // A null file, or a file with neither position nor resume, gives an empty map.
        assertTrue(service.getAIQuestionParam(null).isEmpty());
        assertTrue(service.getAIConcernAndHighLightParam(save("tsirm_appfile", "name", "x")).isEmpty());
    }

    @Test
    void questionParamRequeriesAPositionHeldByReference() {
        // The position carries only id and name, so the service must reload it; var002 to var005
        // (org, grade range, responsibility, requirement) can come only from the stored row.
        DynamicObject position = new DynamicObject(new DynamicObjectType("tsirm_position"));
        position.set("id", appFile.getDynamicObject("position").getPkValue());
        position.set("name", "Java工程师");
        appFile.set("position", position);
        Map<String, String> question = service.getAIQuestionParam(appFile);
        assertEquals(Arrays.asList("总部", "P5-P7", "写代码", "三年"),
                Arrays.asList(question.get("var002"), question.get("var003"), question.get("var004"), question.get("var005")));
    }

    @Test
    void answersAreFilledPromptsFormatted() {
        // The question prompt: ${var001} becomes the position name, the fences around the whole
        // text are dropped and the quotes inside stay.
        save("gai_prompt", "id", 1931855223941261312L, "content", "```1. ${var001}?\n2. \"why\"```");
        // The concern prompt: text outside the fences (x and y) is dropped and the quotes are
        // removed, giving 关注 Java工程师, so ${var004} is the position name in this parameter set.
        save("gai_prompt", "id", 1931975421386055680L, "content", "x```\"关注\" ${var004}```y");
        // The label prompt comes back unchanged, blank line included.
        save("gai_prompt", "id", 1936305933302905856L, "content", "a\n\nb");
        assertEquals("1. Java工程师?\n2. \"why\"", service.getAiQuestion(appFile));
        assertEquals("关注 Java工程师", service.getAIResumeConcert(appFile));
        assertEquals("a\n\nb", service.getAIResumeConcertLabel(appFile));
        // With no highlight prompts stored, both highlight getters return an empty string.
        assertEquals("", service.getAIResumeHighLight(appFile));
        assertEquals("", service.getAIResumeHighLightLabel(appFile));
    }

    @Test
    void updateAllAppFileAiFollowsTheSwitch() throws Exception {
        save("gai_prompt", "id", 1931975421386055680L, "content", "concern");
        save("gai_prompt", "id", 1936305933302905856L, "content", "c1\n\nc2");
        save("gai_prompt", "id", 1931972459435680768L, "content", "highlight");
        save("gai_prompt", "id", 1936198096581058560L, "content", "h1");
        HRBaseServiceHelper appFiles = new HRBaseServiceHelper("tsirm_appfile");

        // No tsirm_aiconfig row enables the switch yet, so nothing is written and aihighlight
        // stays null.
        service.updateAllAppFileAi(appFile);
        assertNull(appFiles.loadSingle(appFile.getPkValue()).get("aihighlight"));

        // Turning interviewerairesume on makes the next call fill the AI fields.
        save("tsirm_aiconfig", "interviewerairesume", true);
        service.updateAllAppFileAi(appFile);
        DynamicObject stored = appFiles.loadSingle(appFile.getPkValue());
        // The fields appear after the call returns, so the test polls up to 100 times at 50 ms,
        // about 5 seconds, before asserting.
        for (int i = 0; i < 100 && stored.get("aihighlight") == null; i++) {
            Thread.sleep(50);
            stored = appFiles.loadSingle(appFile.getPkValue());
        }
        assertEquals("highlight", stored.get("aihighlight"));
        assertEquals("concern", stored.get("aiconcern"));
        // The label text c1, blank line, c2 becomes two entry rows; the empty line gives no row.
        assertEquals(Arrays.asList("c1", "c2"), labels(stored, "aiconcernlabel"));
        assertEquals(List.of("h1"), labels(stored, "aihighlightlabel"));
    }

    @Test
    void formatRules() {
        // Lines are split, blank or whitespace-only ones are dropped and a trailing newline adds
        // nothing; empty input gives an empty list.
        assertEquals(Arrays.asList("a", "b"), service.formatLabel("a\n \nb\n"));
        assertTrue(service.formatLabel("").isEmpty());
        // A null result passes through as null.
        assertNull(service.formatResult(null, true));
        // With the flag true, backslashes and double quotes are removed and newlines become </br>:
        // a\"b" newline c gives ab</br>c.
        assertEquals("ab</br>c", service.formatResult("a\\\"b\"\nc", true));
        // With the flag false, text wrapped in one fenced block is unwrapped. A text with three
        // fence markers and no enclosing pair comes back as is.
        assertEquals("a", service.formatResult("```a```", false));
        assertEquals("a```b```c```d", service.formatResult("a```b```c```d", false));
    }

    /**
     * Collects the label values of one entry collection, in row order.
     */
    private static List<Object> labels(DynamicObject appFile, String entry) {
        return appFile.getDynamicObjectCollection(entry).stream().map(row -> row.get("label")).collect(Collectors.toList());
    }
}
