// Stand-in for the sibling app's result of saving a candidate: success, resume, application file.
package kd.tsc.tsrbs.business.domain.rsm.entity;

public class SaveCandidateResult {

    private final boolean success;
    private final Long rsmId;
    private final Long appFileId;

    public SaveCandidateResult(boolean success, Long rsmId, Long appFileId) {
        this.success = success;
        this.rsmId = rsmId;
        this.appFileId = appFileId;
    }

    public boolean isSuccess() {
        return success;
    }

    public Long getRsmId() {
        return rsmId;
    }

    public Long getAppFileId() {
        return appFileId;
    }
}
