// Stand-in for the platform's workflow service (see README, "Stand-ins").
package kd.bos.servicehelper.workflow;

import java.util.Date;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class WorkflowServiceHelper {

    private static final HRBaseServiceHelper PROCESS_DEF_HELPER = new HRBaseServiceHelper("wf_processdef");

    private static final HRBaseServiceHelper PROCESS_INST_HELPER = new HRBaseServiceHelper("wf_hiprocinst");

    /** Whether a workflow is set up for bills of the entity: a row of "wf_processdef" (entitynumber). */
    public static boolean hasWorkflow(String entityNumber) {
        return PROCESS_DEF_HELPER.isExists(new QFilter("entitynumber", "=", entityNumber).toArray());
    }

    /**
     * Starts the workflow of the bill: records a "wf_hiprocinst" row (entitynumber, businesskey = bill id,
     * billno, starter = current user, starttime) and returns its id.
     */
    public static Long startProcess(DynamicObject bill) {
        String entityNumber = bill.getDynamicObjectType().getName();
        if (!hasWorkflow(entityNumber)) {
            throw new IllegalStateException("No workflow for " + entityNumber);
        }
        DynamicObject process = PROCESS_INST_HELPER.generateEmptyDynamicObject();
        process.set("entitynumber", entityNumber);
        process.set("businesskey", bill.getPkValue());
        process.set("billno", bill.getString("billno"));
        String userId = RequestContext.get().getUserId();
        process.set("starter", userId == null ? null : Long.valueOf(userId));
        process.set("starttime", new Date());
        PROCESS_INST_HELPER.saveOne(process);
        return (Long) process.getPkValue();
    }

    private static final HRBaseServiceHelper TASK_HELPER = new HRBaseServiceHelper("wf_hitaskinst");

    /**
     * Completes each "wf_hitaskinst" task by its id with its variables (auditNumber, auditMessage,
     * auditType) as the current user. An unknown or already completed task throws before any is
     * completed.
     */
    public static void batchCompleteCompositeTasks(Map<Long, Map<String, Object>> taskVariables) {
        DynamicObject[] tasks = TASK_HELPER.loadDynamicObjectArray(taskVariables.keySet().toArray());
        for (DynamicObject task : tasks) {
            if (!"running".equals(task.getString("status"))) {
                throw new IllegalStateException("task " + task.getPkValue() + " is already completed");
            }
        }
        if (tasks.length != taskVariables.size()) {
            throw new IllegalStateException("unknown task among " + taskVariables.keySet());
        }
        for (DynamicObject task : tasks) {
            Map<String, Object> variables = taskVariables.get(task.getLong("id"));
            task.set("status", "completed");
            task.set("decision", variables.get("auditNumber"));
            task.set("auditmessage", variables.get("auditMessage"));
            task.set("audittype", variables.get("auditType"));
            task.set("completeuserid", RequestContext.get().getUserId());
            task.set("endtime", new Date());
            TASK_HELPER.saveOne(task);
        }
    }
}
