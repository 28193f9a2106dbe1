/*
 * Ensures an employee has a talent-management record. The method looks for a row with the employee
 * id, and only when none exists does it create one, stamp the audit fields and save it.
 */
package kd.tsc.tsirm.business.domain.operationmanage;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.pc.helper.EmpCVHelper;

/**
 * Employees' talent-management records (tsirm_operationmanage), one per employee.
 */
public class CreateOperationManageService {

    private static final HRBaseServiceHelper OPERATION_MANAGE_HELPER =
            new HRBaseServiceHelper("tsirm_operationmanage");

    private CreateOperationManageService() {
    }

    /**
     * The enum constant creates the single instance when the enum is first used, and the JVM does
     * this once.
     */
    public enum Singleton {
        INSTANCE;

        private final CreateOperationManageService instance = new CreateOperationManageService();

        public CreateOperationManageService getInstance() {
            return instance;
        }
    }

    /**
     * Creates the employee's record unless it already has one.
     */
    public void addOperationManage(Long employeeId) {
        if (OPERATION_MANAGE_HELPER.isExists(new QFilter("employee", "=", employeeId).toArray())) {
            return;
        }
        DynamicObject operationManage = OPERATION_MANAGE_HELPER.generateEmptyDynamicObject();
        operationManage.set("employee", employeeId);
        // A fresh row has no creator or create time, so both are set, along with the modifier
        // fields, to the current user and now.
        EmpCVHelper.setBaseFields(operationManage);
        OPERATION_MANAGE_HELPER.saveOne(operationManage);
    }
}
