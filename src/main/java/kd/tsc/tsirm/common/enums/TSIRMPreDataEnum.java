package kd.tsc.tsirm.common.enums;

/**
 * Preset base-data ids the code compares with.
 */
public enum TSIRMPreDataEnum {

    /**
     * 面试方式：现场面试
     */
    KEY_1010(1010L),
    /**
     * 面试方式：视频面试
     */
    KEY_1040(1040L);

    private final Long id;

    TSIRMPreDataEnum(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
