package kd.tsc.tsirm.common.enums.intv;

/**
 * What an interview notice mail is about: the notice itself (ARRANGE, EDIT, CANCEL, CANCEL_SINGLE)
 * or, for an edit, what the edit did (EDIT_ADD_INTERVIEW, EDIT_CANCEL_INTERVIEW, EDIT_UPDATE).
 */
public enum InterviewMailType {

    /**
     * 新增面试安排
     */
    ARRANGE,
    /**
     * 修改面试安排
     */
    EDIT,
    /**
     * 取消面试安排
     */
    CANCEL,
    /**
     * 取消部分候选人的面试
     */
    CANCEL_SINGLE,
    /**
     * 修改安排-新增面试官
     */
    EDIT_ADD_INTERVIEW,
    /**
     * 修改安排-取消面试官
     */
    EDIT_CANCEL_INTERVIEW,
    /**
     * 修改安排-修改面试时间、地点或面试官
     */
    EDIT_UPDATE
}
