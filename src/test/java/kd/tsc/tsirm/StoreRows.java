package kd.tsc.tsirm;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Seeds the stand-in store for the tests.
 */
public final class StoreRows {

    private StoreRows() {
    }

    /**
     * Saves a row of the entity with the given name-value pairs and returns it (its id set).
     */
    public static DynamicObject save(String entity, Object... nameValues) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject row = helper.generateEmptyDynamicObject();
        for (int i = 0; i < nameValues.length; i += 2) {
            row.set((String) nameValues[i], nameValues[i + 1]);
        }
        helper.saveOne(row);
        return row;
    }
}
