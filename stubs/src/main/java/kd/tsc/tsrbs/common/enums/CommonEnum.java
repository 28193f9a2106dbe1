// Stand-in for the sibling app's coded-enum interface.
package kd.tsc.tsrbs.common.enums;

public interface CommonEnum {

    String getCode();

    String getValue();
}
