/*
 * Names the resume status models, each tied to the data status it checks; ResumeStatusService
 * compares a loaded resume's datastatus with the status returned by getDataStatus.
 */
package kd.tsc.tsirm.business.domain.stdrsm.enums;

import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;

/**
 * 简历状态模型：每个模型对应它校验的简历数据状态
 */
public enum ModelType {

    /**
     * 主简历黑名单
     */
    MAIN_RSM_BLACK_LIST(ResumeHisDataStatusEnum.BLACK_LIST);

    private final ResumeHisDataStatusEnum dataStatus;

    ModelType(ResumeHisDataStatusEnum dataStatus) {
        this.dataStatus = dataStatus;
    }

    public ResumeHisDataStatusEnum getDataStatus() {
        return dataStatus;
    }
}
