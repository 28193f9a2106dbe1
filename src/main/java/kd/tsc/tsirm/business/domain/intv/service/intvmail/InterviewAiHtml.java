package kd.tsc.tsirm.business.domain.intv.service.intvmail;

import kd.tsc.tsirm.common.entity.MultiLangEnumBridge;

/**
 * Markup of the interview notice mail. The %s slots are filled by the callers.
 */
public enum InterviewAiHtml {

    /**
     * %s: the title content
     */
    HTML_TITLE("<div class=\"title\">%s</div>", null),
    HTML_DASHED_LINE("<div class=\"dashed-line\" style=\"border-top:1px dashed #d9d9d9;margin:16px 0;\"></div>", null),
    /**
     * %s: label, %s: value
     */
    HTML_TABLE("<li><span class=\"interview-left\">%s</span>%s</li>", null),
    /**
     * %s in order: image src, name, gender, education, specialty, school and work-years markup,
     * detail link, link text
     */
    PERSON_WRAPPER("<div class=\"person\">"
            + "<img class=\"avatar\" width=\"82\" height=\"82\" src=\"%s\"/>"
            + "<div class=\"person-info\">"
            + "<div class=\"name\">%s</div>"
            + "<div class=\"base\"><span>%s</span><span>%s</span><span>%s</span></div>"
            + "<div class=\"experience\">%s</div>"
            + "<a class=\"detail\" href=\"%s\">%s</a>"
            + "</div></div>", null),
    /**
     * Opens the AI block; the caller closes it.
     */
    ANSWER_WRAPPER("<div class=\"ai-answer\">", null),
    /**
     * %s: the header text
     */
    ANSWER_HEADER("<div class=\"ai-answer-header\">%s</div>", null),
    DEFAULT_ANSWER("<p>%s</p>", new MultiLangEnumBridge("{AI推荐面试问题}", "InterviewAiHtml_0", "tsc-tsirm-business"));

    private final String html;

    private final MultiLangEnumBridge text;

    InterviewAiHtml(String html, MultiLangEnumBridge text) {
        this.html = html;
        this.text = text;
    }

    /**
     * The markup; a constant with its own text has it filled in, in the current language.
     */
    public String getHtml() {
        return text == null ? html : String.format(html, text.loadKDString());
    }
}
