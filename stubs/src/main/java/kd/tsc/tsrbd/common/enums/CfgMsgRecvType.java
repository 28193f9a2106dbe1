// Stand-in for the sibling app's message receiver types, each with the id of its base-data row.
package kd.tsc.tsrbd.common.enums;

public enum CfgMsgRecvType {

    RECOMMEND_FILTER_PROCESSOR(1050L);

    private final Long baseDataId;

    CfgMsgRecvType(Long baseDataId) {
        this.baseDataId = baseDataId;
    }

    public Long getBaseDataId() {
        return baseDataId;
    }
}
