// Stand-in for the platform's multi-language text.
package kd.bos.dataentity.entity;

public interface ILocaleString {

    void setLocaleValue(String value);

    void setLocaleValue_en(String value);

    void setLocaleValue_zh_CN(String value);

    void setLocaleValue_zh_TW(String value);

    String getLocaleValue();
}
