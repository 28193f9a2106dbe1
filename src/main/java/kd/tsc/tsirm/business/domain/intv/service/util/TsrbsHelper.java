package kd.tsc.tsirm.business.domain.intv.service.util;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tsc.tsrbs.business.domain.base.BaseHelper;

/**
 * Reads of any entity through the sibling app's base helper.
 */
public class TsrbsHelper {

    private TsrbsHelper() {
    }

    /**
     * The row, or null when there is none.
     */
    public static DynamicObject selectById(Long id, String entityName) {
        List<DynamicObject> rows = BaseHelper.selectByIdList(Collections.singletonList(id), entityName);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static List<DynamicObject> selectByFilter(String properties, QFilter[] filters, String entityName) {
        return BaseHelper.selectByFilter(properties, filters, entityName);
    }
}
