/*
 * Loads applicant tasks (tsirm_appfiletask) and positions (tsirm_position) for lists of ids and
 * writes changed tasks back. All calls go through one instance, created when the class loads.
 */
package kd.tsc.tsirm.business.domain.intv.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 应聘者面试任务：an applicant's task in an interview arrangement.
 */
public class IntvAppfileTaskHelper {

    private static final HRBaseServiceHelper APPFILE_TASK_HELPER = new HRBaseServiceHelper("tsirm_appfiletask");

    private static final HRBaseServiceHelper POSITION_HELPER = new HRBaseServiceHelper("tsirm_position");

    private static final IntvAppfileTaskHelper INTV_APPFILE_TASK_HELPER = new IntvAppfileTaskHelper();

    private IntvAppfileTaskHelper() {
    }

    public static IntvAppfileTaskHelper getInstance() {
        return INTV_APPFILE_TASK_HELPER;
    }

    /**
     * Only the listed properties are read, so a task from here carries just those fields.
     */
    public DynamicObject[] getAppfileTasks(String properties, List<Long> appfileTaskIds) {
        return APPFILE_TASK_HELPER.query(properties, new QFilter("id", "in", appfileTaskIds).toArray());
    }

    /**
     * The tasks in the order of the ids, one per id.
     */
    public DynamicObject[] getAppfileTasks(List<Long> appfileTaskIds) {
        // The id list is turned into an array of keys for the batch load.
        return APPFILE_TASK_HELPER.loadDynamicObjectArray(appfileTaskIds.toArray());
    }

    public DynamicObject[] getPositions(List<Long> positionIds) {
        // Only id, name and adminorg of each position are read.
        return POSITION_HELPER.query("id,name,adminorg", new QFilter("id", "in", positionIds).toArray());
    }

    public void updateTasks(DynamicObject[] appfileTasks) {
        // Writes the tasks' current values to their stored rows.
        APPFILE_TASK_HELPER.update(appfileTasks);
    }
}
