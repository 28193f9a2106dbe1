// Stand-in for the platform's array utilities: hands on to commons-lang3.
package kd.hr.hbp.common.util;

public class HRArrayUtils extends org.apache.commons.lang3.ArrayUtils {
}
