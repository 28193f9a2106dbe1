/*
 * Builds a ResumeStatusService for a model type; each call returns a separate instance, so an
 * entity number set on one instance does not affect another.
 */
package kd.tsc.tsirm.business.domain.stdrsm.factory;

import kd.tsc.tsirm.business.domain.stdrsm.enums.ModelType;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.ResumeStatusService;

/**
 * 简历服务工厂：每次返回新的实例
 */
public class RsmPrototypeFactory {

    private RsmPrototypeFactory() {
    }

    public static ResumeStatusService getResumeStatusService(ModelType modelType) {
        return new ResumeStatusService(modelType);
    }
}
