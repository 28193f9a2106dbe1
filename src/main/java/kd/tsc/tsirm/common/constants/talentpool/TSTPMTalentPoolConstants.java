package kd.tsc.tsirm.common.constants.talentpool;

/**
 * Ids of the preset talent pools that employees are allocated to.
 */
public class TSTPMTalentPoolConstants {

    /**
     * 在职人才库
     */
    public static final Long ON_JOB_TP_ALLOCATED = 1050L;

    /**
     * 离职人才库
     */
    public static final Long DIMI_TP_ALLOCATED = 1060L;

    private TSTPMTalentPoolConstants() {
    }
}
