package kd.tsc.tsirm.common.entity.intv.intvmail;

import java.util.List;

/**
 * The interviewers whose tasks are cancelled in one interview group.
 */
public class InterviewCancelModel {

    private final List<Long> interviewerIds;

    public InterviewCancelModel(List<Long> interviewerIds) {
        this.interviewerIds = interviewerIds;
    }

    public List<Long> getInterviewerIds() {
        return interviewerIds;
    }
}
