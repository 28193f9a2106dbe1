// Stand-in for the sibling app's generic data helper: reads rows of any entity from the stand-in store.
package kd.tsc.tsrbs.business.domain.base;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class BaseHelper {

    public static List<DynamicObject> selectByFilter(String properties, QFilter[] filters, String entityName) {
        return Arrays.asList(new HRBaseServiceHelper(entityName).query(properties, filters));
    }

    public static List<DynamicObject> selectByIdList(List<Long> ids, String entityName) {
        return Arrays.asList(new HRBaseServiceHelper(entityName).query(new QFilter("id", "in", ids).toArray()));
    }
}
