/*
 * Saves a new candidate in an order that each step depends on. The resume is saved first to obtain
 * its id. Its entry rows are then stamped with that id and saved per entity. Next a standard
 * resume is built with a freshly generated id. Last, an application file links the reloaded
 * resume, the standard resume and the position. Each step saves on its own, so a failure in a
 * later step leaves the rows from earlier steps saved.
 */
package kd.tsc.tsirm.business.domain.rsm.sr.service;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.pc.helper.EmpCVHelper;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.oprecord.ResumeTypeEnum;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tsrbs.business.domain.rsm.entity.SaveCandidateResult;

/**
 * Saves a candidate: the application resume with its entries and delivery, its standard resume
 * (tsirm_stdrsm) and its application file (tsirm_appfile) for a position.
 */
public class AddResumeHandleService {

    private static final AddResumeHandleService INSTANCE = new AddResumeHandleService();

    private static final HRBaseServiceHelper APPFILE_HELPER = new HRBaseServiceHelper("tsirm_appfile");
    private static final HRBaseServiceHelper STDRSM_HELPER = new HRBaseServiceHelper("tsirm_stdrsm");

    private AddResumeHandleService() {
    }

    public static AddResumeHandleService getInstance() {
        return INSTANCE;
    }

    /**
     * @param resumeType the kind of resume, which names the entity it is saved in
     */
    public SaveCandidateResult handle(AppResumeBo appResumeBo, DynamicObject position, boolean flag,
            ResumeTypeEnum resumeType) {
        Long empId = appResumeBo.getEmpId();
        // The resume type decides the entity the resume and its reload use. A new helper is made
        // on each call.
        HRBaseServiceHelper rsmHelper = new HRBaseServiceHelper(resumeType.getEntityNumber());
        DynamicObject rsm = appResumeBo.getRsm();
        rsm.set("empid", empId);
        rsm.set("rsmpubscope", appResumeBo.getRsmPubScope());
        rsm.set("currdepartment", appResumeBo.getCurrDepartment());
        rsm.set("delivery", appResumeBo.getDelivery());
        EmpCVHelper.setBaseFields(rsm);
        // Saved before the primary key is read, so rsmId is the id the stored row holds.
        rsmHelper.saveOne(rsm);
        Object rsmId = rsm.getPkValue();

        for (Map.Entry<String, List<DynamicObject>> entry : appResumeBo.getEntries().entrySet()) {
            // Each map key names the entity its rows belong to. Every row gets the resume id
            // before its save, which links it back to the resume.
            entry.getValue().forEach(row -> row.set("rsm", rsmId));
            new HRBaseServiceHelper(entry.getKey()).save(entry.getValue().toArray(new DynamicObject[0]));
        }

        DynamicObject stdRsm = STDRSM_HELPER.generateEmptyDynamicObject();
        // The id is generated before saving so that mid can be set to the same value on the next
        // line.
        stdRsm.set("id", ID.genLongId());
        stdRsm.set("mid", stdRsm.getPkValue());
        stdRsm.set("empid", empId);
        stdRsm.set("fullname", rsm.getString("fullname"));
        // The standard resume is saved with the effecting data status.
        stdRsm.set("datastatus", ResumeHisDataStatusEnum.EFFECTING.getStatus());
        EmpCVHelper.setBaseFields(stdRsm);
        STDRSM_HELPER.saveOne(stdRsm);

        DynamicObject appFile = APPFILE_HELPER.generateEmptyDynamicObject();
        // The resume is reloaded from its entity by id rather than taken from the in-memory rsm
        // row.
        appFile.set("appres", rsmHelper.loadSingle(rsmId));
        appFile.set("stdrsm", stdRsm);
        appFile.set("position", position);
        appFile.set("empid", empId);
        EmpCVHelper.setBaseFields(appFile);
        APPFILE_HELPER.saveOne(appFile);
        // The result reports success, the resume id and the new application file id. The cast
        // needs the resume key to be a Long, or it throws ClassCastException.
        return new SaveCandidateResult(true, (Long) rsmId, (Long) appFile.getPkValue());
    }
}
