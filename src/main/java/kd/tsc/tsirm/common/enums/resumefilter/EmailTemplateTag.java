/*
 * Names each piece of text in the resume-filter email together with the element id it belongs to.
 * Each constant pairs that id with a MultiLangEnumBridge holding the default Chinese text, a
 * resource key and the resource group that every constant shares. getTag() gives the id of the
 * element in HtmlTag's markup that a text goes into.
 */
package kd.tsc.tsirm.common.enums.resumefilter;

import kd.tsc.tsirm.common.entity.MultiLangEnumBridge;

/**
 * 简历筛选邮件模板的元素：元素 id 与其文字（HtmlTag 的模板为每个 id 留有一个元素，RESSCR_OPT_ITEM 除外）
 */
public enum EmailTemplateTag {

    /**
     * The text begins with a full-width comma and no name, so it reads as the tail of a greeting
     * that follows whatever is placed before it.
     */
    CALL_TITLE("call_title", new MultiLangEnumBridge("，您好！", "EmailTemplateTag_0", "tsc-tsirm-business")),
    /**
     * The text holds a {0} placeholder, the MessageFormat form that HtmlTag.getHtml also fills,
     * for the number of resumes recommended.
     */
    DESCRIBE("describe", new MultiLangEnumBridge("向您推荐了{0}份简历，请及时筛选。", "EmailTemplateTag_1", "tsc-tsirm-business")),
    FILTER_REMARKS("filter_remarks", new MultiLangEnumBridge("筛选备注：", "EmailTemplateTag_2", "tsc-tsirm-business")),
    USER_NAME("user_name", new MultiLangEnumBridge("姓名", "EmailTemplateTag_3", "tsc-tsirm-business")),
    POSITION_NAME("position_name", new MultiLangEnumBridge("应聘职位", "EmailTemplateTag_4", "tsc-tsirm-business")),
    SEX("sex", new MultiLangEnumBridge("性别", "EmailTemplateTag_5", "tsc-tsirm-business")),
    EDUCATION("education", new MultiLangEnumBridge("最高学历", "EmailTemplateTag_6", "tsc-tsirm-business")),
    UNIVERSITY("university", new MultiLangEnumBridge("毕业院校", "EmailTemplateTag_7", "tsc-tsirm-business")),
    MAJOR("major", new MultiLangEnumBridge("专业", "EmailTemplateTag_8", "tsc-tsirm-business")),
    WORK_YEARS("work_years", new MultiLangEnumBridge("工作年限", "EmailTemplateTag_9", "tsc-tsirm-business")),
    OPT("opt", new MultiLangEnumBridge("操作", "EmailTemplateTag_10", "tsc-tsirm-business")),
    USER_LIST("user_list", new MultiLangEnumBridge("候选人列表", "EmailTemplateTag_11", "tsc-tsirm-business")),
    TIP_MESSAGE("tip_message", new MultiLangEnumBridge("本邮件由系统自动发送，请勿直接回复。", "EmailTemplateTag_12", "tsc-tsirm-business")),
    SIGN("sign", new MultiLangEnumBridge("立即登录处理", "EmailTemplateTag_13", "tsc-tsirm-business")),
    DEPARTMENT("department", new MultiLangEnumBridge("部门", "EmailTemplateTag_14", "tsc-tsirm-business")),
    SEND_DATE("send_date", new MultiLangEnumBridge("发送日期", "EmailTemplateTag_15", "tsc-tsirm-business")),
    RESSCR_OPT_ITEM("resscr_opt_item", new MultiLangEnumBridge("筛选", "EmailTemplateTag_16", "tsc-tsirm-business"));

    /**
     * Must match an id attribute in HtmlTag's markup; renaming only one side leaves the element
     * unmatched.
     */
    private final String tag;

    /**
     * Resource keys run from EmailTemplateTag_0 to EmailTemplateTag_16 in declaration order, one
     * per constant, so a new constant takes the next key.
     */
    private final MultiLangEnumBridge desc;

    EmailTemplateTag(String tag, MultiLangEnumBridge desc) {
        this.tag = tag;
        this.desc = desc;
    }

    public String getTag() {
        return tag;
    }

    public MultiLangEnumBridge getDesc() {
        return desc;
    }
}
