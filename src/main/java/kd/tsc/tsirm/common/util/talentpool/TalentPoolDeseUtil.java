package kd.tsc.tsirm.common.util.talentpool;

import org.apache.commons.lang3.StringUtils;

public class TalentPoolDeseUtil {

    private TalentPoolDeseUtil() {
    }

    /**
     * Masks a text: the first and the last character stay and each one between becomes "*"; a
     * text of two characters keeps its first, and a single character is masked whole.
     */
    public static String replaceStr(String text) {
        if (StringUtils.isEmpty(text)) {
            return text;
        }
        if (text.length() <= 2) {
            return text.substring(0, text.length() - 1) + "*";
        }
        return text.charAt(0) + StringUtils.repeat('*', text.length() - 2) + text.charAt(text.length() - 1);
    }
}
