package kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.oprecord;

/**
 * Kinds of resume an operation concerns, each with the entity its rows are kept in.
 */
public enum ResumeTypeEnum {

    /** The application resume a candidate came from. */
    FROM("tsirm_srrsm");

    private final String entityNumber;

    ResumeTypeEnum(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getEntityNumber() {
        return entityNumber;
    }
}
