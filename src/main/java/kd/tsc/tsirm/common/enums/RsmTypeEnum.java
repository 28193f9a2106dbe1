package kd.tsc.tsirm.common.enums;

/**
 * Kinds of resume, by the type code stored in the resume's "type" field.
 */
public enum RsmTypeEnum {

    TYPE_EMPCV("E");

    private final String type;

    RsmTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
