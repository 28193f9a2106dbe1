// Stand-in for the platform's collection utilities: hands on to commons-collections.
package kd.bos.util;

public class CollectionUtils extends org.apache.commons.collections.CollectionUtils {
}
