/*
 * Reads two kinds of rows tied to a resume through its rsm field: job history from
 * tsirm_srrsmposorgrel and education from tsirm_srrsmeduexp. Each read selects a fixed field list
 * and orders by startdate descending.
 */
package kd.tsc.tsirm.business.domain.rsm.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * A resume's experience rows, newest first.
 */
public class RsmHelper {

    private static final HRBaseServiceHelper POS_ORG_REL_HELPER = new HRBaseServiceHelper("tsirm_srrsmposorgrel");

    private static final HRBaseServiceHelper EDU_EXP_HELPER = new HRBaseServiceHelper("tsirm_srrsmeduexp");

    private RsmHelper() {
    }

    /**
     * 任职经历
     */
    public static DynamicObject[] getPosorgrelByRsmId(Object rsmId) {
        // Only the listed fields are requested, so a caller that needs another field must add it
        // to this list.
        return POS_ORG_REL_HELPER.query("id,startdate,endingdate,company,adminorg,position",
                new QFilter("rsm", "=", rsmId).toArray(), "startdate desc");
    }

    /**
     * 教育经历
     */
    public static DynamicObject[] queryEducationByRsmId(Object rsmId) {
        return EDU_EXP_HELPER.query("id,startdate,endingdate,schoolname,othschname,specialtyname,education,educationform",
                new QFilter("rsm", "=", rsmId).toArray(), "startdate desc");
    }
}
