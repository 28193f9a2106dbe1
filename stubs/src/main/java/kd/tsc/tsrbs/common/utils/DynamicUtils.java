// Stand-in for the sibling app's data-entity utilities.
package kd.tsc.tsrbs.common.utils;

import kd.bos.dataentity.entity.DynamicObject;

public class DynamicUtils {

    /** The property's value as stored; the default when the object or the value is null. */
    public static <T> Object getValue(DynamicObject dynamicObject, String property, T defaultValue) {
        Object value = dynamicObject == null ? null : dynamicObject.get(property);
        return value == null ? defaultValue : value;
    }
}
