package kd.tsc.tsirm.business.domain.advert.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.common.constants.advert.AdvertFieldConstants;

/**
 * Workflow and write-back steps of the advert change bills.
 */
public class AdvertTplExCommonHelper {

    private static final HRBaseServiceHelper ADVERT_HELPER = new HRBaseServiceHelper("tsirm_advertdetailex");

    /** Entry fields that belong to the entry itself, not to the advert snapshot. */
    private static final Set<String> ENTRY_FIELDS = new HashSet<>(Arrays.asList("id", "advert", "isaudit",
            "approvestatus", "seq"));

    private AdvertTplExCommonHelper() {
    }

    /** The error text when no workflow is set up for the bill, else empty. */
    public static String matchWorkflowCheck(DynamicObject advBill) {
        if (WorkflowServiceHelper.hasWorkflow(advBill.getDynamicObjectType().getName())) {
            return "";
        }
        return AdvertFieldConstants.notHasWorkFlow();
    }

    /** Saves the bill and starts its workflow. */
    public static void touchOffWorkFlow(DynamicObject advBill) {
        AdvertApprovalDataHelper.getInstance().saveByList(Collections.singletonList(advBill));
        WorkflowServiceHelper.startProcess(advBill);
    }

    /**
     * Writes the bills' snapshot entries back to their adverts, publishing or holding each by its dates,
     * saves and returns those adverts. With {@code skipAudit}, adverts whose change goes through
     * approval (isaudit) are left as they are. Each written entry takes its advert's approval status.
     */
    public static List<DynamicObject> updateAdvertByApproval(DynamicObject[] advBills, boolean skipAudit) {
        List<DynamicObject> adverts = new ArrayList<>();
        for (DynamicObject advBill : advBills) {
            for (DynamicObject advertSnap : advBill.getDynamicObjectCollection("entryentity")) {
                DynamicObject advert = ADVERT_HELPER.loadSingle(advertSnap.getLong("advert"));
                if (advert == null || skipAudit && advert.getBoolean("isaudit")) {
                    continue;
                }
                for (String field : new ArrayList<>(advertSnap.getValues().keySet())) {
                    if (!ENTRY_FIELDS.contains(field)) {
                        advert.set(field, advertSnap.get(field));
                    }
                }
                advert.set("isaudit", Boolean.FALSE);
                AdvertBizService.getInstance().pubOrWaitByStart(advert);
                advertSnap.set("approvestatus", advert.getString("approvestatus"));
                adverts.add(advert);
            }
        }
        ADVERT_HELPER.save(adverts.toArray(new DynamicObject[0]));
        return adverts;
    }
}
