/*
 * Defines the position-portrait operations, with codes 10, 20 and 30. Each code is paired with a
 * multilingual display name that MultiLangEnumBridge resolves by resource key. getCode returns the
 * code and getValue returns the name.
 */
package kd.tsc.tsirm.business.domain.position.service.enums;

import kd.tsc.tsirm.common.entity.MultiLangEnumBridge;

public enum PosPortraitOperateEnum {

    POS_PORTRAIT_BTN("10",new MultiLangEnumBridge("\u804c\u4f4d\u753b\u50cf\u6309\u94ae","PosPortraitOperateEnum_0","tsc-tsirm-business")),
    SAVE("20",new MultiLangEnumBridge("\u4fdd\u5b58","PosPortraitOperateEnum_1","tsc-tsirm-business")),
    COMMIT("30",new MultiLangEnumBridge("\u63d0\u4ea4/\u63d0\u4ea4\u5e76\u751f\u6548","PosPortraitOperateEnum_2","tsc-tsirm-business"));

    PosPortraitOperateEnum(String code, MultiLangEnumBridge name) {
        this.code = code;
        this.name = name;
    }

    private  String code;

    private MultiLangEnumBridge name;

    public String getCode() {
        return code;
    }

    public MultiLangEnumBridge getValue(){
        return name;
    }
}
