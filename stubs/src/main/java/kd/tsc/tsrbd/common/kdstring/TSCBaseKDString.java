// Stand-in for the sibling app's shared texts: the "data changed" tip.
package kd.tsc.tsrbd.common.kdstring;

import kd.bos.dataentity.resource.ResManager;

public class TSCBaseKDString {

    public static String dataChangedTip() {
        return ResManager.loadKDString("数据已发生变化，请刷新页面。", "TSCBaseKDString_0", "tsc-tsrbd-common");
    }
}
