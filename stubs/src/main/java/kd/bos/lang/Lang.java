// Stand-in for the platform's languages: the locale keys of multi-language texts.
package kd.bos.lang;

public enum Lang {
    zh_CN
}
