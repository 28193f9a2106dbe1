/*
 * Queries talent pools with a filter supplied by the caller.
 */
package kd.tsc.tsirm.business.domain.talentpool.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 人才库数据
 */
public class TalentPoolMgtHelper {

    private static final HRBaseServiceHelper TALENT_POOL_HELPER = new HRBaseServiceHelper("tsirm_talentpoolmgt");

    private TalentPoolMgtHelper() {
    }

    public static DynamicObject[] queryTalentPool(QFilter filter) {
        // Only id, number and name are loaded; the filter must not be null, because toArray is
        // called on it.
        return TALENT_POOL_HELPER.query("id,number,name", filter.toArray());
    }
}
