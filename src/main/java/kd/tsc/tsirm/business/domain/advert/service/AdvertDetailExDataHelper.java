package kd.tsc.tsirm.business.domain.advert.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The adverts (tsirm_advertdetailex, one per channel): their approval link (approvalid), approval
 * status (approvestatus) and whether a pending change of theirs goes through approval (isaudit).
 */
public class AdvertDetailExDataHelper {

    private static final HRBaseServiceHelper ADVERT_HELPER = new HRBaseServiceHelper("tsirm_advertdetailex");

    private AdvertDetailExDataHelper() {
    }

    private static class Holder {
        private static final AdvertDetailExDataHelper HELPER = new AdvertDetailExDataHelper();
    }

    public static AdvertDetailExDataHelper getInstance() {
        return Holder.HELPER;
    }

    /** Links the advert to its new change bill and sets its approval status. */
    public void updateByNewAdvBill(DynamicObject advBill, long advertId, String approveStatus) {
        DynamicObject advert = ADVERT_HELPER.loadSingle(advertId);
        if (advert == null) {
            return;
        }
        advert.set("approvalid", advBill.getLong("id"));
        advert.set("approvestatus", approveStatus);
        ADVERT_HELPER.updateOne(advert);
    }

    /**
     * On resubmitting bills: the adverts of those bills whose approval status is {@code againStatus}
     * (sent back) get {@code approveStatus}.
     */
    public void updateApproveStatusByApprovalIdsWhenAgain(List<Long> approvalIds, String approveStatus, String againStatus) {
        QFilter filter = new QFilter("approvalid", "in", approvalIds).and("approvestatus", "=", againStatus);
        DynamicObject[] adverts = ADVERT_HELPER.query(filter.toArray());
        for (DynamicObject advert : adverts) {
            advert.set("approvestatus", approveStatus);
        }
        ADVERT_HELPER.update(adverts);
    }

    /**
     * Carries each snapshot entry's isaudit to its advert; the adverts that go through approval get
     * {@code approveStatus} (as do their entries).
     */
    public void updateApproveStatusByAuditSnap(DynamicObjectCollection advertSnaps, String approveStatus) {
        for (DynamicObject advertSnap : advertSnaps) {
            DynamicObject advert = ADVERT_HELPER.loadSingle(advertSnap.getLong("advert"));
            if (advert == null) {
                continue;
            }
            boolean isAudit = advertSnap.getBoolean("isaudit");
            advert.set("isaudit", isAudit);
            if (isAudit) {
                advert.set("approvestatus", approveStatus);
                advertSnap.set("approvestatus", approveStatus);
            }
            ADVERT_HELPER.updateOne(advert);
        }
    }

    public DynamicObject[] getAdvertListByFilter(QFilter[] filters, String props) {
        return ADVERT_HELPER.query(props, filters);
    }
}
