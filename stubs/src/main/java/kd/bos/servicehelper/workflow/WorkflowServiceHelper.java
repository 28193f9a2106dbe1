// Stand-in for the platform's workflow service (see README, "Stand-ins").
package kd.bos.servicehelper.workflow;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class WorkflowServiceHelper {

    private static final HRBaseServiceHelper PROCESS_DEF_HELPER = new HRBaseServiceHelper("wf_processdef");

    private static final HRBaseServiceHelper PROCESS_INST_HELPER = new HRBaseServiceHelper("wf_processinst");

    /** Whether a workflow is set up for bills of the entity: a row of "wf_processdef" (entitynumber). */
    public static boolean hasWorkflow(String entityNumber) {
        return PROCESS_DEF_HELPER.isExists(new QFilter("entitynumber", "=", entityNumber).toArray());
    }

    /**
     * Starts the workflow of the bill: records a "wf_processinst" row (entitynumber, businesskey = bill id,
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
}
