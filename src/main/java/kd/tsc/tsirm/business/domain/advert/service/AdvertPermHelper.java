package kd.tsc.tsirm.business.domain.advert.service;

import kd.bos.context.RequestContext;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * Advert permissions of the current user: the permission item of a guarded advert field is the
 * field's name (istop, isurgent) on tsirm_advertdetailex.
 */
public class AdvertPermHelper {

    private AdvertPermHelper() {
    }

    private static class Holder {
        private static final AdvertPermHelper HELPER = new AdvertPermHelper();
    }

    public static AdvertPermHelper getInstance() {
        return Holder.HELPER;
    }

    public boolean verifyHasAdvertPerm(String permItem) {
        long userId = Long.parseLong(RequestContext.get().getUserId());
        return PermissionServiceHelper.checkPermission(userId, "tsirm_advertdetailex", permItem);
    }
}
