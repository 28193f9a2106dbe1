/*
 * Holds the outcome of a permission check: an overall flag and the ids split into those the user
 * has permission on and those without.
 */
package kd.tsc.tsirm.business.domain.talentpool.entity;

import java.util.List;

/**
 * 人才库权限校验结果
 */
public class TalentPoolPermEntity {

    private boolean flag;

    /**
     * The lists are stored as given and are null until set.
     */
    private List<Long> idsWithPerm;

    private List<Long> idsWithoutPerm;

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public List<Long> getIdsWithPerm() {
        return idsWithPerm;
    }

    public void setIdsWithPerm(List<Long> idsWithPerm) {
        this.idsWithPerm = idsWithPerm;
    }

    public List<Long> getIdsWithoutPerm() {
        return idsWithoutPerm;
    }

    public void setIdsWithoutPerm(List<Long> idsWithoutPerm) {
        this.idsWithoutPerm = idsWithoutPerm;
    }
}
