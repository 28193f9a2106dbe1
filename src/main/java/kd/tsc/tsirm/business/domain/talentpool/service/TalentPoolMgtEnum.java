/*
 * Holds the localized texts for talent pool management: operation titles, field labels, validation
 * and permission errors, confirmation notes and log sentences. Each constant wraps a
 * MultiLangEnumBridge built from the default Chinese text, a resource key and the resource
 * project, and getValue resolves the text through that bridge. Texts with placeholders such as {0}
 * need their arguments filled in before they are shown.
 */
package kd.tsc.tsirm.business.domain.talentpool.service;

import kd.tsc.tsirm.common.entity.MultiLangEnumBridge;
import kd.tsc.tsrbs.common.enums.CommonEnum;

public enum TalentPoolMgtEnum implements CommonEnum {

    /**
     * TPM_0 to TPM_3 name the operations to add a private pool, add a pool, view a pool and edit a
     * pool.
     */
    TPM_0(new MultiLangEnumBridge("新增私有库", "TalentPoolMgtEnum_0", "tsc-tsirm-business")),
    TPM_1(new MultiLangEnumBridge("新增人才库", "TalentPoolMgtEnum_1", "tsc-tsirm-business")),
    TPM_2(new MultiLangEnumBridge("查看人才库", "TalentPoolMgtEnum_2", "tsc-tsirm-business")),
    TPM_3(new MultiLangEnumBridge("编辑人才库", "TalentPoolMgtEnum_3", "tsc-tsirm-business")),
    /**
     * TPM_4, TPM_13, TPM_14 and TPM_20 reject an invalid parent pool or organization. TPM_5 and
     * TPM_10 warn which sub-pools a change will also move or update.
     */
    TPM_4(new MultiLangEnumBridge("“{0}”不属于“{1}”，请调整。", "TalentPoolMgtEnum_4", "tsc-tsirm-business")),
    TPM_5(new MultiLangEnumBridge("“{0}”的所有下级人才库的招聘管理组织都将调整为“{1}”。", "TalentPoolMgtEnum_5", "tsc-tsirm-business")),
    /**
     * TPM_6, TPM_15 and TPM_17 state the same limit of 10 levels from different sides: the current
     * pool, the chosen parent, and a named pool.
     */
    TPM_6(new MultiLangEnumBridge("人才库最多可以创建10级，当前已是第10级。", "TalentPoolMgtEnum_6", "tsc-tsirm-business")),
    TPM_7(new MultiLangEnumBridge("上级人才库", "TalentPoolMgtEnum_7", "tsc-tsirm-business")),
    TPM_8(new MultiLangEnumBridge("待分类不允许新增下级人才库", "TalentPoolMgtEnum_8", "tsc-tsirm-business")),
    TPM_9(new MultiLangEnumBridge("不支持批量复制，请重新选择数据。", "TalentPoolMgtEnum_9", "tsc-tsirm-business")),
    TPM_10(new MultiLangEnumBridge("“{0}”的所有下级人才库都将迁移到“{1}”。", "TalentPoolMgtEnum_10", "tsc-tsirm-business")),
    TPM_11(new MultiLangEnumBridge("请选择要执行的数据。", "TalentPoolMgtEnum_11", "tsc-tsirm-business")),
    TPM_12(new MultiLangEnumBridge("不可删除系统预置数据！", "TalentPoolMgtEnum_12", "tsc-tsirm-business")),
    TPM_13(new MultiLangEnumBridge("“上级人才库”不能是当前人才库本身，请修改。", "TalentPoolMgtEnum_13", "tsc-tsirm-business")),
    TPM_14(new MultiLangEnumBridge("“上级人才库”不能是当前人才库的下级，请修改。", "TalentPoolMgtEnum_14", "tsc-tsirm-business")),
    TPM_15(new MultiLangEnumBridge("人才库最多可以创建10级，上级人才库“{0}”是第10级。", "TalentPoolMgtEnum_15", "tsc-tsirm-business")),
    TPM_16(new MultiLangEnumBridge("同一父级下的人才库名称不允许重复。", "TalentPoolMgtEnum_16", "tsc-tsirm-business")),
    TPM_17(new MultiLangEnumBridge("“{0}”已达到层级上限（10级）。", "TalentPoolMgtEnum_17", "tsc-tsirm-business")),
    /**
     * TPM_18, TPM_27 and TPM_34 to TPM_36 report that the user lacks the function permission for
     * the named operation.
     */
    TPM_18(new MultiLangEnumBridge("您没有“人才库管理”的“新增公共库”操作的功能权限。", "TalentPoolMgtEnum_18", "tsc-tsirm-business")),
    TPM_19(new MultiLangEnumBridge("仅支持选择一个业务单元进行数据引出。", "TalentPoolMgtEnum_19", "tsc-tsirm-business")),
    TPM_20(new MultiLangEnumBridge("上级人才库已被删除，请重新选择。", "TalentPoolMgtEnum_20", "tsc-tsirm-business")),
    TPM_21(new MultiLangEnumBridge("全部", "TalentPoolMgtEnum_21", "tsc-tsirm-business")),
    TPM_22(new MultiLangEnumBridge("共享库不允许新增下级人才库。", "TalentPoolMgtEnum_22", "tsc-tsirm-business")),
    TPM_23(new MultiLangEnumBridge("数据已不存在，可能被其他人删除了。", "TalentPoolMgtEnum_23", "tsc-tsirm-business")),
    TPM_24(new MultiLangEnumBridge("您所选的共享人才库不允许复制。", "TalentPoolMgtEnum_24", "tsc-tsirm-business")),
    TPM_25(new MultiLangEnumBridge("保密等级", "TalentPoolMgtEnum_25", "tsc-tsirm-business")),
    TPM_26(new MultiLangEnumBridge("共享人", "TalentPoolMgtEnum_26", "tsc-tsirm-business")),
    TPM_27(new MultiLangEnumBridge("您没有“候选人详情页”的“添加跟踪”操作的功能权限。", "TalentPoolMgtEnum_27", "tsc-tsirm-business")),
    TPM_28(new MultiLangEnumBridge("在职人才库", "TalentPoolMgtEnum_28", "tsc-tsirm-business")),
    TPM_29(new MultiLangEnumBridge("离职人才库", "TalentPoolMgtEnum_29", "tsc-tsirm-business")),
    TPM_30(new MultiLangEnumBridge("共享私有库", "TalentPoolMgtEnum_30", "tsc-tsirm-business")),
    /**
     * TPM_31 to TPM_33 are log sentences for setting, changing and removing a pool's
     * confidentiality level. {0} is the person making the change, {1} the pool, and the later
     * slots the levels.
     */
    TPM_31(new MultiLangEnumBridge("“{0}”把人才库“{1}”的保密等级设置为“{2}”", "TalentPoolMgtEnum_31", "tsc-tsirm-business")),
    TPM_32(new MultiLangEnumBridge("“{0}”把人才库“{1}”的保密等级从“{2}”调整为“{3}”", "TalentPoolMgtEnum_32", "tsc-tsirm-business")),
    TPM_33(new MultiLangEnumBridge("“{0}”删除人才库“{1}”的保密等级", "TalentPoolMgtEnum_33", "tsc-tsirm-business")),
    TPM_34(new MultiLangEnumBridge("您没有“人才库管理”的“删除公共库”操作的功能权限。", "TalentPoolMgtEnum_34", "tsc-tsirm-business")),
    TPM_35(new MultiLangEnumBridge("您没有“人才库管理”的“修改公共库”操作的功能权限。", "TalentPoolMgtEnum_35", "tsc-tsirm-business")),
    TPM_36(new MultiLangEnumBridge("您没有“人才库管理”的“引出”操作的功能权限。", "TalentPoolMgtEnum_36", "tsc-tsirm-business"));
    /**
     * Each constant's text source, fixed at construction.
     */
    private MultiLangEnumBridge value;

    private TalentPoolMgtEnum(MultiLangEnumBridge value) {
        this.value = value;
    }

    @Override
    public String getCode() {
        return null;
    }

    @Override
    public String getValue() {
        return value.loadKDString();
    }
}
