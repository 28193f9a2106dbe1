/*
 * Holds a recommendation of standard resumes to positions: the resume ids and position ids set by
 * the caller, and one FailPosition for each position that has resumes which could not be
 * recommended. The id lists stay null until they are set. failPositions starts empty and has only
 * a getter, so callers add to it in place.
 */
package kd.tsc.tsirm.business.domain.rsm.sr.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 推荐职位：推荐的简历与职位，以及推荐失败的职位
 */
public class RsmRecommend {

    private List<Long> stdRsmIds;

    private List<Long> positionIds;

    private List<FailPosition> failPositions = new ArrayList<>();

    public List<Long> getStdRsmIds() {
        return stdRsmIds;
    }

    public void setStdRsmIds(List<Long> stdRsmIds) {
        this.stdRsmIds = stdRsmIds;
    }

    public List<Long> getPositionIds() {
        return positionIds;
    }

    public void setPositionIds(List<Long> positionIds) {
        this.positionIds = positionIds;
    }

    public List<FailPosition> getFailPositions() {
        return failPositions;
    }

    /**
     * 一个职位下推荐失败的简历，candidateErrorTypeMap 为简历id到失败类型：
     * A 无候选人查看权限，B 职位已关闭/已完成，C 已投递该职位
     */
    public static class FailPosition {

        /**
         * stdRsmDys and candidateErrorTypeMap start empty and have only getters, so callers fill
         * them in place. Only the position row has a setter.
         */
        private DynamicObject positionDy;

        private List<DynamicObject> stdRsmDys = new ArrayList<>();

        private Map<Long, String> candidateErrorTypeMap = new HashMap<>();

        public DynamicObject getPositionDy() {
            return positionDy;
        }

        public void setPositionDy(DynamicObject positionDy) {
            this.positionDy = positionDy;
        }

        public List<DynamicObject> getStdRsmDys() {
            return stdRsmDys;
        }

        public Map<Long, String> getCandidateErrorTypeMap() {
            return candidateErrorTypeMap;
        }
    }
}
