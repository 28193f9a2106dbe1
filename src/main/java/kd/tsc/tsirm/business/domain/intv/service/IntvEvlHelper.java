/*
 * Queries interviewer evaluations (tsirm_intvevl) by a filter, field list and sort order that the
 * caller supplies.
 */
package kd.tsc.tsirm.business.domain.intv.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 面试评价：an interviewer's evaluation of an applicant.
 */
public class IntvEvlHelper {

    private static final HRBaseServiceHelper INTV_EVL_HELPER = new HRBaseServiceHelper("tsirm_intvevl");

    private static final IntvEvlHelper INTV_EVL = new IntvEvlHelper();

    private IntvEvlHelper() {
    }

    public static IntvEvlHelper getInstance() {
        return INTV_EVL;
    }

    /**
     * The single filter becomes a one-element array, and orderBy is passed on unchanged to sort
     * the result.
     */
    public DynamicObject[] queryIntvEvl(String properties, QFilter filter, String orderBy) {
        return INTV_EVL_HELPER.query(properties, filter.toArray(), orderBy);
    }
}
