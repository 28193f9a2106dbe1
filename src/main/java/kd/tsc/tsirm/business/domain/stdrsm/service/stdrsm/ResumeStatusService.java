/*
 * Checks whether a resume's data status matches the status of a model type.
 */
package kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.enums.ModelType;

/**
 * 简历状态校验：简历（entryNumber 实体）的数据状态是否为模型的状态
 */
public class ResumeStatusService {

    private final ModelType modelType;

    private String entryNumber;

    public ResumeStatusService(ModelType modelType) {
        this.modelType = modelType;
    }

    public void setEntryNumber(String entryNumber) {
        this.entryNumber = entryNumber;
    }

    /**
     * setEntryNumber must be called first, because the entity to load from is taken from it; a
     * missing resume gives false rather than an error.
     */
    public boolean validateStatusChange(Long rsmId) {
        DynamicObject rsm = new HRBaseServiceHelper(entryNumber).loadSingle(rsmId);
        return rsm != null && modelType.getDataStatus().getStatus().equals(rsm.getString("datastatus"));
    }
}
