/*
 * A plain holder of one listed item's name, number and id, each of which is null until set.
 */
package kd.tsc.tsirm.business.domain.talentpool.entity;

/**
 * 提示信息中的一条数据：名称、编码、id
 */
public class TalentPoolMessageEntity {

    private String commonName;

    private String commonNumber;

    /**
     * The id is boxed, so an item without an id stays null rather than 0.
     */
    private Long commonId;

    public String getCommonName() {
        return commonName;
    }

    public void setCommonName(String commonName) {
        this.commonName = commonName;
    }

    public String getCommonNumber() {
        return commonNumber;
    }

    public void setCommonNumber(String commonNumber) {
        this.commonNumber = commonNumber;
    }

    public Long getCommonId() {
        return commonId;
    }

    public void setCommonId(Long commonId) {
        this.commonId = commonId;
    }
}
