// Stand-in for the platform's workflow service (see README, "Stand-ins").
package kd.bos.servicehelper.workflow;

public class WorkflowServiceHelper {
}
