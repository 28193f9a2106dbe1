// Stand-in for the sibling app's label object types, each with the id of its base-data row.
package kd.tsc.tsrbd.common.enums;

public enum LabelTagObjTypeEnum {

    IN_RESUME(1010L),
    IN_STDRSM(1020L);

    private final Long id;

    LabelTagObjTypeEnum(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
