/*
 * Two separate helpers. setBaseFields stamps audit fields on any row it is given. saveEmpCV stores
 * the row carried by a resume object in tsirm_empcv and returns that row's id.
 */
package kd.tsc.tsirm.business.domain.pc.helper;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.tsc.common.vo.KResumeBO;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * Employee CVs (tsirm_empcv).
 */
public class EmpCVHelper {

    private static final HRBaseServiceHelper EMPCV_HELPER = new HRBaseServiceHelper("tsirm_empcv");

    private EmpCVHelper() {
    }

    /**
     * Stamps the current user and time as modifier, and as creator when the row has none yet.
     */
    public static void setBaseFields(DynamicObject dy) {
        Long userId = TSCRequestContext.getUserId();
        Date now = new Date();
        // An existing creator and create time are kept, so repeated calls on the same row change
        // only the modifier fields.
        if (dy.get("creator") == null) {
            dy.set("creator", userId);
        }
        if (dy.get("createtime") == null) {
            dy.set("createtime", now);
        }
        dy.set("modifier", userId);
        dy.set("modifytime", now);
    }

    public static Long saveEmpCV(KResumeBO resumeBo) {
        DynamicObject empCV = resumeBo.getData();
        EMPCV_HELPER.saveOne(empCV);
        // The id is read after saveOne, so it is the id the row holds once saved.
        return empCV.getLong("id");
    }
}
