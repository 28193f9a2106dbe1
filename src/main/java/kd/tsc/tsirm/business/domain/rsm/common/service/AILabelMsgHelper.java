/*
 * Turns one resume, either an ordinary resume (type 0) or an elite resume (type 1), into a nested
 * map and publishes it to a message queue for AI labelling. publishMsg opens a publisher and calls
 * buildAILabelData. buildAILabelData loads the resume header, then queries each child entity by
 * the resume reference field, and hands each collection to a private builder that turns rows into
 * lists or maps. Every DAO array and lookup array is indexed by the same type value, so type must
 * be 0 or 1. A null array slot marks an entity the elite resume lacks, and that section is left
 * out of the payload.
 */
package kd.tsc.tsirm.business.domain.rsm.common.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ORMUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MQFactory;
import kd.bos.mq.MessagePublisher;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.common.entity.MultiLangEnumBridge;
import kd.tsc.tsrbd.common.enums.LabelTagObjTypeEnum;

public class AILabelMsgHelper {
    /**
     * Shared by all calls; only publishMsg writes to it, when building or sending the message
     * fails.
     */
    private static final Log LOG = LogFactory.getLog(AILabelMsgHelper.class);
    /**
     * Maps the stored gender codes "0", "1" and "2" to localized labels; buildBasicData needs the
     * resume's gender field to hold one of these three codes.
     */
    private static final Map<String, MultiLangEnumBridge> GENDER_MAP = new HashMap<>(3);

    static {
        GENDER_MAP.put("0", new MultiLangEnumBridge("男", "AILabelMsgHelper_2", "tsc-tsirm-business"));
        GENDER_MAP.put("1", new MultiLangEnumBridge("女", "AILabelMsgHelper_3", "tsc-tsirm-business"));
        GENDER_MAP.put("2", new MultiLangEnumBridge("未知", "AILabelMsgHelper_4", "tsc-tsirm-business"));
    }

    /**
     * Holds only static members, so it is never instantiated.
     */
    private AILabelMsgHelper() {
    }

    // 实体DAO
    // {简历，精英简历}
    private static final HRBaseServiceHelper[] BASIC_HELPER = new HRBaseServiceHelper[]{
            new HRBaseServiceHelper("tsirm_rsm"), new HRBaseServiceHelper("tsirm_stdrsm")};

    // {简历教育经历，精英简历教育经历}
    private static final HRBaseServiceHelper[] EDU_HELPER = new HRBaseServiceHelper[]{
            new HRBaseServiceHelper("tsirm_srrsmeduexp"), new HRBaseServiceHelper("tsirm_stdeduexp")};

    // {简历工作经历，精英简历工作经历}
    private static final HRBaseServiceHelper[] WORKEXP_HELPER = new HRBaseServiceHelper[]{
            new HRBaseServiceHelper("tsirm_srrsmworkexp"), new HRBaseServiceHelper("tsirm_stdworkexp")};

    // {简历项目经历，精英简历项目经历}
    private static final HRBaseServiceHelper[] PRJEXP_HELPER = new HRBaseServiceHelper[]{
            new HRBaseServiceHelper("tsirm_srrsmprjexp"), new HRBaseServiceHelper("tsirm_stdprjexp")};

    // {简历专利发明, 无}
    private static final HRBaseServiceHelper[] PATINV_HELPER = new HRBaseServiceHelper[]{
            new HRBaseServiceHelper("tsirm_srrsmpatinv"), null};

    // {简历外语能力, 精英简历外语能力}
    private static final HRBaseServiceHelper[] LANG_HELPER = new HRBaseServiceHelper[]{
            new HRBaseServiceHelper("tsirm_srrsmlangabl"), new HRBaseServiceHelper("tsirm_stdlangabl")};

    // {简历荣誉证书, 无}
    private static final HRBaseServiceHelper[] CERT_HELPER = new HRBaseServiceHelper[]{
            new HRBaseServiceHelper("tsirm_srrsmawrhon"), null};

    // {简历专业技能, 无}
    private static final HRBaseServiceHelper[] PROFSKL_HELPER = new HRBaseServiceHelper[]{
            new HRBaseServiceHelper("tsirm_srrsmproskl"), null};


    // 简历/精英简历字典
    private static final String[] RSM_FIELD = new String[]{"rsm", "stdrsm"};
    // 简历标签对象类型ID
    private static final Long[] RSM_LABEL_TYPE =
            new Long[]{LabelTagObjTypeEnum.IN_RESUME.getId(), LabelTagObjTypeEnum.IN_STDRSM.getId()};

    /**
     * <p>
     * AI 打标
     * </p>
     *
     * @param rsmId 简历ID
     * @param type  简历类型 {0: 简历 1: 精英简历}
     */
    public static void publishMsg(Long rsmId, Integer type) {
        // Starts as null so the finally block closes the publisher only if creating it succeeded.
        MessagePublisher pub = null;
        try {
            // Each call creates its own publisher on this queue and closes it before returning; no
            // publisher is shared between calls.
            pub = MQFactory.get().createSimplePublisher("tsc", "tsc.tspr.ailabel_queue");
            // Three keys: the resume id as tag object id, the serialized resume payload, and the
            // label object type looked up with the same type index as the DAOs.
            Map<String, Object> params = Maps.newHashMapWithExpectedSize(3);
            // 标签对象ID
            params.put("tagobjid", rsmId);
            // 简历的JSON数据
            params.put("data", SerializationUtils.toJsonString(buildAILabelData(rsmId, type)));
            // 标签对象类型ID
            params.put("tagobjtypeid", RSM_LABEL_TYPE[type]);

            // Data loading and JSON serialization run inside the try, so a failed query or an
            // out-of-range type also lands in the catch and nothing is published.
            pub.publish(params);
        } catch (Exception ex) { // 异常只记录日志不抛出
            // Any failure, from creating the publisher, loading the data, serializing or
            // publishing, is only logged, so callers never learn whether the message was sent.
            LOG.error("AILabel.publish.failed", ex);
        } finally {
            if (pub != null) {
                // Runs on both success and failure so the publisher is released either way.
                pub.close();
            }
        }
    }

    /**
     * 构建AI打标消息需要的数据
     */
    public static Map<String, Object> buildAILabelData(Long rsmId, Integer type) {
        // Top-level keys are basics, educations, employments, projects, achievements (ordinary
        // resumes only), skills and raw_text.
        Map<String, Object> dataMap = Maps.newHashMap();
        // 1. 基本信息
        DynamicObject rsm = BASIC_HELPER[type].queryOne(rsmId);
        // buildBasicData reads fields from this result straight away, so rsmId must name an
        // existing record of the selected type.
        dataMap.put("basics", buildBasicData(rsm));

        // 过滤 rsm = $
        QFilter[] qFilters = new QFilter[]{new QFilter(RSM_FIELD[type], "=", rsmId)};
        // 2. 教育经历
        String queryEduProp = "startdate,endingdate,specialtyname,education.name," +
                "degree.name,schoolname.name,educationform.name";
        // The same one-element filter array, on the rsm or stdrsm field chosen by type, is reused
        // for every child-entity query below.
        DynamicObjectCollection edus = EDU_HELPER[type].queryOriginalCollection(queryEduProp, qFilters);
        dataMap.put("educations", buildEduData(edus));

        // 3. 工作经历
        String queryWorkProp = "startdate,endingdate,companyname,positionname,underlingnumber,"
                + "workresponsibility,workachievement";
        DynamicObjectCollection workExps =
                WORKEXP_HELPER[type].queryOriginalCollection(queryWorkProp, qFilters);
        // workExps is kept because buildRawTextData later reads the responsibility and achievement
        // columns, which buildWorkExpData does not use.
        dataMap.put("employments", buildWorkExpData(workExps));

        // 4. 项目经历
        String queryPrjExp = "startdate,endingdate,projectname,belongscompany,"
                + "projectjob,projectdesc,projectresp";
        DynamicObjectCollection prjExps =
                PRJEXP_HELPER[type].queryOriginalCollection(queryPrjExp, qFilters);
        // prjExps is likewise reused for the raw text, which takes the responsibility and
        // description columns.
        dataMap.put("projects", buildProExpData(prjExps));

        // 5.专利发明，精英简历无此数据
        HRBaseServiceHelper patInvsDao = PATINV_HELPER[type];
        // PATINV_HELPER[1] is null, so elite resume payloads carry no "achievements" key at all
        // rather than an empty one.
        if (null != patInvsDao) {
            DynamicObjectCollection patInvs = patInvsDao.queryOriginalCollection("patentname", qFilters);
            dataMap.put("achievements", buildPatInvData(patInvs));
        }

        // 6. 技能特长
        Map<String, Object> skillMap = Maps.newHashMapWithExpectedSize(3);

        // 6.1 外语能力
        HRBaseServiceHelper langDao = LANG_HELPER[type];
        // Both LANG_HELPER slots are set, so both resume types get "languages"; the check matches
        // the other optional sections.
        if (null != langDao) {
            DynamicObjectCollection langs =
                    langDao.queryOriginalCollection("languagename.name,listandspkabl.name,literacy.name", qFilters);
            skillMap.put("languages", buildLangData(langs));
        }

        // 6.2 荣誉证书，精英简历无此数据
        HRBaseServiceHelper certDao = CERT_HELPER[type];
        if (null != certDao) {
            DynamicObjectCollection certs =
                    certDao.queryOriginalCollection("awardname", qFilters);
            skillMap.put("certificates", buildCertData(certs));
        }

        // 6.3 专业技能，精英简历无此数据
        HRBaseServiceHelper jobSkillDao = PROFSKL_HELPER[type];
        if (null != jobSkillDao) {
            DynamicObjectCollection jobSkills = jobSkillDao.queryOriginalCollection("skillname,mastery.name", qFilters);
            skillMap.put("job_skills", buildJobSkillData(jobSkills));
        }
        // "skills" is always present. For type 0 it holds three keys; for type 1 only "languages",
        // because the certificate and skill DAOs are null there.
        dataMap.put("skills", skillMap);

        // 7. 自我评价和工作经历、项目经历的职责和工作成绩描述拼接后发送
        dataMap.put("raw_text", buildRawTextData(rsm, workExps, prjExps));

        // Returns a new mutable map that publishMsg serializes straight away.
        return dataMap;
    }

    private static Object buildJobSkillData(DynamicObjectCollection jobSkills) {
        // One map per skill row, with skill_name and the mastery level's name; an empty collection
        // gives an empty list.
        List<Map<String, Object>> jobSkillData = Lists.newArrayListWithCapacity(jobSkills.size());
        Map<String, Object> jobSkillMap;
        for (DynamicObject jobSkill : jobSkills) {
            jobSkillMap = Maps.newHashMapWithExpectedSize(2);
            jobSkillMap.put("skill_name", jobSkill.getString("skillname"));
            jobSkillMap.put("skill_level", jobSkill.getString("mastery.name"));
            jobSkillData.add(jobSkillMap);
        }
        return jobSkillData;
    }

    private static Object buildCertData(DynamicObjectCollection certs) {
        // A flat list of award names, in query order, with no wrapping map.
        List<String> certNames = Lists.newArrayListWithCapacity(certs.size());
        for (DynamicObject cert : certs) {
            certNames.add(cert.getString("awardname"));
        }
        return certNames;
    }

    private static Object buildLangData(DynamicObjectCollection langs) {
        List<Map<String, Object>> langData = Lists.newArrayListWithCapacity(langs.size());
        Map<String, Object> listenSpeakSkillMap;
        // Each language row produces two entries, so the list is twice the row count. For example,
        // one English row gives an English/听说 entry with the listening and speaking level, then an
        // English/读写 entry with the literacy level.
        for (DynamicObject lang : langs) {
            listenSpeakSkillMap = Maps.newHashMapWithExpectedSize(3);
            String languageName = lang.getString("languagename.name");
            listenSpeakSkillMap.put("name", languageName);
            listenSpeakSkillMap.put("prop", ResManager.loadKDString("听说", "AILabelMsgHelper_0", "tsc-tsirm-business"));
            listenSpeakSkillMap.put("level", lang.getString("listandspkabl.name"));
            langData.add(listenSpeakSkillMap);

            Map<String, Object> readWriteSkillMap = Maps.newHashMapWithExpectedSize(3);
            readWriteSkillMap.put("name", languageName);
            readWriteSkillMap.put("prop", ResManager.loadKDString("读写", "AILabelMsgHelper_1", "tsc-tsirm-business"));
            readWriteSkillMap.put("level", lang.getString("literacy.name"));
            langData.add(readWriteSkillMap);
        }
        return langData;
    }

    private static Object buildPatInvData(DynamicObjectCollection patInvs) {
        // Unlike certificates, patent names are wrapped in a single-key map under "patents".
        Map<String, Object> patInvMap = Maps.newHashMapWithExpectedSize(1);
        List<String> patInvNames = Lists.newArrayListWithCapacity(patInvs.size());
        for (DynamicObject patInv : patInvs) {
            patInvNames.add(patInv.getString("patentname"));
        }
        patInvMap.put("patents", patInvNames);
        return patInvMap;
    }

    private static Object buildProExpData(DynamicObjectCollection proExps) {
        List<Map<String, Object>> data = Lists.newArrayListWithCapacity(proExps.size());
        for (DynamicObject proExp : proExps) {
            Map<String, Object> row = Maps.newHashMap();
            String startDate = proExp.getString("startdate");
            if (HRStringUtils.isNotEmpty(startDate)) {
                // Keeps the first seven characters, the year-month part, so a string such as
                // "yyyy-MM-dd HH:mm:ss" becomes "yyyy-MM". A null or empty date is passed on
                // unchanged. The same rule is used for every start and end date in this class.
                startDate = startDate.substring(0, 7);
            }
            row.put("start_date", startDate);

            String endDate = proExp.getString("endingdate");
            if (HRStringUtils.isNotEmpty(endDate)) {
                endDate = endDate.substring(0, 7);
            }
            row.put("end_date", endDate);

            // These values are taken with get rather than getString, so they go into the payload
            // as raw field values.
            row.put("project_name", proExp.get("projectname"));
            row.put("project_company_name", proExp.get("belongscompany"));
            row.put("project_role", proExp.get("projectjob"));
            row.put("project_description", proExp.get("projectdesc"));
            row.put("project_work", proExp.get("projectresp"));

            data.add(row);
        }
        return data;
    }

    private static Object buildWorkExpData(DynamicObjectCollection workExps) {
        List<Map<String, Object>> workExpDataList = Lists.newArrayListWithCapacity(workExps.size());
        for (DynamicObject workExp : workExps) {
            // Responsibility and achievement text are left out here on purpose; they reach the
            // payload only through raw_text.
            Map<String, Object> workExpData = Maps.newHashMap();
            workExpData.put("company_name", workExp.getString("companyname"));

            String startDate = workExp.getString("startdate");
            if (HRStringUtils.isNotEmpty(startDate)) {
                startDate = startDate.substring(0, 7);
            }
            workExpData.put("start_date", startDate);

            String endDate = workExp.getString("endingdate");
            if (HRStringUtils.isNotEmpty(endDate)) {
                endDate = endDate.substring(0, 7);
            }
            workExpData.put("end_date", endDate);

            workExpData.put("title", workExp.getString("positionname"));
            // getInt gives a number rather than a string for the subordinate count.
            workExpData.put("underling_number", workExp.getInt("underlingnumber"));
            workExpDataList.add(workExpData);
        }
        return workExpDataList;
    }

    private static Object buildEduData(DynamicObjectCollection edus) {
        List<Map<String, Object>> eduDataList = Lists.newArrayListWithCapacity(edus.size());
        for (DynamicObject edu : edus) {
            Map<String, Object> eduData = Maps.newHashMap();
            String startDate = edu.getString("startdate");
            if (HRStringUtils.isNotEmpty(startDate)) {
                startDate = startDate.substring(0, 7);
            }
            eduData.put("start_date", startDate);

            String endDate = edu.getString("endingdate");
            if (HRStringUtils.isNotEmpty(endDate)) {
                endDate = endDate.substring(0, 7);
            }
            eduData.put("end_date", endDate);
            String specialtyname = edu.getString("specialtyname");
            List<String> specialtynames = new ArrayList<>(1);
            // major_name is added only when a specialty exists, as a one-element list; otherwise
            // the key is missing, not null.
            if (null != specialtyname) {
                specialtynames.add(specialtyname);
                eduData.put("major_name", specialtynames);
            }
            eduData.put("education", edu.getString("education.name"));
            String degree = edu.getString("degree.name");
            List<String> degrees = new ArrayList<>(1);
            // degree follows the same rule: a one-element list when present, else no key.
            // education, school_name and education_form are always put, even when null.
            if (null != degree) {
                degrees.add(degree);
                eduData.put("degree", degrees);
            }
            eduData.put("school_name", edu.getString("schoolname.name"));
            eduData.put("education_form", edu.getString("educationform.name"));
            eduDataList.add(eduData);
        }
        return eduDataList;
    }

    private static Map<String, Object> buildBasicData(DynamicObject rsm) {
        Map<String, Object> basicData = Maps.newHashMap();

        String birthday = rsm.getString("birthday");
        // Truncated to the first ten characters, the yyyy-MM-dd part; an empty birthday is kept as
        // is.
        if (HRStringUtils.isNotEmpty(birthday)) {
            birthday = birthday.substring(0, 10);
        }
        basicData.put("birthday", birthday);
        basicData.put("age", rsm.getInt("age"));

        DynamicObject natreg = rsm.getDynamicObject("natreg");
        // Nationality, ethnic group and political status are reference objects; their keys are
        // added only when the reference is set.
        if (null != natreg) {
            basicData.put("nationality", natreg.getString("name"));
        }
        DynamicObject nationObj = rsm.getDynamicObject("nation");
        if (null != nationObj) {
            basicData.put("nation", nationObj.getString("name"));
        }
        // The stored code is turned into a localized label through GENDER_MAP.
        basicData.put("gender", GENDER_MAP.get(rsm.getString("gender")).loadKDString());
        String nativePlaceId = rsm.getString("nativeplace");
        // The stored native-place id is replaced by the administrative division's full name,
        // looked up through ORMUtil.
        basicData.put("native_place", ORMUtil.getAdminDivisionFullName(nativePlaceId));
        DynamicObject politicalObj = rsm.getDynamicObject("politicsstatus");
        if (null != politicalObj) {
            basicData.put("political_status", politicalObj.getString("name"));
        }
        // 开始工作时间，若无则时长为空
        String startWorkTime = rsm.getString("partwt");
        // Stays null when no start-of-work date is recorded, so total_work_duration is sent as
        // null and start_work_time keeps the empty value.
        Float duration = null;
        if (HRStringUtils.isNotEmpty(startWorkTime)) {
            String partwt = startWorkTime.substring(0, 10);
            // 使用指定的日期格式模式
            DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
            // Parses only the leading yyyy-MM-dd text, so any time part after it is ignored.
            LocalDate partwtDate = LocalDate.parse(partwt, dateTimeFormatter);
            // Counts only whole months up to today; a partial month is dropped.
            long months = ChronoUnit.MONTHS.between(partwtDate, LocalDate.now());
            // Converts months to years. For example, 115 months gives 9.5833 years and 18 months
            // gives exactly 1.5.
            float years = months / 12.0f;
            // 创建BigDecimal对象并设置精度及舍入模式
            BigDecimal bigDecimal = BigDecimal.valueOf(years);
            // Rounds to one decimal place, half up, so 9.5833 becomes 9.6 and 1.5 stays 1.5.
            duration = bigDecimal.setScale(1, RoundingMode.HALF_UP).floatValue();
            // Shortened to year-month only after the duration is worked out, because the date
            // parse needs the full day part.
            startWorkTime = startWorkTime.substring(0, 7);
        }
        basicData.put("total_work_duration", duration);
        basicData.put("start_work_time", startWorkTime);
        return basicData;
    }

    // 自我评价和工作经历、项目经历的职责和工作成绩描述拼接后发送
    private static Object buildRawTextData(
            DynamicObject rsm, DynamicObjectCollection workExps, DynamicObjectCollection prjExps) {
        // Builds one text in a fixed order: self-evaluation, then each work experience's
        // responsibility and achievement, then each project's responsibility and description.
        // Every piece is followed by a Chinese full stop.
        StringBuilder rawTextDataStr = new StringBuilder(rsm.getString("selfevaluation"));
        rawTextDataStr.append('。');
        for (DynamicObject workExp : workExps) {
            rawTextDataStr.append(workExp.getString("workresponsibility"));
            rawTextDataStr.append('。');
            rawTextDataStr.append(workExp.getString("workachievement"));
            rawTextDataStr.append('。');
        }
        for (DynamicObject prjExp : prjExps) {
            // The project responsibility comes before the description here, the reverse of the
            // column order in the project query.
            rawTextDataStr.append(prjExp.getString("projectresp"));
            rawTextDataStr.append('。');
            rawTextDataStr.append(prjExp.getString("projectdesc"));
            rawTextDataStr.append('。');
        }
        // Returns the StringBuilder itself, not a String, as the raw_text value.
        return rawTextDataStr;
    }
}
