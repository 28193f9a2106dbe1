/*
 * Builds prompt variable maps from an application file's position and linked resume, sends them
 * with fixed prompt ids to ExtGptService as synchronous calls, and tidies the replies. The three
 * parameter builders share appendPersonInfo, which renders job history, working years and
 * education into one text. Each getAI* method returns an empty string when the reply is
 * ai.gai.10009. Otherwise it cleans the reply. updateAllAppFileAi chains the four resume calls in
 * a pool thread, splits the two label replies with formatLabel and saves all four results through
 * AppFileHelper.
 */
package kd.tsc.tsirm.business.domain.intv.service.ai;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.application.external.ExtGptService;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;
import kd.tsc.tsirm.business.domain.intv.service.util.TsrbsHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionDataHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionHelper;
import kd.tsc.tsirm.business.domain.rsm.common.helper.ResumeBoHelper;
import kd.tsc.tsirm.business.domain.rsm.common.helper.RsmHelper;

/**
 * Holds no mutable state, only the logger, prompt ids and the shared instance, so one object can
 * serve both callers and the pool thread.
 */
public class InterviewAiService {

    private static final Log LOG = LogFactory.getLog(InterviewAiService.class);

    /**
     * Prompt ids passed to getSyncGPTResult; each getAI* method uses exactly one of them and logs
     * it when the reply is ai.gai.10009.
     */
    private static final long DEFAULT_INTERVIEWER_AI_ID = 1931855223941261312L;
    private static final long DEFAULT_RESUME_CONCERN_ID = 1931975421386055680L;
    private static final long DEFAULT_RESUME_HIGHLIGHT_ID = 1931972459435680768L;
    private static final long DEFAULT_RESUME_CONCERN_LABEL_ID = 1936305933302905856L;
    private static final long DEFAULT_RESUME_HIGHLIGHT_LABEL_ID = 1936198096581058560L;


    /**
     * Private so the static instance below, reached through getInstance, is the only object.
     */
    private InterviewAiService() {

    }

    /**
     * 单例对象
     */
    private static final InterviewAiService INTERVIEW_AI_SERVICE = new InterviewAiService();

    public static InterviewAiService getInstance() {
        return INTERVIEW_AI_SERVICE;
    }

    /**
     *
     * @param appFile 应聘数据包
     * @return 用于上下文Gpt上下文对话的参数
     */
    public Map<String, String> getAIConcernAndHighLightParam(DynamicObject appFile) {
        // The map stays empty when appFile or its position is null. Otherwise var002 and var003
        // are filled with the position's posrespon and anoposrequirement placed into the {0} slot
        // of localized labelled templates, and var004 with the position name; var001 is added only
        // when the resume yields some text.
        Map<String, String> param = new HashMap<>(4);

        Optional.ofNullable(appFile)
                .filter(file -> appFile.getDynamicObject("position") != null)
                .ifPresent(present -> {
                    DynamicObject position = appFile.getDynamicObject("position");
                    DynamicObject resume;
                    // appres may hold a bare id or a loaded object; a Long is looked up as a
                    // tsirm_rsm record first.
                    if (appFile.get("appres") instanceof Long) {
                        resume = TsrbsHelper.selectById(appFile.getLong("appres"), "tsirm_rsm");
                    } else {
                        resume = appFile.getDynamicObject("appres");
                    }
                    Optional.ofNullable(resume)
                            .ifPresent(rs -> {
                                // The resume is re-read by primary key through ResumeBoHelper
                                // before its history is rendered, whichever form appres had.
                                DynamicObject resumeDynamicObject = ResumeBoHelper.getOne(rs.getPkValue());
                                StringBuilder personInfo = new StringBuilder();
                                Optional.ofNullable(resumeDynamicObject)
                                        .ifPresent(dynamicObject -> {
                                            appendPersonInfo(dynamicObject, personInfo);
                                        });
                                // An empty rendering leaves var001 out of the map rather than
                                // sending an empty value.
                                if (HRStringUtils.isNotEmpty(personInfo.toString())) {
                                    param.put("var001", personInfo.toString());
                                }
                            });

                    String positionName = position.getString("name");
                    param.put("var002", ResManager.loadKDString("工作职责：{0}；", "InterviewAiService_8", "tsc-tsirm-business", position.getString("posrespon")));
                    param.put("var003", ResManager.loadKDString("任职要求：{0}；", "InterviewAiService_9", "tsc-tsirm-business", position.getString("anoposrequirement")));
                    param.put("var004", positionName);
                });
        return param;
    }


    /**
     *
     * @param appFile 应聘数据包
     * @return 用于上下文Gpt上下文对话的参数(标签用)
     */
    public Map<String, String> getAIConcernAndHighLightLabelParam(DynamicObject appFile) {
        // Same lookup and keys as getAIConcernAndHighLightParam, but var002 to var004 carry the
        // raw position values with no localized labels around them, for the label prompts.
        Map<String, String> param = new HashMap<>(4);

        Optional.ofNullable(appFile)
                .filter(file -> appFile.getDynamicObject("position") != null)
                .ifPresent(present -> {
                    DynamicObject position = appFile.getDynamicObject("position");
                    DynamicObject resume;
                    if (appFile.get("appres") instanceof Long) {
                        resume = TsrbsHelper.selectById(appFile.getLong("appres"), "tsirm_rsm");
                    } else {
                        resume = appFile.getDynamicObject("appres");
                    }
                    Optional.ofNullable(resume)
                            .ifPresent(rs -> {
                                DynamicObject resumeDynamicObject = ResumeBoHelper.getOne(rs.getPkValue());
                                StringBuilder personInfo = new StringBuilder();
                                Optional.ofNullable(resumeDynamicObject)
                                        .ifPresent(dynamicObject -> {
                                            appendPersonInfo(dynamicObject, personInfo);
                                        });
                                if (HRStringUtils.isNotEmpty(personInfo.toString())) {
                                    param.put("var001", personInfo.toString());
                                }
                            });
                    param.put("var002", position.getString("posrespon"));
                    param.put("var003", position.getString("anoposrequirement"));
                    param.put("var004", position.getString("name"));
                });
        return param;
    }

    /**
     *
     * @param appFile 应聘数据包
     * @return 用于上下文Gpt上下文对话的参数
     */
    public Map<String, String> getAIQuestionParam(DynamicObject appFile) {
        // Keys differ from the concern builders: var001 position name, var002 creating org name,
        // var003 job grade description, var004 responsibilities, var005 requirements, and var006
        // the resume text, each omitted only where noted below.
        Map<String, String> param = new HashMap<>(8);
        Optional.ofNullable(appFile)
                .filter(file -> appFile.getDynamicObject("position") != null)
                .ifPresent(present -> {
                    DynamicObject position = appFile.getDynamicObject("position");
                    // The position is re-queried by primary key when it lacks any of the five
                    // properties read below. Otherwise the given object is used as is.
                    if (!(position.containsProperty("posrespon") && position.containsProperty("lowjobgrade")
                            && position.containsProperty("highjobgrade") && position.containsProperty("anoposrequirement")
                            && position.containsProperty("createorg"))) {
                        // The re-query also replaces the name and createorg values read below, so
                        // all fields come from one loaded record.
                        position = PositionHelper.queryOne(position.getPkValue());
                    }
                    String positionName = position.getString("name");
                    param.put("var001", positionName);
                    DynamicObject createOrg = position.getDynamicObject("createorg");
                    // var002 is left out entirely when the position has no creating org.
                    Optional.ofNullable(createOrg)
                            .ifPresent(org -> {
                                param.put("var002", org.getString("name"));
                            });

                    param.put("var003", PositionDataHelper.positionJobGradeDesc(position));
                    param.put("var004", position.getString("posrespon"));
                    param.put("var005", position.getString("anoposrequirement"));

                    // Resume resolution matches the other builders, but the text goes to var006
                    // here.
                    DynamicObject resume;
                    if (appFile.get("appres") instanceof Long) {
                        resume = TsrbsHelper.selectById(appFile.getLong("appres"), "tsirm_rsm");
                    } else {
                        resume = appFile.getDynamicObject("appres");
                    }
                    Optional.ofNullable(resume)
                            .ifPresent(rs -> {
                                DynamicObject resumeDynamicObject = ResumeBoHelper.getOne(rs.getPkValue());
                                StringBuilder personInfo = new StringBuilder();
                                Optional.ofNullable(resumeDynamicObject)
                                        .ifPresent(dynamicObject -> {
                                            appendPersonInfo(dynamicObject, personInfo);
                                        });
                                if (HRStringUtils.isNotEmpty(personInfo.toString())) {
                                    param.put("var006", personInfo.toString());
                                }
                            });
                });
        return param;
    }

    /**
     * Appends, in this order, one entry per job record, then the working years, then one entry per
     * education record, each entry ending in ";". Null records are skipped, and null fields become
     * empty strings rather than "null".
     */
    private void appendPersonInfo(DynamicObject resume, StringBuilder personInfo) {
        Object resumePkId = resume.getPkValue();
        DynamicObject[] posOrgRelArray = RsmHelper.getPosorgrelByRsmId(resumePkId);
            Optional.ofNullable(posOrgRelArray).ifPresent(pos -> {
                Arrays.stream(pos).forEach(dynamicObject -> {
                    if (null == dynamicObject) {
                        return;
                    }
                    // A ParseException drops only the current job record; the loop goes on with
                    // the rest.
                    try {
                        Date startDate = dynamicObject.getDate("startdate");
                        Date endDate = dynamicObject.getDate("endingdate");
                        // End dates strictly after this cap print as the localized "so far" word
                        // instead of a month, e.g. an end in 2101 prints that word while an end of
                        // 2020-06-15 prints 2020-06; the cap is parsed again for each record.
                        Date maxDate = HRDateTimeUtils.parseDate("2100-12-31 00:00:00", "yyyy-MM-dd");
                        DynamicObject company = dynamicObject.getDynamicObject("company");
                        DynamicObject adminOrg = dynamicObject.getDynamicObject("adminorg");
                        DynamicObject position = dynamicObject.getDynamicObject("position");
                        personInfo
                                .append(
                                        ResManager.loadKDString("任职经历：{0}至{1}  在{2} {3} 任职： {4} ", "InterviewAiService_1", "tsc-tsirm-business",
                                                startDate == null ? "" : HRDateTimeUtils.format(startDate, "yyyy-MM"),
                                                endDate == null ? "" : endDate.after(maxDate) ?
                                                        ResManager.loadKDString("至今", "InterviewAiService_12", "tsc-tsirm-business")
                                                        : HRDateTimeUtils.format(endDate, "yyyy-MM"),
                                                company == null ? "" : company.getString("name"),
                                                adminOrg == null ? "" : adminOrg.getString("name"),
                                                position == null ? "" : position.getString("name")
                                        ))
                                .append(";");
                    } catch (ParseException e) {
                        LOG.error("parse date error", e);
                    }
                });
            });

            // The value is divided by 12 and labelled as years, rounded half-up to one decimal: 30
            // gives 2.5 and 31 gives 2.583 rounded to 2.6. A null value adds no working-years
            // entry.
            BigDecimal workYears = resume.getBigDecimal("workingyears");
            if (null != workYears) {
                workYears = workYears.divide(new BigDecimal(12), 1, RoundingMode.HALF_UP);
                String workYearDesc = ResManager.loadKDString("工作年限：{0} 年；", "InterviewAiService_0", "tsc-tsirm-business", workYears.toString());
                personInfo.append(workYearDesc);
            }

            // For education, a non-empty othschname wins over the schoolname reference, and a
            // blank specialty prints as an empty string.
            DynamicObject[] educationArray = RsmHelper.queryEducationByRsmId(resumePkId);
            Optional.ofNullable(educationArray)
                    .ifPresent(array -> {
                        Arrays.stream(array).forEach(dynamicObject -> {
                            if (null == dynamicObject) {
                                return;
                            }
                            Date startDate = dynamicObject.getDate("startdate");
                            Date endDate = dynamicObject.getDate("endingdate");
                            DynamicObject school = dynamicObject.getDynamicObject("schoolname");
                            String otherSchoolName = dynamicObject.getString("othschname");
                            String specialtyName = dynamicObject.getString("specialtyname");
                            DynamicObject education = dynamicObject.getDynamicObject("education");
                            DynamicObject educationForm =  dynamicObject.getDynamicObject("educationform");
                            personInfo
                                    .append(
                                            ResManager.loadKDString("教育经历：{0}至{1}  在{2}  {3}  学习， 学历：{4}，学历性质：{5} ", "InterviewAiService_2", "tsc-tsirm-business",
                                                    startDate == null ? "" : HRDateTimeUtils.format(startDate, "yyyy-MM"),
                                                    endDate == null ? "" : HRDateTimeUtils.format(endDate, "yyyy-MM"),
                                                    HRStringUtils.isNotEmpty(otherSchoolName) ? otherSchoolName : school == null ? "" : school.getString("name"),
                                                    HRStringUtils.isBlank(specialtyName) ? "" : specialtyName,
                                                    education == null ? "" : education.getString("name"),
                                                    educationForm == null ? "" : educationForm.getString("name")
                                            ))
                                    .append(";");
                        });
                    });

    }

    /**
     *
     * @param appFile 应聘数据包
     * @return 用于AI获取面试问题
     */
    public String getAiQuestion(DynamicObject appFile) {
        // Unlike the resume methods, this reply skips formatResult: only ``` fences are removed,
        // so quotes, backslashes and the text between fences are all kept.
        String input = ResManager.loadKDString("生成面试问题", "InterviewAiService_3", "tsc-tsirm-business");
        String syncGPTResult = ExtGptService.getInstance().getSyncGPTResult(DEFAULT_INTERVIEWER_AI_ID,
                input, getAIQuestionParam(appFile));
        // The same code AiCommonService answers with a missing-configuration tip; here it is only
        // logged with the prompt id, and the caller gets an empty string.
        if ("ai.gai.10009".equals(syncGPTResult)) {
            LOG.error(input + " error by  promote id {0} deleted ", DEFAULT_INTERVIEWER_AI_ID);
            return "";
        }
        //格式化问题，Ai回复了一些markdown字符串
        syncGPTResult = syncGPTResult.replaceAll("```", "");
        return syncGPTResult;
    }


    /**
     *
     * @param appFile 应聘数据包
     * @return 用于AI获取简历关注点
     */
    public String getAIResumeConcert(DynamicObject appFile) {
        // Uses the labelled concern parameters and formatResult without line-break conversion, so
        // newlines in the reply are kept.
        String input = ResManager.loadKDString("生成简历关注点", "InterviewAiService_13", "tsc-tsirm-business");
        String syncGPTResult = ExtGptService.getInstance().getSyncGPTResult(DEFAULT_RESUME_CONCERN_ID,
                input, getAIConcernAndHighLightParam(appFile));
        if ("ai.gai.10009".equals(syncGPTResult)) {
            LOG.error(input + " error by  promote id {0} deleted ", DEFAULT_RESUME_CONCERN_ID);
            return "";
        }
        syncGPTResult = formatResult(syncGPTResult, false);
        return syncGPTResult;
    }


    /**
     *
     * @param appFile 应聘数据包
     * @return 用于AI获取简历关注点标签
     */
    public String getAIResumeConcertLabel(DynamicObject appFile) {
        // Uses the raw-value label parameters; the cleaned reply is later split into one label per
        // line by formatLabel.
        String input = ResManager.loadKDString("生成简历关注点标签", "InterviewAiService_10", "tsc-tsirm-business");
        String syncGPTResult = ExtGptService.getInstance().getSyncGPTResult(DEFAULT_RESUME_CONCERN_LABEL_ID,
                input, getAIConcernAndHighLightLabelParam(appFile));
        if ("ai.gai.10009".equals(syncGPTResult)) {
            LOG.error(input + " error by  promote id {0} deleted ", DEFAULT_RESUME_CONCERN_LABEL_ID);
            return "";
        }
        syncGPTResult = formatResult(syncGPTResult, false);
        return syncGPTResult;
    }


    /**
     *
     * @param appFile 应聘数据包
     * @return 用于AI获取简历亮点
     */
    public String getAIResumeHighLight(DynamicObject appFile) {
        // Same flow as getAIResumeConcert with the highlight prompt id.
        String input = ResManager.loadKDString("生成简历亮点", "InterviewAiService_4", "tsc-tsirm-business");
        String syncGPTResult = ExtGptService.getInstance().getSyncGPTResult(DEFAULT_RESUME_HIGHLIGHT_ID,
                input, getAIConcernAndHighLightParam(appFile));
        if ("ai.gai.10009".equals(syncGPTResult)) {
            LOG.error(input + " error by  promote id {0} deleted ", DEFAULT_RESUME_HIGHLIGHT_ID);
            return "";
        }
        syncGPTResult = formatResult(syncGPTResult, false);
        return syncGPTResult;
    }


    /**
     *
     * @param appFile 应聘数据包
     * @return 用于AI获取简历亮点标签
     */
    public String getAIResumeHighLightLabel(DynamicObject appFile) {
        // Same flow as getAIResumeConcertLabel with the highlight label prompt id.
        String input = ResManager.loadKDString("生成简历亮点标签", "InterviewAiService_11", "tsc-tsirm-business");
        String syncGPTResult = ExtGptService.getInstance().getSyncGPTResult(DEFAULT_RESUME_HIGHLIGHT_LABEL_ID,
                input, getAIConcernAndHighLightLabelParam(appFile));
        if ("ai.gai.10009".equals(syncGPTResult)) {
            LOG.error(input + " error by  promote id {0} deleted ", DEFAULT_RESUME_HIGHLIGHT_LABEL_ID);
            return "";
        }
        syncGPTResult = formatResult(syncGPTResult, false);
        return syncGPTResult;
    }

    /**
     * 用于AI更新全部应聘档案
     *
     * @param appFile 应聘数据包
     */
    public void updateAllAppFileAi(DynamicObject appFile) {
        // With the interviewerairesume switch off, nothing runs and no thread task is queued.
        if (!AiConfigHelper.getInstance().getIfOpen("interviewerairesume")) {
            return;
        }

        // Runs asynchronously, so the caller returns before any reply arrives. The four calls run
        // one after another in this task, and any exception, from a call or from the save, stops
        // the rest and is only logged, so nothing is saved in that case.
        ThreadPools.executeOnce("updateAllAppFileAi", () -> {
            try {
                String aiResumeConcert = getAIResumeConcert(appFile);
                String aiResumeConcertLabel = getAIResumeConcertLabel(appFile);
                // An empty reply, as returned for ai.gai.10009, becomes an empty list, because
                // "".split gives one blank piece that formatLabel drops.
                List<String> aiResumeConcertLabelList = formatLabel(aiResumeConcertLabel);
                String aiResumeHighLight = getAIResumeHighLight(appFile);
                String aiResumeHighLightLabel = getAIResumeHighLightLabel(appFile);
                List<String> aiResumeHighLightLabelList = formatLabel(aiResumeHighLightLabel);
                AppFileHelper.updateAiHighLightAndConcern(appFile, aiResumeHighLight, aiResumeHighLightLabelList,
                        aiResumeConcert, aiResumeConcertLabelList);
            } catch (Exception e) {
                LOG.error("AppFileHelper.updateAiHighLightAndConcern fail",e);
            }
        });
    }
    /**
     * Splits on \n and keeps each non-blank line as it is, untrimmed. For example "A\n\nB\n" gives
     * [A, B], and "A\r\nB" gives ["A\r", "B"].
     */
    public List<String> formatLabel(String label) {
        List<String> list = Arrays.asList(label.split("\n"));
        List<String> labelList = new ArrayList<>(list.size());
        list.forEach(strLabel -> {
            if (HRStringUtils.isBlank(strLabel)) {
                return;
            }
            labelList.add(strLabel);
        });
        return labelList;
    }

    /**
     * Null or blank input comes back unchanged. Otherwise all backslashes and double quotes are
     * removed, the text is split on ``` and one piece is chosen by piece count: one piece keeps
     * the whole text, two keep the first unless it is blank, three keep the middle, and more keep
     * the whole stripped text with its fences. With needBr, each \n becomes </br>.
     */
    public String formatResult(String result, boolean needBr) {
        if (HRStringUtils.isBlank(result)) {
            return result;
        }
        result = result.replace("\\", "").replace("\"", "");
        // Java's split drops trailing empty pieces. So "```json\n[a]\n```" splits into a blank
        // piece and "json\n[a]\n", and the count-two rule below returns the second one.
        String[] split = result.split("```");
        if (split.length == 1) {
            if (needBr) {
                return result.replaceAll("\n", "</br>");
            }
            return result;
        }
        // For "intro```code```" both pieces are non-blank, so the leading "intro" is kept and the
        // fenced part dropped.
        if (split.length == 2) {
           result = HRStringUtils.isBlank(split[0]) ? split[1] : split[0];
        }
        // For "a```b```c" the middle piece "b" is returned.
        if (split.length == 3) {
            result = split[1];
        }
        result = result.replaceAll("\"","");
        if (needBr) {
            return result.replaceAll("\n", "</br>");
        }
        return result;
    }


}
