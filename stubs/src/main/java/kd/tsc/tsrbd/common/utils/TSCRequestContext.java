// Stand-in for the sibling app's request context: the current user of RequestContext, as a Long.
package kd.tsc.tsrbd.common.utils;

import kd.bos.context.RequestContext;

public class TSCRequestContext {

    public static Long getUserId() {
        return Long.valueOf(RequestContext.get().getUserId());
    }
}
