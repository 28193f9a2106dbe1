// Stand-in for the platform's object utilities: hands on to commons-lang3 (null, empty text,
// empty array, collection or map are empty).
package kd.hr.hbp.common.util;

public class HRObjectUtils extends org.apache.commons.lang3.ObjectUtils {
}
