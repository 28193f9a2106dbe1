// Stand-in for the platform's workflow service (see README, "Stand-ins").
package kd.bos.servicehelper.workflow;

import java.util.Date;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class WorkflowServiceHelper {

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
