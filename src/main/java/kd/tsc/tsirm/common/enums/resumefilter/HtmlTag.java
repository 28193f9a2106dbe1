package kd.tsc.tsirm.common.enums.resumefilter;

import java.text.MessageFormat;

/**
 * 简历筛选邮件的 HTML 片段。HTML_HEAD_START、HTML_BODY、HTML_BODY_TABLE、HTML_HEAD_END 依次拼成邮件模板，
 * 其中的元素 id 即 EmailTemplateTag 的 id；TR 是表格行的标签名，TD 与 TD_A 是带 {0}、{1} 占位的单元格。
 */
public enum HtmlTag {

    HTML_HEAD_START("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"></head>"),
    HTML_BODY("<body><p id=\"call_title\"></p><p id=\"describe\"></p><p id=\"filter_remarks\"></p>"),
    HTML_BODY_TABLE("<table border=\"1\" cellspacing=\"0\" cellpadding=\"4\"><thead><tr><th id=\"user_name\"></th>"
            + "<th id=\"position_name\"></th><th id=\"sex\"></th><th id=\"education\"></th><th id=\"university\"></th>"
            + "<th id=\"major\"></th><th id=\"work_years\"></th><th id=\"opt\"></th></tr></thead>"
            + "<tbody id=\"user_list\"></tbody></table>"),
    HTML_HEAD_END("<p id=\"tip_message\"></p><p><a id=\"sign\"></a></p><p id=\"department\"></p>"
            + "<p id=\"send_date\"></p></body></html>"),
    TR("tr"),
    TD("<td>{0}</td>"),
    TD_A("<td><a href=\"{0}\">{1}</a></td>");

    private final String html;

    HtmlTag(String html) {
        this.html = html;
    }

    public String getHtml() {
        return html;
    }

    /**
     * The tag's HTML with {0}, {1}, ... replaced by the values, inserted as they are.
     */
    public static String getHtml(HtmlTag tag, String... values) {
        return MessageFormat.format(tag.html, (Object[]) values);
    }
}
