// Stand-in for the sibling app's HR master-data constants: ids of labour relation statuses.
package kd.tsc.tsrbs.common.constants.rpc;

public class HrmpConstants {

    public static final Long HAVE_LEFT_NUMBER = 1050L;
    public static final Long RETIRE_NUMBER = 1060L;
    public static final Long HAVE_LEFT_DIE_NUMBER = 1070L;
    public static final Long HAVE_LEFT_RETIRE_NUMBER = 1080L;
    public static final Long HAVE_RE_INDUCTION_NUMBER = 1090L;
    public static final Long HAVE_RE_EMPLOY_NUMBER = 1100L;
}
