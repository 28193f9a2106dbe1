/*
 * Turns resume-screening task records into workflow approval tasks and notifications for the
 * people assigned to screen them. sendTask hands records to a thread pool, where sendItemTask
 * builds a two-node free flow for each record and saves the audit node id in the record's
 * flowtasknum field. The completeTask variants later approve such nodes with the Consent decision,
 * one at a time or in a batch. Notices take two paths: getEmailContent fills the HTML template in
 * EMAIL_HTML and one email is sent per handler, while sendTaskEmailToMsgTpl writes custom
 * parameters onto a message template view and invokes its send operation once per handler. One
 * shared instance is reached through init().
 */
package kd.tsc.tsirm.business.domain.resumefilter.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DBRoute;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.api.MessageChannels;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.bos.workflow.engine.dynprocess.freeflow.WFAuditTask;
import kd.bos.workflow.engine.dynprocess.freeflow.WFDecisionOption;
import kd.bos.workflow.engine.dynprocess.freeflow.WFParticipantEntity;
import kd.bos.workflow.engine.dynprocess.freeflow.WFProcess;
import kd.bos.workflow.engine.dynprocess.freeflow.WFUserTask;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.common.entity.MultiLangEnumBridge;
import kd.tsc.tsirm.common.entity.resumefilter.ResFilterEmailDto;
import kd.tsc.tsirm.common.enums.resumefilter.EmailTemplateTag;
import kd.tsc.tsirm.common.enums.resumefilter.HtmlTag;
import kd.tsc.tsirm.common.util.CommonUtils;
import kd.tsc.tsirm.common.util.ContextUrlUtil;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMessageService;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbd.business.domain.config.service.ConfigSysCfgParamHelper;
import kd.tsc.tsrbd.business.domain.message.MessageCustomCommonService;
import kd.tsc.tsrbd.common.enums.CfgMsgRecvType;
import kd.tsc.tsrbd.common.enums.CfgMsgScenes;
import kd.tsc.tsrbd.common.enums.CfmMsgChannel;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;
import kd.tsc.tsrbs.business.domain.workflow.entity.WFAuditInfo;
import kd.tsc.tsrbs.business.domain.workflow.entity.WFProcessInfo;
import kd.tsc.tsrbs.business.domain.workflow.entity.WFUserInfo;
import kd.tsc.tsrbs.business.domain.workflow.service.FreeFlowImpl;
import kd.tsc.tsrbs.business.domain.workflow.service.FreeFlowInterface;
import kd.tsc.tsrbs.common.utils.DynamicUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Entities;

public class ResumerFilterBiz {

    /**
     * Names longer than four characters are cut to four and get "..." appended, so "Alexandra"
     * shows as "Alex..."; a name of exactly four characters stays as it is.
     */
    private static final int MAX_NAME_LENGTH = 4;

    /**
     * Path depth passed to getDynamicProperties for two-step paths such as
     * {"highesteducation","name"}, so both steps are followed.
     */
    private static final int INDEX = 2;

    private static final Log log = LogFactory.getLog(ResumerFilterBiz.class);

    /**
     * Created when the class loads and returned by init(); building it runs the constructor, which
     * fills EMAIL_HTML.
     */
    private static final ResumerFilterBiz RESUMER_FILTER_BIZ = new ResumerFilterBiz();

    /**
     * Twice the processor count plus one, e.g. 9 threads on a host with 4 processors.
     */
    private int maxThreads = 2 * Runtime.getRuntime().availableProcessors() + 1;

    /**
     * Runs the batches submitted by sendTask; callers of init() all share this one pool of
     * maxThreads threads.
     */
    private ThreadPool threadPool = ThreadPools.newFixedThreadPool(getClass().getName() + "_threadPool", maxThreads);

    /**
     * Decision number given to the approve option in initWFDecisionOptions and passed again when
     * tasks are completed, so the completion matches the option the node offers.
     */
    public static final String CONSENT = "Consent";

    private static FreeFlowInterface freeFlow = FreeFlowImpl.freeFlowImpl;

    public static final String WF_HITASKINST = "wf_hitaskinst";

    public static final String FILTERHANDLEPEOPLE_ID = "filterhandlepeople_id";

    private static final String PROPERTIES = "properties";

    private static final String PROCESSINGMOBILEPAGE = "processingmobilepage";

    /**
     * Built once at class load; callers append a task id to get a link that opens that task in the
     * screening form, e.g. the context URL plus "/index.html?formId=tsirm_resumefilterir&pkId=42".
     */
    private static final String REQUEST_URL = ContextUrlUtil.getContextUrl() + "/index.html?formId=" + "tsirm_resumefilterir" + "&pkId=";


    /**
     * Static template text assembled by the constructor from the HtmlTag fragments; it is set once
     * the shared instance exists, and each later construction writes the same text again.
     */
    private static String EMAIL_HTML;

    public ResumerFilterBiz() {
        StringBuilder sbuilder = new StringBuilder();
        sbuilder.append(HtmlTag.HTML_HEAD_START.getHtml());
        sbuilder.append(HtmlTag.HTML_BODY.getHtml());
        sbuilder.append(HtmlTag.HTML_BODY_TABLE.getHtml());
        sbuilder.append(HtmlTag.HTML_HEAD_END.getHtml());
        EMAIL_HTML = sbuilder.toString();
    }

    public static ResumerFilterBiz init() {
        return RESUMER_FILTER_BIZ;
    }

    /**
     * Checks the input, then submits one job that walks the records in order on a pool thread and
     * calls sendItemTask with each record's own handler id read from FILTERHANDLEPEOPLE_ID. True
     * means the job was accepted, not that any flow started; errors thrown inside the job never
     * reach this method. False means a blank entity name, no records, or a failed submission.
     */
    public boolean sendTask(final DynamicObject[] dynamicObjects, String entityName, final long dealPersonId) {
        if (HRStringUtils.isBlank(entityName)) {
            return false;
        }
        if (dynamicObjects == null || dynamicObjects.length == 0) {
            return false;
        }
        try {
            threadPool.execute(() -> Arrays.stream(dynamicObjects).forEach(dynamicObject -> sendItemTask(dynamicObject, entityName, dynamicObject.getString(FILTERHANDLEPEOPLE_ID))));
            return true;
        } catch (RuntimeException e) {
            log.error(MessageFormat.format("ResumeFilterBiz sendTask method error: {0}", e));
            return false;
        }
    }



    /**
     * Repeats the checks of syncSendEmail so incomplete input returns at once without starting a
     * background job; valid input runs syncSendEmail once on a pool thread and the caller does not
     * wait for it.
     */
    public void asyncSendEmail(ResFilterEmailDto resFilterEmailDto) {
        if (HRStringUtils.isBlank(resFilterEmailDto.getSendUserName()) || null == resFilterEmailDto.getSendUserId()
                || null == resFilterEmailDto.getResscrId() || null == resFilterEmailDto.getReceiverUserMap()) {
            return;
        }
        Map<Long, List<DynamicObject>> receiverUserMap = resFilterEmailDto.getReceiverUserMap();
        if (receiverUserMap.isEmpty()) {
            return;
        }
        ThreadPools.executeOnce("asyncSendEmail", () -> {
            syncSendEmail(resFilterEmailDto);
        });
    }


    /**
     * Sends one email per key of the receiver map, that is per handler, on the calling thread.
     * Sender name, sender id, recommendation id and a non-empty map are all required.
     */
    public void syncSendEmail(ResFilterEmailDto resFilterEmailDto) {
        if (HRStringUtils.isBlank(resFilterEmailDto.getSendUserName()) || null == resFilterEmailDto.getSendUserId()
                || null == resFilterEmailDto.getResscrId() || null == resFilterEmailDto.getReceiverUserMap()) {
            return;
        }
        Map<Long, List<DynamicObject>> receiverUserMap = resFilterEmailDto.getReceiverUserMap();
        if (receiverUserMap.isEmpty()) {
            return;
        }
        receiverUserMap.keySet().forEach(handlerId -> {
            sendEmailItem(resFilterEmailDto, receiverUserMap, handlerId);
        });
    }

    /**
     * Collects the ids of this handler's task records, then builds and sends the mail. An empty
     * list or blank content skips the handler, and a runtime error is logged with the handler id
     * and swallowed so the other handlers in syncSendEmail still get their mail.
     */
    private void sendEmailItem(ResFilterEmailDto resFilterEmailDto, Map<Long, List<DynamicObject>> receiverUserMap, Long handlerId) {
        List<DynamicObject> dynamicObjects = receiverUserMap.get(handlerId);
        if (dynamicObjects == null || dynamicObjects.isEmpty()) {
            return;
        }
        try {
            List<Long> resTaskIdList = receiverUserMap.get(handlerId).stream().map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList());
            String emailContent = getEmailContent(handlerId, resTaskIdList, resFilterEmailDto);
            if (HRStringUtils.isBlank(emailContent)) {
                return;
            }
            MessageInfo message = getMessageInfo(resFilterEmailDto.getSendUserName(), handlerId, emailContent);
            MessageCenterServiceHelper.sendMessage(message);
        } catch (RuntimeException e) {
            log.error(MessageFormat.format("ResumerFilterBiz sendEmailItem() method error ({0},{1})", handlerId, e));
        }
    }



    /**
     * When user info is found, builds an email-channel message whose params map the email channel
     * number to a one-element list holding the receiver's email value; with no user info it
     * returns null. The title is localized with the sender name filled in, and the body is stored
     * under the zh_CN locale only.
     */
    public MessageInfo getMessageInfo(String sendUserName, Long receiverUserId, String emailContent) {
        Map<String, Object> userInfoMap = UserServiceHelper.getUserInfoByID(receiverUserId);
        if (userInfoMap != null && !userInfoMap.isEmpty()) {
            Map<String, Object> params = Maps.newHashMapWithExpectedSize(4);
            params.put(MessageChannels.EMAIL.getNumber(), Collections.singletonList(userInfoMap.get(MessageChannels.EMAIL.getNumber())));
            MessageInfo message = new MessageInfo();
            message.setNotifyType(MessageChannels.EMAIL.getNumber());
            message.setParams(params);
            String title = ResManager.loadKDString("简历筛选通知-来自{0}", "ResumerFilterBiz_1",
                    "tsc-tsirm-business", sendUserName);
            message.setMessageTitle(new LocaleString(title));
            message.setMessageContent(LocaleString.fromMap(ImmutableMap.of(Lang.zh_CN.toString(), emailContent)));
            return message;
        }
        return null;
    }


    public String getEmailContent(final Long handlerId, List<Long> resTaskIdList, final ResFilterEmailDto resFilterEmailDto) {
        // A fresh copy of the template is parsed on each call, so filling elements never alters
        // EMAIL_HTML. Each getElementById below relies on the template holding an element with
        // that tag id.
        Document document = Jsoup.parse(EMAIL_HTML);
        // A missing user gives an empty map instead of null, so the name lookup below still runs.
        Map<String, Object> handlerInfoMap = Optional.ofNullable(UserServiceHelper.getUserInfoByID(handlerId)).orElseGet(Maps::newHashMap);
        HRBaseServiceHelper filterCommendHelper = ServiceHelperCache.getHrBaseServiceHelper("tsirm_filterrecommend");
        // The recommendation record supplies the screening remarks shown in the mail.
        DynamicObject filterCommendObject = filterCommendHelper.loadSingle(resFilterEmailDto.getResscrId());
        HRBaseServiceHelper resTaskHelper = ServiceHelperCache.getHrBaseServiceHelper("tsirm_resumefilter");
        DynamicObject[] resTaskList = resTaskHelper.loadDynamicObjectArray(resTaskIdList.toArray());
        String callTitle = EmailTemplateTag.CALL_TITLE.getDesc().loadKDString();
        // Values taken from records pass through escapeText before being set as HTML, while the
        // localized labels are inserted as they are.
        document.getElementById(EmailTemplateTag.CALL_TITLE.getTag()).html(escapeText(handlerInfoMap.get("name")) + callTitle);
        // Sender name followed by the localized pattern with the task count filled in; three task
        // ids give the count 3.
        document.getElementById(EmailTemplateTag.DESCRIBE.getTag()).html(escapeText(resFilterEmailDto.getSendUserName())
                + MessageFormat.format(EmailTemplateTag.DESCRIBE.getDesc().loadKDString(), resTaskIdList.size()));
        document.getElementById(EmailTemplateTag.FILTER_REMARKS.getTag()).html(EmailTemplateTag.FILTER_REMARKS.getDesc().loadKDString() + escapeText(filterCommendObject.getString("txtfilterremarks")));
        document.getElementById(EmailTemplateTag.USER_NAME.getTag()).html(EmailTemplateTag.USER_NAME.getDesc().loadKDString());
        document.getElementById(EmailTemplateTag.POSITION_NAME.getTag()).html(EmailTemplateTag.POSITION_NAME.getDesc().loadKDString());
        document.getElementById(EmailTemplateTag.SEX.getTag()).html(EmailTemplateTag.SEX.getDesc().loadKDString());
        document.getElementById(EmailTemplateTag.EDUCATION.getTag()).html(EmailTemplateTag.EDUCATION.getDesc().loadKDString());
        document.getElementById(EmailTemplateTag.UNIVERSITY.getTag()).html(EmailTemplateTag.UNIVERSITY.getDesc().loadKDString());
        document.getElementById(EmailTemplateTag.MAJOR.getTag()).html(EmailTemplateTag.MAJOR.getDesc().loadKDString());
        document.getElementById(EmailTemplateTag.WORK_YEARS.getTag()).html(EmailTemplateTag.WORK_YEARS.getDesc().loadKDString());
        document.getElementById(EmailTemplateTag.OPT.getTag()).html(EmailTemplateTag.OPT.getDesc().loadKDString());
        // Appends one table row per loaded task under the user list element, each row's cells
        // built by assemblyEmailContent.
        Arrays.stream(resTaskList).forEach(dynamicObject -> document.getElementById(EmailTemplateTag.USER_LIST.getTag()).appendElement(HtmlTag.TR.getHtml()).html(assemblyEmailContent(dynamicObject)));
        document.getElementById(EmailTemplateTag.TIP_MESSAGE.getTag()).html(EmailTemplateTag.TIP_MESSAGE.getDesc().loadKDString());
        document.getElementById(EmailTemplateTag.SIGN.getTag()).html(EmailTemplateTag.SIGN.getDesc().loadKDString());
        // The sign element becomes a link to the screening task list, opened with source=email.
        document.getElementById(EmailTemplateTag.SIGN.getTag()).attr("href", ContextUrlUtil.getContextUrl() + "/index.html?billFormId=tsirm_resumefilterir&type=list&source=email");
        document.getElementById(EmailTemplateTag.DEPARTMENT.getTag()).html(Entities.escape(resFilterEmailDto.getDepartment()));
        // Send date is the server's current date, written as year-month-day.
        document.getElementById(EmailTemplateTag.SEND_DATE.getTag()).html(LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
        return document.toString();
    }

    /**
     * Turns any value, null included, into text with String.valueOf and HTML-escapes it, so record
     * text is shown as text rather than read as markup.
     */
    private static String escapeText(Object value) {
        return Entities.escape(String.valueOf(value));
    }

    /**
     * Builds the eight cells of one mail table row for a task: linked candidate name, position,
     * sex, education, school, specialty, working years and a linked action label. Both links are
     * REQUEST_URL plus the task id, and the candidate fields come from the resume loaded by the
     * task's candidate id.
     */
    public String assemblyEmailContent(final DynamicObject dynamicObject) {
        // Only the starting capacity; the builder grows if a row runs longer.
        StringBuilder sbuilder = new StringBuilder(5200);
        DynamicObject candidate = ResumeFilterHelper.getInstance().getRsmById(dynamicObject.getLong("candidate"));
        Object userName  = DynamicUtils.getValue(candidate, "fullname", "");
        sbuilder.append(HtmlTag.getHtml(HtmlTag.TD_A, REQUEST_URL + dynamicObject.getString("id"), escapeText(userName != null && userName.toString().length() > MAX_NAME_LENGTH ? userName.toString().substring(0, MAX_NAME_LENGTH) + "..." : userName)));
        sbuilder.append(HtmlTag.getHtml(HtmlTag.TD, escapeText(DynamicUtils.getValue(dynamicObject.getDynamicObject("recruitmentposition"), "name", ""))));
        // Gender codes "0", "1" and "2" map to SexType; an empty or other code gives null and an
        // empty sex cell.
        SexType sexType = SexType.getSexType((String) DynamicUtils.getValue(candidate, "gender", ""));
        // The bridge's localized name serves as the default text for the resource key held in tag.
        String sex = sexType == null ? "" : ResManager.loadKDString(sexType.name.loadKDString(), sexType.tag, "tsc-tsrbs-formplugin");
        sbuilder.append(HtmlTag.getHtml(HtmlTag.TD, sex));
        sbuilder.append(HtmlTag.getHtml(HtmlTag.TD, escapeText(getDynamicProperties(candidate,
                new String[]{"highesteducation", "name"}, ResumerFilterBiz.INDEX, new DynamicObject(), "" ))));
        sbuilder.append(HtmlTag.getHtml(HtmlTag.TD, escapeText(getDynamicProperties(candidate,
                new String[]{"highesteduschool", "name"}, ResumerFilterBiz.INDEX, new DynamicObject(), "" ))));
        sbuilder.append(HtmlTag.getHtml(HtmlTag.TD, escapeText(DynamicUtils.getValue(candidate, "highestspecialty", ""))));
        // The cast expects an Integer; a missing value defaults to 0 before getWorkYearShow
        // formats it.
        Integer workingMonth = (Integer) DynamicUtils.getValue(candidate, "workingyears",0);
        String workYearShow = ResumeAnalysisHelper.getWorkYearShow(workingMonth);
        sbuilder.append(HtmlTag.getHtml(HtmlTag.TD, workYearShow));
        sbuilder.append(HtmlTag.getHtml(HtmlTag.TD_A, REQUEST_URL + dynamicObject.getString("id"),EmailTemplateTag.RESSCR_OPT_ITEM.getDesc().loadKDString()));
        return sbuilder.toString();
    }

    /**
     * Follows a chain of property names from a record, reading the first index names and using
     * types[i] as the default for step i. With {"highesteducation","name"}, index 2 and defaults
     * {new DynamicObject(), ""}, step one reads the education object (an empty object if absent)
     * and step two reads its name ("" if absent). Every value reached before the last step must be
     * a DynamicObject because it is cast for the next read, and types needs at least index
     * entries.
     */
    public <T> Object getDynamicProperties(DynamicObject dynamicObject, String[] properties, int index, T... types) {
        // A null record gives "", the same as a missing value.
        if (dynamicObject == null) {
            return "";
        }
        int size = properties.length;
        // An index outside 0 to the path length gives null rather than ""; index 0 returns the
        // record itself.
        if (index < 0 || index > size) {
            return null;
        }
        Object obj = dynamicObject;
        int inx = 0;
        // Stops at the first null value; that null is then returned as "".
        while (index != inx && obj != null) {
            obj = DynamicUtils.getValue((DynamicObject) obj, properties[inx], types[inx]);
            inx++;
        }
        return obj == null ? "" : obj;
    }


    /**
     * Approves the record's workflow node as the current user, then writes feedback status,
     * conclusion, opinion and the current time to the task row. A workflow error is logged and the
     * row is updated anyway.
     */
    public void completeTask(DynamicObject dynamicObject) {

        if (dynamicObject == null) {
            return;
        }

        try {
            init().completeTask(dynamicObject.getString("id"), dynamicObject.getString("flowtasknum"), TSCRequestContext.getUserId(), null, false);
        } catch (RuntimeException e) {
            log.error("完成任务节点异常: ", e);
        }
        // The where clause only changes a row whose current status equals one of the last two
        // parameters, so rows in any other status are left as they are.
        String updateSql = "update t_tsirm_resscrtask set FFILTERFEEDBACKSTATUS = ?, FFILTERFEEDBACKCONCLUSION = ?, FFILTEROPINION = ?, FFILTERFEEDBACKCONTIME = ?, FMODIFYTIME = ? where FID = ? and (FFILTERFEEDBACKSTATUS = ? OR FFILTERFEEDBACKSTATUS = ?)";
        // Local time in the system zone, used for both the feedback time and the modify time.
        Date nowDate = Date.from(LocalDateTime.now().atZone(ZoneId.systemDefault()).toInstant());
        HRDBUtil.update(new DBRoute("tsci"), updateSql, new Object[]{dynamicObject.getString("filterfeedbackstatus"),
                dynamicObject.getString("filterfeedbackconclusion"), dynamicObject.getString("filteropinion"), nowDate, nowDate, dynamicObject.getLong("id"), "2", "1"});
    }


    /**
     * Approves only the workflow node, as the current user; unlike completeTask(DynamicObject) it
     * writes no feedback fields and lets workflow errors reach the caller.
     */
    public void completeOneTask(final DynamicObject dynamicObject) {
        if (dynamicObject == null) {
            log.error("param is empty ");
            return;
        }
        init().completeTask(dynamicObject.getString("id"),
                dynamicObject.getString("flowtasknum"), TSCRequestContext.getUserId(),
                null, false);
    }


    /**
     * Loads the history task rows whose businesskey is one of the given record ids and completes
     * them in one workflow call, each with an approve policy carrying the Consent number and an
     * empty message.
     */
    public void completeBatchTask(List<DynamicObject> dynamicObjects) {
        if (dynamicObjects == null || dynamicObjects.isEmpty()) {
            log.error("param is empty");
            return;
        }
        QFilter qFilter = new QFilter("businesskey", "in", dynamicObjects.stream().map(dynamicObject -> dynamicObject.getString("id")).collect(Collectors.toList()));
        DynamicObject[] taskNodeList = ServiceHelperCache.getHrBaseServiceHelper(WF_HITASKINST).loadDynamicObjectArray(qFilter.toArray());
        if (taskNodeList == null) {
            log.error("taskNodeList is null");
            return;
        }
        // Keyed by record id so task rows can be matched through their businesskey; a repeated id
        // keeps the last record.
        Map<Long, DynamicObject> dynamicObjectMap = Maps.newHashMapWithExpectedSize(dynamicObjects.size());
        dynamicObjects.forEach(dynamicObject -> dynamicObjectMap.put(dynamicObject.getLong("id"), dynamicObject));
        Map<Long, Map<String, Object>> variables = Maps.newHashMapWithExpectedSize(dynamicObjects.size());
        final Map<String, Object> policyMap = new HashMap<>(8);
        policyMap.put("auditNumber", ResumerFilterBiz.CONSENT);
        policyMap.put("auditMessage", "");
        policyMap.put("auditType", "approve");
        // Keys are task row ids, not record ids, and every entry points to the same policy map
        // instance.
        Arrays.stream(taskNodeList).filter(dynamicObject -> dynamicObjectMap.containsKey(dynamicObject.getLong("businesskey"))).forEach(dynamicObject -> variables.put(dynamicObject.getLong("id"), policyMap));
        WorkflowServiceHelper.batchCompleteCompositeTasks(variables);
    }


    /**
     * Reads the history task row with the given id and returns its businesskey field; a null
     * argument returns null.
     */
    public Long getNodeIdByBusinesskey(Long bussinesskey){
        if(bussinesskey == null){
            return null;
        }
        return ServiceHelperCache.getHrBaseServiceHelper(WF_HITASKINST).queryOne(bussinesskey).getLong("businesskey");
    }


    /**
     * Parses the literal on each call, so each caller gets its own map to change. A non-empty
     * mobileFormId is added under properties, e.g. "m1" gives
     * {"properties":{"processingPage":"tsirm_resumefilterir","processingmobilepage":"m1"}}.
     */
    public static Map<String, Object> getExtProp(String mobileFormId) {
        Map extpropMap = JSON.parseObject("{\"properties\": {\"processingPage\" : \"tsirm_resumefilterir\"}}", Map.class);
        if (!StringUtils.isEmpty(mobileFormId)){
            ((Map)extpropMap.get(PROPERTIES)).put(PROCESSINGMOBILEPAGE, mobileFormId);
        }
        return extpropMap;
    }


    /**
     * Starts a free flow for one screening record: a user task that opens the tips page, then an
     * audit task assigned to dealPersonId with the single Consent option. The task name is the
     * localized pattern with the candidate's full name in place of %s. After the start, the audit
     * node id is stored in flowtasknum and the record is saved, giving completeTask the node id it
     * needs.
     */
    public void sendItemTask(final DynamicObject dynamicObject, final String entityName, final String dealPersonId) {
        String taskName = ResManager.loadKDString("%s的简历筛选", "ResumerFilterBiz_0", "tsc-tsirm-business");
        Long candidateId = dynamicObject.getLong("candidate");
        DynamicObject candidate = ResumeFilterHelper.getInstance().getRsmById(candidateId);
        // Locale.ROOT keeps the formatting independent of the server's default locale.
        taskName = String.format(Locale.ROOT, taskName, candidate.getString("fullname"));
        WFProcessInfo wfProcessInfo = WFProcessInfo.init().setEntraBill(dynamicObject.getString("billno"))
                .setEntraBillId(dynamicObject.getString("id")).setEntraBillName(taskName);
        WFProcess wfProcess = freeFlow.initProcess(wfProcessInfo);
        WFUserTask wfUserTask = freeFlow.initWFUserTask(wfProcess, WFUserInfo.init());
        Map<String, Object> map = new HashMap<>(16);
        map.put("processingPage", "tsirm_resumefiltertips");
        wfUserTask.setExtProps(map);
        wfProcess.addNextNode(wfUserTask);
        List<WFParticipantEntity> participant = new ArrayList<>();
        participant.add(setParticipant(dealPersonId));
        // The desktop form is entityName, and the default ext props route processing to the
        // screening form.
        WFAuditInfo wfAuditInfo = WFAuditInfo.init().setParticipant(participant).setFormKey(entityName).setExtProps(getExtProp(null)).setDecisionOptions(initWFDecisionOptions());
        // When the system parameter names a mobile page, it becomes the mobile form key and the
        // ext props are replaced by a set that also carries that page.
        String mobileFormId = (String) ConfigSysCfgParamHelper.getTSRBDSystemParameter("jumpmobilepage");
        if (!HRStringUtils.isEmpty(mobileFormId)){
            wfAuditInfo.setMobilFormKey(mobileFormId);
            wfAuditInfo.setExtProps(getExtProp(mobileFormId));
        }
        WFAuditTask wfAuditTask = freeFlow.initWFAuditTask(wfProcess, wfAuditInfo);
        wfUserTask.addNextNode(wfAuditTask);
        // The nodes are linked before the start, so the flow begins with the full user-task then
        // audit-task chain.
        freeFlow.startFreeFlow(entityName, wfProcess.getEntraBillId(), wfProcess, "submit", Maps.newHashMap());
        dynamicObject.set("flowtasknum", wfAuditTask.getId());
        ResumeFilterHelper.RESUME_FILTER_TASK_HELPER.updateOne(dynamicObject);
    }


    /**
     * Offers one option, approve by default, whose number CONSENT matches the decision sent by the
     * completion methods.
     */
    public List<WFDecisionOption> initWFDecisionOptions() {
        List<WFDecisionOption> decisionOptions = new ArrayList<>();
        WFDecisionOption agreeOption = new WFDecisionOption();
        agreeOption.setAuditType("approve");
        agreeOption.setDefaultDecision(true);
        agreeOption.setNumber(CONSENT);
        LocaleString localeString = new LocaleString();
        localeString.put(Lang.zh_CN.name(), ResManager.loadKDString("同意", "", ""));
        agreeOption.setName(localeString);
        decisionOptions.add(agreeOption);
        return decisionOptions;
    }



    /**
     * Sends the CONSENT decision to the free flow; a null or empty message is replaced by the
     * localized word for agree, and checkUser is passed through unchanged.
     */
    public void completeTask(String businessKey, String nodeId, Long userId, String auditMessage, boolean checkUser) {
        freeFlow.completeTask(businessKey, nodeId, userId, CONSENT, StringUtils.isEmpty(auditMessage) ? ResManager.loadKDString("同意", "ResumerFilterBiz_2",
                "tsc-tsirm-business") : auditMessage, checkUser);
    }


    /**
     * Builds a participant of the person type whose value is the given id string.
     */
    public WFParticipantEntity setParticipant(String dealPersonId) {
        WFParticipantEntity participant = new WFParticipantEntity();
        participant.setType(ParticipantType.PERSON_TYPE.type);
        participant.setValue(dealPersonId);
        return participant;
    }


    /**
     * Sends the screening notice through a message template page looked up in the current session
     * by msgTplPageId. Values shared by all handlers are written to the page's show parameter
     * once; then, for each distinct handler of the listed tasks, that handler's contacts and
     * resume table are written and the page's sendmessage operation runs. One parameter object is
     * reused, so each handler's values replace the previous handler's. A missing id, empty list or
     * missing view only logs a warning; a runtime error ends the loop and is logged.
     */
    public void sendTaskEmailToMsgTpl(Long filterRecommendId, List<Long> resumeFilterIdList, String msgTplPageId) {
        IFormView msgTplView = SessionManager.getCurrent().getView(msgTplPageId);
        if (HRObjectUtils.isEmpty(filterRecommendId) || CollectionUtils.isEmpty(resumeFilterIdList) || HRObjectUtils.isEmpty(msgTplView)) {
            log.warn("调用消息模板发送消息时必传参数为空:filterRecommendId={},resumeFilterIdList={},msgTplPageId={}", filterRecommendId, JSONArray.toJSONString(resumeFilterIdList), msgTplPageId);
            return;
        }
        try {
            FormShowParameter paramMap = msgTplView.getFormShowParameter();
            // Loads only the four fields read below.
            DynamicObject[] taskList = ResumeFilterHelper.queryResumeFilterTasks(resumeFilterIdList, "candidate", "recruitmentposition", "id", "filterhandlepeople");
            Map<Long,DynamicObject> handlerPeoples =this.getHandlePeopleMapping(taskList);
            DynamicObject filterRecommend = genTextData(filterRecommendId, paramMap);
            Map<Long, DynamicObject> candidateMap = ResumeFilterHelper.getInstance().getCandidateMap(taskList);
            for (Map.Entry<Long,DynamicObject> handlerPeople : handlerPeoples.entrySet()) {
                DynamicObject people = handlerPeople.getValue();
                // False when no channel has both a contact value and an enabled channel; that
                // handler gets no message.
                boolean optFlag = genHandlerPeopleData(people,msgTplView,filterRecommend);
                if (optFlag) {
                    genResumeTableData(handlerPeople.getKey(),taskList, paramMap, candidateMap);
                    // Stores the updated show parameter on the view before the send operation is
                    // invoked.
                    msgTplView.cacheFormShowParameter();
                    toExtCustomParam(msgTplView, filterRecommendId);
                    msgTplView.invokeOperation("sendmessage");
                }
            }
        } catch (RuntimeException e) {
            log.error("推荐筛选给被推荐人发送消息失败，推荐筛选数据：{}", filterRecommendId, e);
        }
    }

    /**
     * Adds the recommendation id as businessId to the view's custom params and passes them to the
     * shared helper with the fixed argument "2".
     */
    private void toExtCustomParam(IFormView msgView, Long filterRecommendId) {
        Map<String, Object> customParams = msgView.getFormShowParameter().getCustomParams();
        customParams.put("businessId", String.valueOf(filterRecommendId));
        MessageCustomCommonService.toExtCustomParamOnSendMessage(Lists.newArrayList(customParams), msgView, "2");
    }


    /**
     * Keeps the tasks whose handler id equals handlerPeopleId, turns each into a row with
     * setCandidateMap, and stores the rows as a JSON string plus their count, replacing the
     * previous handler's rows. Each task must carry a handler object, since its id is read
     * directly.
     */
    public void genResumeTableData(final Long handlerPeopleId, DynamicObject[] taskList, FormShowParameter paramMap, Map<Long, DynamicObject> candidateMap) {
        List<Map<String, Object>> tableList = Lists.newArrayListWithExpectedSize(taskList.length);
        for (DynamicObject task : taskList) {
            DynamicObject handlePeople = task.getDynamicObject("filterhandlepeople");
            long taskHandlerId = handlePeople.getLong("id");
           // Compares primitive longs, so equal ids match even when they are held in different
           // Long objects.
           if (taskHandlerId == handlerPeopleId.longValue() ){
               DynamicObject candidate = candidateMap.get(task.getLong("candidate"));
               DynamicObject position = task.getDynamicObject("recruitmentposition");
               Map<String, Object> dataMap = setCandidateMap(candidate, position, task.getLong("id"));
               tableList.add(dataMap);
           }
        }
        String tableDataStr = JSON.toJSONString(tableList);
        paramMap.setCustomParam("filterrsmlist", tableDataStr);
        paramMap.setCustomParam("filterrsmcount", tableList.size());
    }


    /**
     * Keeps one handler per id; putIfAbsent keeps the first object seen. A HashMap has no set
     * order, so handlers are visited in no fixed order.
     */
    public Map<Long,DynamicObject> getHandlePeopleMapping(DynamicObject[] resumeFilterList) {
        Map<Long,DynamicObject> optFilterEmails = new HashMap<>(16);
        for (DynamicObject task : resumeFilterList) {
            DynamicObject handlePeople = task.getDynamicObject("filterhandlepeople");
            Long handlePeopleId = handlePeople.getLong("id");
            optFilterEmails.putIfAbsent(handlePeopleId, handlePeople);
        }
        return optFilterEmails;
    }



    /**
     * Builds one row for the template table, keyed by the template's column names. A null
     * candidate gives an empty map, which still counts as a row.
     */
    public Map<String, Object> setCandidateMap(DynamicObject candidate, DynamicObject position, Long taskId) {
        Map<String, Object> dataMap = new HashMap<>(16);
        if (null == candidate) {
            return dataMap;
        }
        // 姓名
        Object userName = DynamicUtils.getValue(candidate, "fullname", "");
        // Same four-character cut as the mail table, e.g. a six-letter name becomes four letters
        // plus "...".
        userName = userName != null && userName.toString().length() > MAX_NAME_LENGTH ?userName.toString().substring(0, MAX_NAME_LENGTH)+"...":userName;
        dataMap.put("filter_name", userName);
        // 推荐岗位
        Object positionName = DynamicUtils.getValue(position, "name", "");
        dataMap.put("filter_position", positionName);
        // 性别
        dataMap.put("filter_sex", getDynamicProperties(candidate, new String[]{"gender", "name"},
                ResumerFilterBiz.INDEX, new DynamicObject(), ""));
        // 学历
        dataMap.put("filter_degree", getDynamicProperties(candidate,
                new String[]{"highesteducation", "name"}, ResumerFilterBiz.INDEX, new DynamicObject(), ""));
        // 学院
        dataMap.put("filter_school", getDynamicProperties(candidate,
                new String[]{"highesteduschool", "name"}, ResumerFilterBiz.INDEX, new DynamicObject(), ""));
        // 专业
        dataMap.put("filter_major", DynamicUtils.getValue(candidate, "highestspecialty", ""));
        // 工作年限
        Integer workingMonth = (Integer) DynamicUtils.getValue(candidate, "workingyears",0);
        String workYearShow = ResumeAnalysisHelper.getWorkYearShow(workingMonth);
        dataMap.put("filter_workyear", workYearShow);
        // 操作
        String optName = EmailTemplateTag.RESSCR_OPT_ITEM.getDesc().loadKDString();
        // Label and link joined by a comma, e.g. the label, then ",", then REQUEST_URL followed by
        // 42 for task 42.
        dataMap.put("filter_operation", optName + "," + REQUEST_URL + taskId);
        // 被推荐人id
        dataMap.put("id", candidate.getLong("id"));
        return dataMap;
    }

    /**
     * Loads the recommendation and writes the values shared by every handler: recommender name,
     * task list link and label, recommend time, the recommender's main org name, and the scene and
     * receiver type ids. Returns the record so its remarks can be read for each handler.
     */
    private DynamicObject genTextData(Long filterRecommendId, FormShowParameter paramMap) {
        HRBaseServiceHelper filterCommendHelper = ServiceHelperCache.getHrBaseServiceHelper("tsirm_filterrecommend");
        DynamicObject filterCommendObject = filterCommendHelper.loadSingle(filterRecommendId);
        // 推荐人
        Object creatorName = DynamicUtils.getValue(filterCommendObject.getDynamicObject("filterrecommender"), "name", "");
        // Same four-character cut as the candidate names.
        creatorName = creatorName != null && creatorName.toString().length() > MAX_NAME_LENGTH ?creatorName.toString().substring(0, MAX_NAME_LENGTH)+"...":creatorName;
        paramMap.setCustomParam("filterinitiator", creatorName);
        paramMap.setCustomParam("filterlistref", ContextUrlUtil.getContextUrl() + "/index.html?billFormId=tsirm_resumefilterir&type=list&source=email");
        paramMap.setCustomParam("filterlistrefname", ResManager.loadKDString("立即登录", "ResumeFilterBiz_0", "tsc-tsirm-business"));
        // 推荐时间
        Date startDate = filterCommendObject.getDate("dtfilterrecommendtime");
        paramMap.setCustomParam("initiatetime", HRInteDateTimeUtil.formatDate("tsirm_intvgroup", "intvdate", startDate));
        // 组织机构
        DynamicObject recommender = filterCommendObject.getDynamicObject("filterrecommender");
        paramMap.setCustomParam("initiategroup", CommonUtils.getUserMainOrgName(recommender.getLong("id")));
        paramMap.setCustomParam("msgSceneType", CfgMsgScenes.RECOMMEND_FILTER.getBaseDataId());
        paramMap.setCustomParam("msgReceiverType", CfgMsgRecvType.RECOMMEND_FILTER_PROCESSOR.getBaseDataId());
        return filterCommendObject;
    }

    /**
     * First clears the three channel values so nothing carries over from the last handler, then
     * sets each one only when the handler has that value and the template enables that channel.
     * Returns true if at least one channel was set; the remarks are written either way.
     */
    public boolean genHandlerPeopleData(DynamicObject people,IFormView msgTplView, DynamicObject filterRecommend) {
        FormShowParameter paramMap = msgTplView.getFormShowParameter();
        paramMap.setCustomParam("email", "");
        paramMap.setCustomParam("phone", "");
        paramMap.setCustomParam("yunzhijia", 0L);
        boolean optFlag = false;
        genHandlerPeopleName(people,paramMap);
        String email = people.getString("email");
        if (HRStringUtils.isNotEmpty(email) &&
                CfgMessageService.isSendChannelMsg(msgTplView, CfmMsgChannel.EMAIL)) {
            paramMap.setCustomParam("email", email);
            optFlag = true;
        }
        String phone = people.getString("phone");
        if (HRStringUtils.isNotEmpty(phone) &&
                CfgMessageService.isSendChannelMsg(msgTplView, CfmMsgChannel.SMS)) {
            paramMap.setCustomParam("phone", phone);
            optFlag = true;
        }
        // The handler's id is the receiver for the third channel; the default 0L stays when that
        // channel is not used.
        String yunZhiJia = people.getString("id");
        if (HRStringUtils.isNotEmpty(yunZhiJia) && CfgMessageService.isSendChannelMsg(msgTplView, CfmMsgChannel.YUNZHIJIA)) {
            paramMap.setCustomParam("yunzhijia", yunZhiJia);
            optFlag = true;
        }

        paramMap.setCustomParam("filtermark", filterRecommend.getString("txtfilterremarks"));
        return optFlag;
    }

    public void genHandlerPeopleName(DynamicObject people, FormShowParameter paramMap) {
        paramMap.setCustomParam("filterprocessor", people.getString("name"));
    }


    /**
     * Participant type used by setParticipant, which reads only the type code.
     */
    private enum ParticipantType {
        /**
         * 类型枚举
         */
        PERSON_TYPE("person", new MultiLangEnumBridge("人员", "ResumerFilterBiz_3",
                "tsc-tsirm-business"));

        ParticipantType(String type, MultiLangEnumBridge name) {
            this.type = type;
            this.name = name;
        }

        private String type;

        private MultiLangEnumBridge name;

        public String getType() {
            return type;
        }

        public MultiLangEnumBridge getName() {
            return name;
        }
    }

    /**
     * Gender codes used to localize the sex cell of the mail table.
     */
    protected enum SexType {
        /**
         * 性别枚举
         */
        MAN("0", "sex_0", new MultiLangEnumBridge("男", "ResumerFilterBiz_4", "tsc-tsirm-business")),
        WOMEN("1", "sex_1", new MultiLangEnumBridge("女", "ResumerFilterBiz_5", "tsc-tsirm-business")),
        OTHER("2", "sex_2", new MultiLangEnumBridge("未知", "ResumerFilterBiz_6", "tsc-tsirm-business"));

        SexType(String code, String tag, MultiLangEnumBridge name) {
            this.code = code;
            this.tag = tag;
            this.name = name;
        }

        private String code;

        private String tag;

        private MultiLangEnumBridge name;

        public String getTag() {
            return tag;
        }

        public MultiLangEnumBridge getSexName() {
            return name;
        }

        /**
         * Linear search by code, e.g. "1" gives WOMEN; an empty or unknown code gives null.
         */
        public static SexType getSexType(String code) {
            if (StringUtils.isEmpty(code)) {
                return null;
            }
            for (SexType sexType : SexType.values()) {
                if (sexType.code.equals(code)) {
                    return sexType;
                }
            }
            return null;
        }
    }

}
