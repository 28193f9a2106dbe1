// Stand-in for the sibling app's free-flow service. Starting a flow records a row of "wf_hiprocinst"
// and one "wf_hitaskinst" row per node (id = the node id, status "running"); completing a task
// marks its row "completed" through WorkflowServiceHelper.
package kd.tsc.tsrbs.business.domain.workflow.service;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.engine.dynprocess.freeflow.WFAuditTask;
import kd.bos.workflow.engine.dynprocess.freeflow.WFParticipantEntity;
import kd.bos.workflow.engine.dynprocess.freeflow.WFProcess;
import kd.bos.workflow.engine.dynprocess.freeflow.WFUserTask;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbs.business.domain.workflow.entity.WFAuditInfo;
import kd.tsc.tsrbs.business.domain.workflow.entity.WFProcessInfo;
import kd.tsc.tsrbs.business.domain.workflow.entity.WFUserInfo;

public class FreeFlowImpl implements FreeFlowInterface {

    public static final FreeFlowInterface freeFlowImpl = new FreeFlowImpl();

    private static final HRBaseServiceHelper PROCESS_HELPER = new HRBaseServiceHelper("wf_hiprocinst");

    private static final HRBaseServiceHelper TASK_HELPER = new HRBaseServiceHelper("wf_hitaskinst");

    @Override
    public WFProcess initProcess(WFProcessInfo processInfo) {
        return new WFProcess(processInfo.getEntraBill(), processInfo.getEntraBillId(), processInfo.getEntraBillName());
    }

    @Override
    public WFUserTask initWFUserTask(WFProcess process, WFUserInfo userInfo) {
        return new WFUserTask(String.valueOf(ID.genLongId()));
    }

    @Override
    public WFAuditTask initWFAuditTask(WFProcess process, WFAuditInfo auditInfo) {
        WFAuditTask task = new WFAuditTask(String.valueOf(ID.genLongId()));
        task.setParticipants(auditInfo.getParticipant());
        task.setFormKey(auditInfo.getFormKey());
        task.setMobileFormKey(auditInfo.getMobilFormKey());
        task.setExtProps(auditInfo.getExtProps());
        task.setDecisionOptions(auditInfo.getDecisionOptions());
        return task;
    }

    @Override
    public void startFreeFlow(String entityNumber, String businessKey, WFProcess process, String operation, Map<String, Object> variables) {
        DynamicObject processRow = PROCESS_HELPER.generateEmptyDynamicObject();
        processRow.set("entitynumber", entityNumber);
        processRow.set("businesskey", businessKey);
        processRow.set("billno", process.getEntraBill());
        processRow.set("name", process.getEntraBillName());
        processRow.set("operation", operation);
        processRow.set("variables", JSON.toJSONString(variables));
        processRow.set("starterid", RequestContext.get().getUserId());
        processRow.set("starttime", new Date());
        PROCESS_HELPER.saveOne(processRow);
        for (WFUserTask node = process.getNextNode(); node != null; node = node.getNextNode()) {
            DynamicObject taskRow = TASK_HELPER.generateEmptyDynamicObject();
            taskRow.set("id", Long.valueOf(node.getId()));
            taskRow.set("processid", processRow.getPkValue());
            taskRow.set("businesskey", businessKey);
            taskRow.set("entitynumber", entityNumber);
            taskRow.set("name", process.getEntraBillName());
            taskRow.set("extprops", JSON.toJSONString(node.getExtProps()));
            taskRow.set("status", "running");
            taskRow.set("starttime", new Date());
            taskRow.set("tasktype", node instanceof WFAuditTask ? "audittask" : "usertask");
            if (node instanceof WFAuditTask) {
                WFAuditTask auditTask = (WFAuditTask) node;
                taskRow.set("participants", auditTask.getParticipants() == null ? null : auditTask.getParticipants().stream()
                        .map(WFParticipantEntity::getValue).collect(Collectors.joining(",")));
                taskRow.set("formkey", auditTask.getFormKey());
                taskRow.set("mobileformkey", auditTask.getMobileFormKey());
                taskRow.set("decisionoptions", JSON.toJSONString(auditTask.getDecisionOptions()));
            }
            TASK_HELPER.saveOne(taskRow);
        }
    }

    /**
     * Completes the running task of the node for the business key; with checkUser the user must be
     * one of its participants. No such task, or a user not allowed, throws.
     */
    @Override
    public void completeTask(String businessKey, String nodeId, Long userId, String decision, String auditMessage, boolean checkUser) {
        QFilter filter = new QFilter("id", "=", nodeId).and("businesskey", "=", businessKey).and("status", "=", "running");
        DynamicObject task = TASK_HELPER.queryOne("id,participants", filter.toArray());
        if (task == null) {
            throw new IllegalStateException("no running task " + nodeId + " for business key " + businessKey);
        }
        String participants = task.getString("participants");
        if (checkUser && participants != null && !("," + participants + ",").contains("," + userId + ",")) {
            throw new IllegalStateException("user " + userId + " is not a participant of task " + nodeId);
        }
        Map<String, Object> variables = new HashMap<>(4);
        variables.put("auditNumber", decision);
        variables.put("auditMessage", auditMessage);
        Map<Long, Map<String, Object>> taskVariables = new HashMap<>(2);
        taskVariables.put(task.getLong("id"), variables);
        WorkflowServiceHelper.batchCompleteCompositeTasks(taskVariables);
    }
}
