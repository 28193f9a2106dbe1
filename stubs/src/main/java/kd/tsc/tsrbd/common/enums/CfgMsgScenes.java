// Stand-in for the sibling app's message scenes, each with the id of its base-data row.
package kd.tsc.tsrbd.common.enums;

public enum CfgMsgScenes {

    ARRANGE_INTERVIEW(1010L),
    CANCEL_INTERVIEW(1020L),
    RECOMMEND_FILTER(1030L);

    private final Long baseDataId;

    CfgMsgScenes(Long baseDataId) {
        this.baseDataId = baseDataId;
    }

    public Long getBaseDataId() {
        return baseDataId;
    }
}
