/*
 * Holds an interview notice's mail type, the id and name of the interview method, and whether the
 * notice came from a cancellation. Every field is a wrapper or reference that stays null until its
 * setter runs, and no field depends on another.
 */
package kd.tsc.tsirm.common.entity.intv.intvmail;

import kd.tsc.tsirm.common.enums.intv.InterviewMailType;

/**
 * The kind of an interview notice and the interview method it is about.
 */
public class InterviewNoticeModel {

    private InterviewMailType interviewMailType;

    /**
     * A Long wrapper, so null means no method was set; ids such as 1010 lie outside the Long
     * cache, so compare them with equals, not ==.
     */
    private Long interviewMethodId;

    private String interviewMethodName;

    /**
     * A Boolean rather than a boolean: it reads null until set, and unboxing it then throws
     * NullPointerException.
     */
    private Boolean fromCancel;

    public InterviewMailType getInterviewMailType() {
        return interviewMailType;
    }

    public void setInterviewMailType(InterviewMailType interviewMailType) {
        this.interviewMailType = interviewMailType;
    }

    public Long getInterviewMethodId() {
        return interviewMethodId;
    }

    public void setInterviewMethodId(Long interviewMethodId) {
        this.interviewMethodId = interviewMethodId;
    }

    public String getInterviewMethodName() {
        return interviewMethodName;
    }

    public void setInterviewMethodName(String interviewMethodName) {
        this.interviewMethodName = interviewMethodName;
    }

    public Boolean getFromCancel() {
        return fromCancel;
    }

    public void setFromCancel(Boolean fromCancel) {
        this.fromCancel = fromCancel;
    }
}
