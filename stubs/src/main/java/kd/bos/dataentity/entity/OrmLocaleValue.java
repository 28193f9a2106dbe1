// Stand-in for the platform's stored multi-language value: a locale-to-text map, as LocaleString.
package kd.bos.dataentity.entity;

public class OrmLocaleValue extends LocaleString {

    public OrmLocaleValue(String value) {
        super(value);
    }
}
