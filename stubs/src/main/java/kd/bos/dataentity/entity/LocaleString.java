// Stand-in for the platform's multi-language text: a locale-to-text map; zh_CN is the current locale.
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

public class LocaleString extends HashMap<String, String> implements ILocaleString {

    public LocaleString() {
    }

    public LocaleString(String value) {
        setLocaleValue(value);
    }

    public static LocaleString fromMap(Map<String, String> values) {
        LocaleString text = new LocaleString();
        text.putAll(values);
        return text;
    }

    @Override
    public void setLocaleValue(String value) {
        put("zh_CN", value);
    }

    @Override
    public void setLocaleValue_en(String value) {
        put("en", value);
    }

    @Override
    public void setLocaleValue_zh_CN(String value) {
        put("zh_CN", value);
    }

    @Override
    public void setLocaleValue_zh_TW(String value) {
        put("zh_TW", value);
    }

    /**
     * Always reads the zh_CN entry, whereas the platform's LocaleString returns the text for the
     * current language.
     */
    @Override
    public String getLocaleValue() {
        return get("zh_CN");
    }

    @Override
    public String toString() {
        return getLocaleValue();
    }
}
