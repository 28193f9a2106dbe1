// Stand-in for the sibling app's generic data helper: reads and writes rows of any entity in the stand-in store.
package kd.tsc.tsrbs.business.domain.base;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class BaseHelper {

    public static int count(QFilter[] filters, String entityName) {
        return new HRBaseServiceHelper(entityName).count(filters);
    }

    public static List<DynamicObject> selectByFilter(String properties, QFilter[] filters, String entityName) {
        return Arrays.asList(new HRBaseServiceHelper(entityName).query(properties, filters));
    }

    public static List<DynamicObject> selectByIdList(List<Long> ids, String entityName) {
        return Arrays.asList(new HRBaseServiceHelper(entityName).query(new QFilter("id", "in", ids).toArray()));
    }

    public static void update(DynamicObject[] rows, String entityName) {
        new HRBaseServiceHelper(entityName).update(rows);
    }
}
