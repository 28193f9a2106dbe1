package kd.tsc.tsirm.business.domain.advert.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The advert change bills (tsirm_advbill). Bill status: A saved or sent back, B in approval,
 * C approved.
 */
public class AdvertApprovalDataHelper {

    private static final HRBaseServiceHelper APPROVAL_HELPER = new HRBaseServiceHelper("tsirm_advbill");

    private AdvertApprovalDataHelper() {
    }

    private static class Holder {
        private static final AdvertApprovalDataHelper HELPER = new AdvertApprovalDataHelper();
    }

    public static AdvertApprovalDataHelper getInstance() {
        return Holder.HELPER;
    }

    /** The bill (billno, billstatus, auditstatus), or null when it no longer exists. */
    public DynamicObject getApprovalStatusById(long approvalId) {
        return APPROVAL_HELPER.queryOne("id,billno,billstatus,auditstatus", approvalId);
    }

    /** Publishing is blocked only while the bill is in approval: status B, or just submitted (auditstatus B). */
    public boolean canPubByAdvertId(DynamicObject approval) {
        return approval == null
                || !"B".equals(approval.getString("billstatus")) && !"B".equals(approval.getString("auditstatus"));
    }

    /** Editing is blocked until the bill is approved. */
    public boolean canEditByAdvertId(DynamicObject approval) {
        return approval == null || "C".equals(approval.getString("billstatus"));
    }

    public DynamicObject loadApprovalData(long approvalId) {
        return APPROVAL_HELPER.loadSingle(approvalId);
    }

    public void deleteById(long approvalId) {
        APPROVAL_HELPER.deleteOne(approvalId);
    }

    public void saveByList(List<DynamicObject> approvals) {
        APPROVAL_HELPER.save(approvals.toArray(new DynamicObject[0]));
    }
}
