// Stand-in for the sibling app's free-flow service: builds a chain of nodes, starts it, completes tasks.
package kd.tsc.tsrbs.business.domain.workflow.service;

import java.util.Map;

import kd.bos.workflow.engine.dynprocess.freeflow.WFAuditTask;
import kd.bos.workflow.engine.dynprocess.freeflow.WFProcess;
import kd.bos.workflow.engine.dynprocess.freeflow.WFUserTask;
import kd.tsc.tsrbs.business.domain.workflow.entity.WFAuditInfo;
import kd.tsc.tsrbs.business.domain.workflow.entity.WFProcessInfo;
import kd.tsc.tsrbs.business.domain.workflow.entity.WFUserInfo;

public interface FreeFlowInterface {

    WFProcess initProcess(WFProcessInfo processInfo);

    WFUserTask initWFUserTask(WFProcess process, WFUserInfo userInfo);

    WFAuditTask initWFAuditTask(WFProcess process, WFAuditInfo auditInfo);

    void startFreeFlow(String entityNumber, String businessKey, WFProcess process, String operation, Map<String, Object> variables);

    void completeTask(String businessKey, String nodeId, Long userId, String decision, String auditMessage, boolean checkUser);
}
