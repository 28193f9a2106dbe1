/*
 * Carries the outcome of a talent pool operation for display: a flag, a title, a combined error
 * text, the number of message parts to show, and the candidate ids involved.
 */
package kd.tsc.tsirm.business.domain.talentpool.entity;

import java.util.List;

/**
 * 人才库操作结果提示：errorMsgNum 1 只有标题，2 有标题和明细
 */
public class TalentPoolFallMessage {

    private boolean flag;

    private String titleMsg;

    private String errorMsgTotal;

    /**
     * 1 when only the title is shown, 2 when both the title and the detail text are shown.
     */
    private int errorMsgNum;

    /**
     * The candidate ids the message concerns; null until set.
     */
    private List<Long> candidateIds;

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public String getTitleMsg() {
        return titleMsg;
    }

    public void setTitleMsg(String titleMsg) {
        this.titleMsg = titleMsg;
    }

    public String getErrorMsgTotal() {
        return errorMsgTotal;
    }

    public void setErrorMsgTotal(String errorMsgTotal) {
        this.errorMsgTotal = errorMsgTotal;
    }

    public int getErrorMsgNum() {
        return errorMsgNum;
    }

    public void setErrorMsgNum(int errorMsgNum) {
        this.errorMsgNum = errorMsgNum;
    }

    public List<Long> getCandidateIds() {
        return candidateIds;
    }

    public void setCandidateIds(List<Long> candidateIds) {
        this.candidateIds = candidateIds;
    }
}
