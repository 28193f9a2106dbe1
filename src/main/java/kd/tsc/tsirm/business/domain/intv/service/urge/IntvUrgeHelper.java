/*
 * Implements two urge actions: urging interviewers to submit their interview evaluations, and
 * urging applicants to answer an interview. Each public entry point first caps the batch at 100
 * applicant tasks and loads them. It then runs every task through small check methods (already
 * urged today, already processed or answered, interview timing, task status) and records each
 * failure by name and message in an IntvUrgeResultEntity. Unless every requested task failed, the
 * evaluation urge sends mail plus one system message per interviewer, and the answer urge sends
 * mail plus operation records. The urged records then get the current time in urgeintvevltime or
 * urgeanswertime, which the once-a-day check reads on the next call.
 */
package kd.tsc.tsirm.business.domain.intv.service.urge;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.tsc.tsirm.business.domain.intv.service.ArgIntvHelper;
import kd.tsc.tsirm.business.domain.intv.service.IntvAppfileTaskHelper;
import kd.tsc.tsirm.business.domain.intv.service.IntvEvlHelper;
import kd.tsc.tsirm.business.domain.intv.service.intvmail.IntvMailCommonHelper;
import kd.tsc.tsirm.business.domain.intv.service.intvmail.IntvMailUrgedHelper;
import kd.tsc.tsirm.business.domain.intv.service.intvmail.IntvVariableInfoHelper;
import kd.tsc.tsirm.business.domain.intv.service.oprecord.IntvORBasicService;
import kd.tsc.tsirm.business.domain.intv.service.oprecord.IntvOpRecordService;
import kd.tsc.tsirm.business.domain.intv.service.util.TsrbsHelper;
import kd.tsc.tsirm.common.enums.TSIRMPreDataEnum;
import kd.tsc.tsirm.common.util.IntvDateUtil;
import kd.tsc.tsrbd.business.domain.workaddress.service.HbssAddressDetailDataHelper;
import kd.tsc.tsrbs.business.domain.base.BaseHelper;
import kd.tsc.tsrbs.common.entity.oprecord.OprecordMessageModel;

import org.apache.commons.lang3.StringUtils;

/**
 * 催办
 */
public class IntvUrgeHelper {
    public IntvUrgeHelper() {
    }

    /**
     * Used only to log how long the notification and stamping steps of the evaluation urge take.
     */
    private static final Log LOG = LogFactory.getLog(IntvUrgeHelper.class);

    /**
     * 催促面试评价
     *
     * @param appfileTaskIds
     * @return
     */
    public static IntvUrgeResultEntity urgeIntvevl(List<Long> appfileTaskIds, DynamicObject intvtask) {
        // Applicant task ids whose urgeintvevltime will be stamped; in the batch path an id is
        // added once per passing interview task, so the same id can repeat.
        List<Long> urgeAppfileTaskIds = new ArrayList<>();
        // Ids of the interview tasks that pass every check; they decide who is notified and which
        // interview tasks get their urge time stamped.
        List<Long> intvTaskIdList=Lists.newArrayListWithExpectedSize(0);
        // 是否超过100条
        IntvUrgeResultEntity urgRes = checkUrgeNum(appfileTaskIds, 100);
        if (!urgRes.isUtgeCheckRes())
            return urgRes;
        // Only these properties are loaded: the applicant name for messages, the evaluation and
        // task statuses, and the group date and start time read by checkIntvTimeEqNow.
        String properties = "application.name,intvevlstatus,taskstatus,intvgroup.intvdate,intvgroup.intvstarttime";
        DynamicObject[] appfileTasks = IntvAppfileTaskHelper.getInstance().getAppfileTasks(properties, appfileTaskIds);
        // Map from applicant task id to its enabled interview tasks; applicants without any
        // enabled task are absent from it, which the batch branch tests for.
        Map<Long, List<DynamicObject>> intvTaskMapList = getIntvTaskList(appfileTaskIds);
        // If either query comes back empty the whole call fails with one message and no title
        // message.
        if (null == appfileTasks || appfileTasks.length == 0||intvTaskMapList.isEmpty()) {
            urgRes.setUtgeCheckRes(false);
            urgRes.showMessages.add(ResManager.loadKDString("应聘者任务或者面试评价为空", "IntvUrgeHelper_0", "tsc-tsirm-business", new Object[0]));
            return urgRes;
        } else {
            // The three reason counters only feed the title message; errorAppFileTaskCount counts
            // failed applicant tasks and decides at the end whether anything is sent.
            int notStart = 0;
            int alreadyUrge = 0;
            int alreadyProcess = 0;
            int errorAppFileTaskCount=0;
            for (DynamicObject appfileTask : appfileTasks) {
                DynamicObject application = appfileTask.getDynamicObject("application");
                String applicationName = application.getString("name");
                // 面试评价状态为： 未评价
                // 面试任务状态是 进行中
                if (!StringUtils.isNotEmpty(appfileTask.getString("intvevlstatus"))
                        && ("A").equals(appfileTask.getString("taskstatus"))) {
                    // checkIntvTimeEqNow is true while the interview start is not yet in the past,
                    // so such an applicant is refused; a task without a group gives false and goes
                    // on to the evaluation checks.
                    if (checkIntvTimeEqNow(appfileTask)) {
                        notStart++;
                        errorAppFileTaskCount++;
                        urgRes.utgeCheckFailName.add(applicationName);
                        urgRes.showMessages.add(ResManager.loadKDString("{0}的面试尚未开始，不可催促评价。",
                                "IntvUrgeHelper_2", "tsc-tsirm-business", new Object[] {applicationName}));
                    } else {
                        //是否为批量催办
                        int errorIntvTaskCount=0;
                        // A null intvtask selects the batch path, where every enabled interview
                        // task of each applicant is checked; otherwise only the given interview
                        // task is checked, once for each applicant task in the list.
                        if(Objects.isNull(intvtask)) {
                            List<DynamicObject> intvTaskList = intvTaskMapList.get(appfileTask.getLong("id"));
                            // An applicant with no enabled interview task is not urged and
                            // counts as failed.
                            if (intvTaskList == null) {
                                errorAppFileTaskCount++;
                                continue;
                            }
                            List<Long> taskIdList = intvTaskList.stream().map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList());
                            // One query for all tasks of this applicant: the keys of the returned
                            // map are the interview tasks that already have a processed
                            // evaluation.
                            Map<Long, List<DynamicObject>> taskIdMapInTv = checkEvlStatus(taskIdList);
                            // The checks run in order and the first failing one decides the
                            // reason, so each failing interview task is counted once, under
                            // alreadyUrge or alreadyProcess.
                            for(DynamicObject selIntvTask : intvTaskList){
                                // 是否今天催过
                                if (!checkUrgeDayCount("urgeintvevltime", selIntvTask)) {
                                    alreadyUrge++;
                                    errorIntvTaskCount++;
                                    urgRes.utgeCheckFailName.add(selIntvTask.getString("interviewer.name"));
                                    urgRes.showMessages.add(ResManager.loadKDString("{0}今天已催促评价。",
                                            "IntvUrgeHelper_3", "tsc-tsirm-business", new Object[] {selIntvTask.getString("interviewer.name")}));
                                } else if (null != taskIdMapInTv && CollectionUtils.isNotEmpty(taskIdMapInTv.get(selIntvTask.getLong("id")))) { // 面试官是否已经处理评价
                                    alreadyProcess++;
                                    errorIntvTaskCount++;
                                    urgRes.utgeCheckFailName.add(selIntvTask.getString("interviewer.name"));
                                    urgRes.showMessages.add(ResManager.loadKDString("{0}已处理评价。",
                                            "IntvUrgeHelper_4", "tsc-tsirm-business", new Object[] {selIntvTask.getString("interviewer.name")}));
                                } else {
                                    intvTaskIdList.add(selIntvTask.getLong("id"));
                                    // Added once per passing interview task, so an applicant with
                                    // two urged interviewers appears twice; updateUrgeTime
                                    // receives the list as is.
                                    urgeAppfileTaskIds.add(appfileTask.getLong("id"));

                                }
                            }
                            // An applicant counts as failed, and is not listed as urged, only
                            // when every one of its interview tasks failed. An empty task list
                            // leaves the count at zero, so such an applicant is never counted here.
                            if(errorIntvTaskCount!=0&&errorIntvTaskCount==intvTaskList.size()){
                                errorAppFileTaskCount++;
                                continue;
                            }
                        }else{
                            // 是否今天催过
                            if (!checkUrgeDayCount("urgeintvevltime", intvtask)) {
                                alreadyUrge++;
                                errorAppFileTaskCount++;
                                urgRes.utgeCheckFailName.add(intvtask.getString("interviewer.name"));
                                urgRes.showMessages.add(ResManager.loadKDString("{0}今天已催促评价。",
                                        "IntvUrgeHelper_5", "tsc-tsirm-business", new Object[] {intvtask.getString("interviewer.name")}));
                                continue;
                            }
                            // 面试官是否已经处理评价
                            if (!checkEvlStatus(intvtask)) {
                                alreadyProcess++;
                                errorAppFileTaskCount++;
                                urgRes.utgeCheckFailName.add(intvtask.getString("interviewer.name"));
                                urgRes.showMessages.add(ResManager.loadKDString("{0}已处理评价。",
                                        "IntvUrgeHelper_6", "tsc-tsirm-business", new Object[] {intvtask.getString("interviewer.name")}));
                                continue;
                            }
                            // The given interview task's id is added once per applicant task that
                            // passes.
                            intvTaskIdList.add(intvtask.getLong("id"));
                            urgeAppfileTaskIds.add(appfileTask.getLong("id"));
                        }
                            //存放催促成功的人名单
                            urgRes.utgeCheckSuccessName.add(applicationName);

                    }
                } else {
                    // An applicant task that already has an evaluation status, or whose task
                    // status is not A, is reported as ended and counted under alreadyProcess.
                    alreadyProcess++;
                    errorAppFileTaskCount++;
                    urgRes.utgeCheckFailName.add(applicationName);
                    urgRes.showMessages.add(ResManager.loadKDString("催促失败，{0}面试已结束。",
                            "IntvUrgeHelper_1", "tsc-tsirm-business", new Object[] {applicationName}));
                    continue;
                }
            }
            // Compared with the number of requested ids: only when every requested applicant
            // failed is the call marked failed with a summary title. After partial failures the
            // others are still urged, and the per-name messages stay in the result.
            if(errorAppFileTaskCount==appfileTaskIds.size()){
                urgRes.setUtgeCheckRes(false);
                urgRes.setShowTitileMessage(setShowTitileMessage(notStart, alreadyUrge, alreadyProcess));
                return urgRes;
            }
            //获取需要催办的面试官信息和面试评价信息等
            List<IntvUrgeIntvevlEntity> urgeIntvevlObj = getUrgeInterviewerIds(intvTaskIdList);
            // The timing covers the mail, the system messages and both stamp updates, but not the
            // evaluation query above.
            long start = System.currentTimeMillis();
            // Mail goes first: the system-message step rewrites applicant names inside these same
            // entities, so mail sent after it would see merged names.
            sendUrgeIntvevlMaile(urgeIntvevlObj);
            sendUrgeIntvevlSysMessage(urgeIntvevlObj);
            Date date = new Date();
            // The applicant tasks and the interview tasks get the same Date; the day check in both
            // paths reads the interview task's urgeintvevltime, set by updateIntvTaskUrgeTime.
            updateUrgeTime("urgeintvevltime", urgeAppfileTaskIds, date);
            //修改面试任务上次催办面试官评价的时间
            updateIntvTaskUrgeTime(intvTaskIdList,date);
            LOG.info("IntvUrgeHelper  other operate cost  " + (System.currentTimeMillis() - start));
            return urgRes;
        }
    }

    /**
     * 检查是否处理评价
     *
     * @param intvTask
     * @return
     */
    private static boolean checkEvlStatus(DynamicObject intvTask) {
        // Counts evaluations of this interview task that are enabled, in handle status B and in
        // interview status B or C; true means none exist, so the interviewer has nothing processed
        // yet.
        List<String> intvStatusList = new ArrayList<>();
        intvStatusList.add("B");
        intvStatusList.add("C");
        QFilter filter = new QFilter("enable", "=", "1")
                .and("handlestatus", "=", "B")
                .and("interviewstatus", "in", intvStatusList)
                .and("intvtask","=",intvTask.getLong("id"));
        return 0 == BaseHelper.count(filter.toArray(), "tsirm_intvevl");
    }

    /**
     * 批量查询 是否处理评价
     * @param intvTaskIdList
     * @return
     */
    private static Map<Long,List<DynamicObject>> checkEvlStatus(List<Long> intvTaskIdList) {
        // Same filter as the single-task overload but over a list of tasks, run as one select
        // instead of one count per task.
        List<String> intvStatusList = new ArrayList<>();
        intvStatusList.add("B");
        intvStatusList.add("C");
        QFilter filter = new QFilter("enable", "=", "1")
                .and("handlestatus", "=", "B")
                .and("interviewstatus", "in", intvStatusList)
                .and("intvtask","in",intvTaskIdList);
        List<DynamicObject> intvEvlList=TsrbsHelper.selectByFilter("id,intvtask.id",filter.toArray(),"tsirm_intvevl");
        // Grouping by intvtask.id gives a map whose keys are exactly the tasks with at least one
        // matching evaluation; tasks with none are absent and read as not processed.
        return intvEvlList.stream().collect(Collectors.groupingBy(dynamicObject -> dynamicObject.getLong("intvtask.id")));
    }

    /**
     * 更新面试任务上次催办面试官的时间
     * @param intvTaskIdList
     * @param date
     */
    public static void updateIntvTaskUrgeTime(List<Long> intvTaskIdList,Date date){
        // Loads the interview task records by id, sets urgeintvevltime on each in memory, then
        // saves them all in one update call.
        List<DynamicObject> intvTaskList=BaseHelper.selectByIdList(intvTaskIdList,"tsirm_intvtasktpl");
        //设置面试任务的催办时间
        intvTaskList.forEach(intvTask->intvTask.set("urgeintvevltime",date));
        BaseHelper.update(intvTaskList.toArray(new DynamicObject[0]),"tsirm_intvtasktpl");
    }

    /**
     * 获取应聘者关联的面试任务
     * @param appFileTaskId
     * @return
     */
    public static List<DynamicObject> getIntvTaskList(long appFileTaskId){
        // Selects enabled evaluations of one applicant task and maps each to its interview task,
        // keeping only enabled tasks.
        QFilter qFilter=new QFilter("appfiletask","=",appFileTaskId).and("enable","=","1");
        List<DynamicObject> intvEvlList=TsrbsHelper.selectByFilter("intvtask.id,intvtask.enable,intvtask.urgeintvevltime,intvtask.interviewer.name",qFilter.toArray(),"tsirm_intvevl");
        // Several evaluations can point to one task, so distinct() drops repeats by DynamicObject
        // equality.
        return intvEvlList.stream().map(intvEvl->intvEvl.getDynamicObject("intvtask")).filter(intvTask->intvTask.getBoolean("enable")).distinct().collect(Collectors.toList());
    }

    /**
     * 获取应聘者关联的所面试任务
     * @param appFileTaskIds
     * @return
     */
    public static Map<Long,List<DynamicObject>> getIntvTaskList(List<Long> appFileTaskIds){
        Map<Long,List<DynamicObject>> result=new HashMap<>();
        // One query over all requested applicant tasks, enabled evaluations only, carrying the
        // applicant task id needed as the map key.
        QFilter qFilter=new QFilter("appfiletask","in",appFileTaskIds).and("enable","=","1");
        List<DynamicObject> intvEvlList=TsrbsHelper.selectByFilter("appfiletask.id,intvtask.id,intvtask.enable,intvtask.urgeintvevltime,intvtask.interviewer.name",qFilter.toArray(),"tsirm_intvevl");
        intvEvlList.forEach(intv->{
            DynamicObject intvTask=intv.getDynamicObject("intvtask");
            // Evaluations whose interview task is missing or disabled are skipped, so they never
            // reach the map.
            if(null==intvTask||!intvTask.getBoolean("enable"))
                return;
            long appFileTaskId=intv.getLong("appfiletask.id");
            // A list is created and stored only when a task is actually added, so every value in
            // the map is non-empty; contains() keeps one task from being listed twice when several
            // evaluations share it.
            List<DynamicObject> intvTaskList=result.get(appFileTaskId);
            if(CollectionUtils.isEmpty(intvTaskList))
                intvTaskList=new ArrayList<>();
            if(intvTaskList.contains(intvTask))
                return;
            intvTaskList.add(intvTask);
            result.put(appFileTaskId,intvTaskList);
        });
        return result;
    }


    /**
     * 设置面试评价提示信息
     *
     * @param notStart
     * @param alreadyUrge
     * @param alreadyProcess
     * @return
     */
    private static String setShowTitileMessage(int notStart, int alreadyUrge, int alreadyProcess) {
        // Builds one clause per non-zero counter and joins them with commas. For example, notStart
        // 2, alreadyUrge 0 and alreadyProcess 1 give two clauses, and all zeros give an empty
        // string. In the batch path the last two counters count interview tasks rather than
        // applicants.
        List<String> messageList = new ArrayList<String>();
        if (0 != notStart)
            messageList.add(ResManager.loadKDString("{0}人的面试尚未开始", "IntvUrgeHelper_7", "tsc-tsirm-business",
                    new Object[] {String.valueOf(notStart)}));
        if (0 != alreadyUrge)
            messageList.add(ResManager.loadKDString("{0}人今天已催促过面试官评价", "IntvUrgeHelper_8", "tsc-tsirm-business",
                    new Object[] {String.valueOf(alreadyUrge)}));
        if (0 != alreadyProcess)
            messageList.add(ResManager.loadKDString("{0}人面试官已处理评价", "IntvUrgeHelper_9", "tsc-tsirm-business",
                    new Object[] {String.valueOf(alreadyProcess)}));
        return Joiner.on(",").join(messageList);
    }

    /**
     * 发送催促面试评价邮件
     *
     * @param intvUrgeIntvevls
     */
    public static void sendUrgeIntvevlMaile(List<IntvUrgeIntvevlEntity> intvUrgeIntvevls) {
        IntvMailUrgedHelper.getInstance().processInterviewEval(intvUrgeIntvevls);
    }

    /**
     * 发送催办面试官评价系统消息
     * @param intvUrgeIntvevls
     */
    public static void sendUrgeIntvevlSysMessage(List<IntvUrgeIntvevlEntity> intvUrgeIntvevls) {
        // One tag for all messages; convertMessageObj folds the entities so an interviewer with
        // several pending applicants gets a single message naming them all.
        String tag = ResManager.loadKDString("面试评价催促", "IntvAnswerEdit_4", "tsc-tsrbs-formplugin", new Object[0]);
        List<IntvUrgeIntvevlEntity> convertMessageObjs = convertMessageObj(intvUrgeIntvevls);
        for (IntvUrgeIntvevlEntity intvUrgeIntvevl : convertMessageObjs) {
            String content = ResManager.loadKDString("您的{0}面试尚未评价，请关注任务列表，及时处理", "IntvUrgeHelper_10",
                    "tsc-tsrbs-formplugin", new Object[] {intvUrgeIntvevl.getAppfileName()});
            // Each send has a one-element recipient list holding the interviewer id.
            IntvMailCommonHelper.getInstance().sendMessage(Lists.newArrayList(intvUrgeIntvevl.getInterViewerId()), tag, content);
        }
    }

    public static List<IntvUrgeIntvevlEntity> convertMessageObj(List<IntvUrgeIntvevlEntity> intvUrgeIntvevls) {
        // Example: entities (interviewer 7, A), (9, B) and (7, C) become [(7, "A,C"), (9, B)]. The
        // first entity of each interviewer is kept by reference and its name is rewritten, so the
        // caller's list changes too.
        List<IntvUrgeIntvevlEntity> convertMessageObjs = new ArrayList<IntvUrgeIntvevlEntity>(10);
        for (IntvUrgeIntvevlEntity intvUrgeIntvevl : intvUrgeIntvevls) {
            boolean haveOrNot;
            Long interViewerId = intvUrgeIntvevl.getInterViewerId();
            haveOrNot = checkConvertMessageObjHaveOrNot(interViewerId, convertMessageObjs);
            convertMessageObjs = convertMessageObjs(haveOrNot, intvUrgeIntvevl, convertMessageObjs);
        }
        return convertMessageObjs;
    }

    public static boolean checkConvertMessageObjHaveOrNot(Long interViewerId,
                                                          List<IntvUrgeIntvevlEntity> convertMessageObjs) {
        // Linear scan comparing Long ids with equals, so ids match by value; it stops at the first
        // match.
        boolean res = false;
        for (IntvUrgeIntvevlEntity convertMessageObj : convertMessageObjs) {
            if (convertMessageObj.getInterViewerId().equals(interViewerId)) {
                res = true;
                break;
            }
        }
        return res;
    }

    public static List<IntvUrgeIntvevlEntity> convertMessageObjs(boolean haveOrNot, IntvUrgeIntvevlEntity intvUrgeIntvevl,
                                                                 List<IntvUrgeIntvevlEntity> convertMessageObjs) {
        // An entity is added only when its interviewer is absent, so at most one entry matches and
        // gets the new applicant name appended after a comma.
        if (haveOrNot) {
            for (IntvUrgeIntvevlEntity convertMessageObj : convertMessageObjs) {
                if (convertMessageObj.getInterViewerId().equals(intvUrgeIntvevl.getInterViewerId())) {
                    String appfileName = convertMessageObj.getAppfileName() + "," + intvUrgeIntvevl.getAppfileName();
                    convertMessageObj.setAppfileName(appfileName);
                }
            }
        } else {
            convertMessageObjs.add(intvUrgeIntvevl);
        }
        return convertMessageObjs;
    }

    /**
     * 催办面试评价获取面试官
     *
     * @param appfileTask
     * @return
     */
    public static List<IntvUrgeIntvevlEntity> getUrgeInterviewerIds(DynamicObject appfileTask, DynamicObject intvTask) {
        // The applicant task must have application, intvgroup and argintv loaded; each is
        // dereferenced without a null check.
        List<IntvUrgeIntvevlEntity> intvUrgeIntvevls = new ArrayList<IntvUrgeIntvevlEntity>();
        DynamicObject application = appfileTask.getDynamicObject("application");
        Long applicationId = application.getLong("id");
        DynamicObject group = appfileTask.getDynamicObject("intvgroup");
        Long groupId = group.getLong("id");
        DynamicObject argIntv = appfileTask.getDynamicObject("argintv");
        Long argIntvId = argIntv.getLong("id");

        QFilter enableFilter = new QFilter("enable", QCP.equals,"1");
        // Selects pending evaluations (handle status A) of this applicant in this group; when
        // intvTask is given, a condition on that task is also added to the filter.
        QFilter filters = new QFilter("intvgroup", QCP.equals, groupId).and("application", QCP.equals, applicationId).and(enableFilter)
                .and("handlestatus", QCP.equals, "A");
        if (Objects.nonNull(intvTask)) {
            filters.and("intvtask", QCP.equals, intvTask.getLong("id"));
        }
        String fields = String.join(",", "application", "interviewstatus", "handlestatus", "interviewer");
        // Sorted by evaluation time ascending, one entity per evaluation, all sharing the
        // applicant, group and arrangement ids taken from the applicant task.
        DynamicObject[] intvevlInfos = IntvEvlHelper.getInstance().queryIntvEvl(fields, filters, "interviewevaluationtime ASC");
        if (intvevlInfos.length > 0) {
            for (int i = 0; i < intvevlInfos.length; i++) {
                IntvUrgeIntvevlEntity intvUrgeIntvevl = new IntvUrgeIntvevlEntity();
                intvUrgeIntvevl.setAppfileTaskId(appfileTask.getLong("id"));
                intvUrgeIntvevl.setAppfileId(applicationId);
                intvUrgeIntvevl.setAppfileName(application.getString("name"));
                intvUrgeIntvevl.setInterViewerId(intvevlInfos[i].getDynamicObject("interviewer").getLong("id"));
                intvUrgeIntvevl.setIntvevlId(intvevlInfos[i].getLong("id"));
                intvUrgeIntvevl.setArgIntvId(argIntvId);
                intvUrgeIntvevl.setGroupId(groupId);
                intvUrgeIntvevls.add(intvUrgeIntvevl);
            }
        }
        return intvUrgeIntvevls;
    }

    /**
     * 获取时间小组有效的面试官面试评价信息
     * @param intvTaskIdList
     * @return
     */
    public static List<IntvUrgeIntvevlEntity> getUrgeInterviewerIds(List<Long> intvTaskIdList) {
        List<IntvUrgeIntvevlEntity> intvUrgeIntvevls = new ArrayList<>();
        // Unlike the per-applicant overload, this one reads the applicant, group and arrangement
        // ids from each evaluation, so interview tasks of many applicants are handled in one
        // query.
        QFilter filter = new QFilter("enable", QCP.equals,"1").and("handlestatus", QCP.equals, "A").and("intvtask","in",intvTaskIdList);
        String fields = "appfiletask.id,application.id,application.name,interviewer.id,id,argintv.id,intvgroup.id";
        List<DynamicObject> intvEvlList = BaseHelper.selectByFilter(fields, filter.toArray(), "tsirm_intvevl");
        if(org.apache.commons.collections4.CollectionUtils.isNotEmpty(intvEvlList)){
            intvEvlList.forEach(intvEvl->{
                IntvUrgeIntvevlEntity intvUrgeIntvevl = new IntvUrgeIntvevlEntity();
                intvUrgeIntvevl.setAppfileTaskId(intvEvl.getLong("appfiletask.id"));
                intvUrgeIntvevl.setAppfileId(intvEvl.getLong("application.id"));
                intvUrgeIntvevl.setAppfileName(intvEvl.getString("application.name"));
                intvUrgeIntvevl.setInterViewerId(intvEvl.getDynamicObject("interviewer").getLong("id"));
                intvUrgeIntvevl.setIntvevlId(intvEvl.getLong("id"));
                intvUrgeIntvevl.setArgIntvId(intvEvl.getLong("argintv.id"));
                intvUrgeIntvevl.setGroupId(intvEvl.getLong("intvgroup.id"));
                intvUrgeIntvevls.add(intvUrgeIntvevl);
            });
        }
        return intvUrgeIntvevls;
    }

    /**
     * 催促应聘者答复
     *
     * @param appfileTaskIds
     * @return
     */
    public static IntvUrgeResultEntity urgeAppAnswer(List<Long> appfileTaskIds) {
        List<IntvUrgeAppAnswerEntity> intvUrgeAppAnswers = new ArrayList<IntvUrgeAppAnswerEntity>();
        List<Long> urgeAppfileTaskIds = new ArrayList<Long>();
        // 是否超过100条
        IntvUrgeResultEntity urgRes = checkUrgeNum(appfileTaskIds, 100);
        if (!urgRes.isUtgeCheckRes())
            return urgRes;
        // 查询application
        DynamicObject[] appfileTasks = IntvAppfileTaskHelper.getInstance().getAppfileTasks(appfileTaskIds);
        // 查询申请人职位
        DynamicObject[] appfilePositions = getAppfilePostions(appfileTasks);
        List<OprecordMessageModel> modelList = Lists.newArrayListWithExpectedSize(16);
        int endIntv = 0;
        int alreadyApply = 0;
        int notProcessing = 0;
        int alreadyUrge = 0;
        // The checks run in a fixed order and the first failure decides the reason, so each
        // applicant task is counted under one counter or succeeds.
        for (int i = 0; i < appfileTasks.length; i++) {
            DynamicObject appfileTask = appfileTasks[i];
            DynamicObject application = appfileTask.getDynamicObject("application");
            String applicationName = application.getString("name");
            // 面试是否已结束
            if (!checkIntvTimeEqNow(appfileTask)) {
                endIntv++;
                urgRes.utgeCheckFailName.add(applicationName);
                urgRes.showMessages.add(ResManager.loadKDString("{0}的面试已结束，不可催促。",
                        "IntvUrgeHelper_11", "tsc-tsirm-business", new Object[] {applicationName}));
            } else if (!checkAppAnswerState(appfileTask)) {// 是否已经答复
                alreadyApply++;
                urgRes.utgeCheckFailName.add(applicationName);
                urgRes.showMessages.add(ResManager.loadKDString("{0}已答复。",
                        "IntvUrgeHelper_12", "tsc-tsirm-business", new Object[] {applicationName}));
            } else if (!checkAppTaskState(appfileTask)) {// 面试必须在进行中,不是进行中视为"未处理"
                notProcessing++;
                urgRes.utgeCheckFailName.add(applicationName);
                urgRes.showMessages.add(ResManager.loadKDString("{0}面试进度不在进行中。",
                        "IntvUrgeHelper_13", "tsc-tsirm-business", new Object[] {applicationName}));
            } else if (!checkUrgeDayCount("urgeanswertime", appfileTask)) {// 是否今天催过
                alreadyUrge++;
                urgRes.utgeCheckFailName.add(applicationName);
                urgRes.showMessages.add(ResManager.loadKDString("{0}今天已催促答复。",
                        "IntvUrgeHelper_14", "tsc-tsirm-business", new Object[] {applicationName}));
            } else {
                urgRes.utgeCheckSuccessName.add(applicationName);
                // 获取催促应聘者答复对象
                intvUrgeAppAnswers.add(getIntvUrgeAppAnswerObj(appfileTask, appfilePositions));
                urgeAppfileTaskIds.add(appfileTask.getLong("id"));
                //收集操作记录数据模型，记录日志
                modelList.add(IntvOpRecordService.getInstance().getHastenReplyOM(application, appfileTask.getDynamicObject("argintv").getString("interviewtitle")));
            }

        }
        // Exactly one name is added per failed applicant, so a list as long as the requested ids
        // means none succeeded; partial failures go on to send.
        if(urgRes.utgeCheckFailName.size()==appfileTaskIds.size()){
            urgRes.setUtgeCheckRes(false);
            //根据不同的错误状态生成不同的错误提示信息
            urgRes.setShowTitileMessage(setShowTitileMessage(endIntv, alreadyApply, notProcessing, alreadyUrge));
            return urgRes;
        }
        sendUrgeAppAnswerMaile(intvUrgeAppAnswers);
        Date date = new Date();
        updateUrgeTime("urgeanswertime", urgeAppfileTaskIds, date);
        //发送操作记录数据
        IntvORBasicService.getInstance().sendStdRsmOpRecord(modelList);
        return urgRes;
    }


    /**
     * 显示错误提示信息
     * @param endIntv
     * @param alreadyApply
     * @param notProcessing
     * @param alreadyUrge
     * @return
     */
    private static String setShowTitileMessage(int endIntv, int alreadyApply, int notProcessing, int alreadyUrge) {
        // Same joining as the evaluation variant, but with four counters; e.g. endIntv 1 and
        // alreadyUrge 3 give two clauses separated by a comma.
        List<String> messageList = new ArrayList<>();
        if (0 != endIntv)
            messageList.add(ResManager.loadKDString("{0}人面试已结束", "IntvUrgeHelper_15", "tsc-tsirm-business",
                    new Object[] {String.valueOf(endIntv)}));
        if (0 != alreadyApply)
            messageList.add(ResManager.loadKDString("{0}人已答复", "IntvUrgeHelper_16", "tsc-tsirm-business",
                    new Object[] {String.valueOf(alreadyApply)}));
        if (0 != notProcessing)
            messageList.add(ResManager.loadKDString("{0}人面试进度不在进行中", "IntvUrgeHelper_17",
                    "tsc-tsirm-business", new Object[] {String.valueOf(notProcessing)}));
        if (0 != alreadyUrge)
            messageList.add(ResManager.loadKDString("{0}人今天已催促答复", "IntvUrgeHelper_18",
                    "tsc-tsirm-business", new Object[] {String.valueOf(alreadyUrge)}));
        return Joiner.on(",").join(messageList);
    }

    /**
     * 获取应聘者职位相应的招聘单位信息
     *
     * @param appfileTasks
     * @return
     */
    public static DynamicObject[] getAppfilePostions(DynamicObject[] appfileTasks) {
        // Each applicant task must have an application with a position; ids are collected in task
        // order, duplicates included, and loaded in one call.
        List<Long> positionIds = new ArrayList<Long>(appfileTasks.length);
        for (int i = 0; i < appfileTasks.length; i++) {
            Long positionId = appfileTasks[i].getDynamicObject("application").getDynamicObject("position").getLong("id");
            positionIds.add(positionId);
        }
        return IntvAppfileTaskHelper.getInstance().getPositions(positionIds);
    }

    /**
     * 发送催促应聘者答复邮件
     *
     * @param intvUrgeAppAnswers
     */
    public static void sendUrgeAppAnswerMaile(List<IntvUrgeAppAnswerEntity> intvUrgeAppAnswers) {
        IntvMailUrgedHelper.getInstance().processCandidateReply(intvUrgeAppAnswers);
    }

    /**
     * 更新催办时间
     *
     * @param upField
     * @param urgeAppfileTaskIds
     * @param date
     */
    public static void updateUrgeTime(String upField, List<Long> urgeAppfileTaskIds, Date date) {
        // Reloads the tasks by id rather than reusing the checked objects, sets the given field to
        // the date on each, then saves them together.
        DynamicObject[] appfileTasks = IntvAppfileTaskHelper.getInstance().getAppfileTasks(urgeAppfileTaskIds);
        for (int i = 0; i < appfileTasks.length; i++) {
            appfileTasks[i].set(upField, date);
        }
        IntvAppfileTaskHelper.getInstance().updateTasks(appfileTasks);
    }

    /**
     * 获取催促应聘者答复对象
     *
     * @param appfileTask
     * @param appfilePositions
     * @return
     */
    public static IntvUrgeAppAnswerEntity getIntvUrgeAppAnswerObj(DynamicObject appfileTask,
                                                                  DynamicObject[] appfilePositions) {
        IntvUrgeAppAnswerEntity intvUrgeAppAnswer = new IntvUrgeAppAnswerEntity();
        DynamicObject application = appfileTask.getDynamicObject("application");
        DynamicObject group = appfileTask.getDynamicObject("intvgroup");
        DynamicObject argIntv = appfileTask.getDynamicObject("argintv");
        DynamicObject appPosition = null;
        // Defaults stay in the entity when a related object is missing: 0 for ids and the method,
        // empty strings for text.
        Long intvMethod = 0L;
        Long interviewArrangerId = 0L;
        String interviewArrangerName = "";
        String interviewArrangerContact = "";
        String interViewLocation = "";
        Long applicationId = 0L;
        String applicationName = "";
        String positionName = "";
        String intvTime = "";
        String applicationPhone = "";
        String applicationEmail = "";
        String companyName = "";
        DynamicObject argintvDb =null;
        if (null != argIntv) {
            // The full arrangement record is loaded for its round entries, read further down; the
            // arranger must be set, and its contact is the phone value from the user info.
            argintvDb = ArgIntvHelper.getInstance().getIntvDataEntiry(argIntv.getLong("id"));
            interviewArrangerId = argIntv.getDynamicObject("interviewarranger").getLong("id");
            interviewArrangerName = argIntv.getDynamicObject("interviewarranger").getString("name");
            interviewArrangerContact = UserServiceHelper.getUserInfoByID(interviewArrangerId).get("phone").toString();
        }
        if (group != null) {
            // Date and start time are formatted separately and joined by a space, the time in
            // HH:mm.
            intvTime = HRInteDateTimeUtil.formatDate("tsirm_intvgroup","intvdate",group.getDate("intvdate") )
                    + " " + IntvDateUtil.formatTime(group.getLong("intvstarttime"),"HH:mm");

            DynamicObject addressDetail = group.getDynamicObject("addressdetail");
            if (!Objects.isNull(addressDetail)) {
                // If the loaded address lacks any of country, city or detailaddr, the full address
                // is loaded by id so the name lookups below can read them.
                if (!addressDetail.containsProperty("country") || !addressDetail.containsProperty("city") || !addressDetail.containsProperty("detailaddr")) {
                    addressDetail = HbssAddressDetailDataHelper.getInstance().loadSingle(addressDetail.getLong("id"));
                }
                String country = addressDetail.getString("country.name");
                String city = addressDetail.getString("city.name");
                String detailaddr = addressDetail.getString("detailaddr.name");
                String room = group.getString("interviewroom");
                // Each part goes through IntvVariableInfoHelper.handel and the results are
                // concatenated, with the room last.
                interViewLocation = IntvVariableInfoHelper.handel(country) + IntvVariableInfoHelper.handel(city) + IntvVariableInfoHelper.handel(detailaddr)
                        + IntvVariableInfoHelper.handel(room);
            }

            if (null != argintvDb) {
                // Only the first round entry is read, so the arrangement must have at least one.
                intvMethod = argintvDb.getDynamicObjectCollection("tsirm_intvroundentry").get(0)
                        .getDynamicObject("interviewmethod").getLong("id");
                // 若是面试方式视频面试,则面试地点就为候选人视频面试地址
                DynamicObject interviewMethod = argintvDb.getDynamicObjectCollection("tsirm_intvroundentry").get(0).getDynamicObject("interviewmethod");
                long id = interviewMethod.getLong("id");
                // When the method id equals KEY_1040 the candidate video address replaces any
                // physical location built above.
                if (TSIRMPreDataEnum.KEY_1040.getId().equals(id)) {
                    interViewLocation = group.getString("candatevedioaddress");
                }
            }
        }
        if (application != null) {
            applicationId = application.getLong("id");
            applicationName = application.getString("name");
            appPosition = application.getDynamicObject("position");
            applicationPhone = application.getString("phone");
            applicationEmail = application.getString("email");
        }
        // 获取面试公司名称
        if (appPosition != null) {

            positionName = appPosition.getString("name");
            // The company name comes from the admin org of the matching position among those
            // loaded for the batch.
            companyName = getCompanyName(appPosition.getLong("id"), appfilePositions);
        }
        // The applicant task id is passed as a string here, unlike the Long ids of the other
        // setters.
        intvUrgeAppAnswer.setAppfileTaskId(appfileTask.getString("id"));
        intvUrgeAppAnswer.setAppfileId(applicationId);
        intvUrgeAppAnswer.setAppfileName(applicationName);
        intvUrgeAppAnswer.setAppfilePhone(applicationPhone);
        intvUrgeAppAnswer.setAppfileEmail(applicationEmail);
        intvUrgeAppAnswer.setCompanyName(companyName);
        intvUrgeAppAnswer.setPositionName(positionName);
        intvUrgeAppAnswer.setIntvTime(intvTime);
        intvUrgeAppAnswer.setIntvMethod(intvMethod);
        intvUrgeAppAnswer.setIntvLocation(interViewLocation);
        intvUrgeAppAnswer.setInterviewArrangerId(interviewArrangerId);
        intvUrgeAppAnswer.setInterviewArrangerName(interviewArrangerName);
        intvUrgeAppAnswer.setInterviewArrangerContact(interviewArrangerContact);

        return intvUrgeAppAnswer;
    }

    /**
     * 获取面试公司名称
     *
     * @param positionId
     * @param appfilePosition
     * @return
     */
    public static String getCompanyName(Long positionId, DynamicObject[] appfilePosition) {
        // Scans every loaded position; if several match, the last one with an admin org wins, and
        // no match or no admin org leaves the empty string.
        String companyName = "";
        for (int i = 0; i < appfilePosition.length; i++) {
            if (appfilePosition[i].getLong("id") == positionId) {
                if (appfilePosition[i].getDynamicObject("adminorg")!=null) {
                    Long adminOrgId = appfilePosition[i].getDynamicObject("adminorg").getLong("id");
                    companyName = IntvMailCommonHelper.getCompanyName(adminOrgId);
                }
            }
        }
        return companyName;
    }

    /**
     * 检查今天是否已经催办
     *
     * @param checkField
     * @param appfileTask
     * @return
     */
    public static boolean checkUrgeDayCount(String checkField, DynamicObject appfileTask) {
        boolean res = false;
        // A null time means this field was never stamped, so urging is allowed.
        Date urgeAnswerTime =appfileTask.getDate(checkField);
        if(urgeAnswerTime==null){
            return true;
        }
        // Both times are formatted with the same field format and compared as strings, true only
        // when they differ. A stamp from yesterday differs from today and allows the urge; one
        // from earlier today matches and refuses it.
        String urgeAnswerTimes = HRInteDateTimeUtil.formatDate("tsirm_intvgroup", "intvdate", urgeAnswerTime);
        String dateNow = HRInteDateTimeUtil.formatDate("tsirm_intvgroup", "intvdate", new Date());
        if (!dateNow.equals(urgeAnswerTimes)) {
            res = true;
        }
        return res;
    }


    /**
     * 检查面试开始时间是否不早于当前时间
     *
     * @param appfileTask
     * @return
     */
    public static boolean checkIntvTimeEqNow(DynamicObject appfileTask) {
        boolean res = false;
        // True only when a group exists and IntvDateUtil reports the start (intvdate plus
        // intvstarttime) as not before now; a missing group gives false.
        DynamicObject group = appfileTask.getDynamicObject("intvgroup");
        if (group != null) {
            Date intvStartTime = group.getDate("intvdate");
            Long intvStartTimeLong = group.getLong("intvstarttime");
            boolean checktime = IntvDateUtil.intvTimeIsBeforeNow(intvStartTime, intvStartTimeLong);
            if (checktime) {
                res = false;
            } else
                res = true;
        }
        return res;
    }

    /**
     * 是否已经答复
     *
     * @param appfileTask
     * @return
     */
    public static boolean checkAppAnswerState(DynamicObject appfileTask) {
        boolean res = false;
        // True only for the value A; null or any other value gives false.
        if ("A".equals(appfileTask.getString("applicationanswer")))
            res = true;
        return res;
    }

    /**
     * 面试状态必须进行中
     *
     * @param appfileTask
     * @return
     */
    public static boolean checkAppTaskState(DynamicObject appfileTask) {
        boolean res = false;
        // True only when taskstatus is A; null or any other value gives false.
        if ("A".equals(appfileTask.getString("taskstatus")))
            res = true;
        return res;
    }

    /**
     * 判断是否超过指定条数
     *
     * @param appfiletaskIds
     * @param count
     */
    public static IntvUrgeResultEntity checkUrgeNum(List<Long> appfiletaskIds, int count) {
        // Only the upper bound is checked, so an empty list passes. Both callers here pass 100,
        // the figure named in the message.
        IntvUrgeResultEntity urgRes = new IntvUrgeResultEntity();
        if (appfiletaskIds.size() > count) {
            urgRes.setUtgeCheckRes(false);
            urgRes.showMessages.add(ResManager.loadKDString("条数不能大于100", "IntvUrgeHelper_19", "tsc-tsirm-business", new Object[0]));
        }
        return urgRes;
    }
}
