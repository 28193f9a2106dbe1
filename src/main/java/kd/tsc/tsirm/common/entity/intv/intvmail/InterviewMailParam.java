/*
 * Bundles what an interview mail is built from. The interview objects and the two notice models
 * are final and fixed at construction, and the other values are mutable. The five-argument
 * constructor delegates to the three-argument one for the final fields, then sets the entity and
 * the variable map. Built the short way, those two stay null; the entity stays null until
 * setDataEntity is called.
 */
package kd.tsc.tsirm.common.entity.intv.intvmail;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * What an interview mail table is built from.
 */
public class InterviewMailParam {

    /**
     * Null after the three-argument constructor until setDataEntity supplies it.
     */
    private DynamicObject dataEntity;

    /**
     * The array is stored and returned as the same object, so every holder sees changes to its
     * elements.
     */
    private final DynamicObject[] interviewDbjList;

    private Map<String, String> variableInfo;

    private final InterviewNoticeModel noticeType;

    /**
     * Kept apart from noticeType so that one mail carries both the notice kind and the edit's
     * kind; neither constructor rejects null here.
     */
    private final InterviewNoticeModel editNoticeType;

    /**
     * Null until setIntvTaskList; the list is kept as given.
     */
    private List<DynamicObject> intvTaskList;

    private boolean updateCancel;

    public InterviewMailParam(DynamicObject dataEntity, DynamicObject[] interviewDbjList, Map<String, String> variableInfo,
                              InterviewNoticeModel noticeType, InterviewNoticeModel editNoticeType) {
        // Java requires this(...) to come first, so the final fields are set before dataEntity and
        // variableInfo.
        this(interviewDbjList, noticeType, editNoticeType);
        this.dataEntity = dataEntity;
        this.variableInfo = variableInfo;
    }

    public InterviewMailParam(DynamicObject[] interviewDbjList, InterviewNoticeModel noticeType,
                              InterviewNoticeModel editNoticeType) {
        this.interviewDbjList = interviewDbjList;
        this.noticeType = noticeType;
        this.editNoticeType = editNoticeType;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    public DynamicObject[] getInterviewDbjList() {
        return interviewDbjList;
    }

    public InterviewNoticeModel getNoticeType() {
        return noticeType;
    }

    public InterviewNoticeModel getEditNoticeType() {
        return editNoticeType;
    }

    public List<DynamicObject> getIntvTaskList() {
        return intvTaskList;
    }

    public void setIntvTaskList(List<DynamicObject> intvTaskList) {
        this.intvTaskList = intvTaskList;
    }

    public void setUpdateCancel(boolean updateCancel) {
        this.updateCancel = updateCancel;
    }
}
