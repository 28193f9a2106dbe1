// Stand-in for the platform's save service: saves into the stand-in store (no validators) and answers success.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class SaveServiceHelper {

    public static OperationResult saveOperate(String operation, String entityName, DynamicObject[] objects,
            OperateOption option) {
        new HRBaseServiceHelper(entityName).save(objects);
        return new OperationResult();
    }
}
