package kd.tsc.tsirm.business.domain.advert.service;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Builds advert change bills (tsirm_advbill): each entry of "entryentity" is a snapshot of one
 * advert's fields, with "advert" holding the advert's id.
 */
public class AdvBillTplDataHelper {

    private static final HRBaseServiceHelper ADV_BILL_HELPER = new HRBaseServiceHelper("tsirm_advbill");

    /** Advert fields that describe its state rather than its content, left out of a snapshot. */
    private static final Set<String> STATE_FIELDS = new HashSet<>(Arrays.asList("id", "advertstatus",
            "approvestatus", "approvalid", "isaudit", "pubtime", "refreshtime"));

    private AdvBillTplDataHelper() {
    }

    private static class Holder {
        private static final AdvBillTplDataHelper HELPER = new AdvBillTplDataHelper();
    }

    public static AdvBillTplDataHelper getInstance() {
        return Holder.HELPER;
    }

    /**
     * A new, unsaved change bill of the edited advert: id, bill number "ADVB" + day + 4-digit sequence
     * after the day's highest stored one, the advert's id and one snapshot entry of the advert.
     */
    public DynamicObject genAdvBillByAdvertEdit(DynamicObject advert) {
        DynamicObject advBill = ADV_BILL_HELPER.generateEmptyDynamicObject();
        advBill.set("id", ID.genLongId());
        String prefix = "ADVB" + new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date());
        DynamicObject[] last = ADV_BILL_HELPER.query("billno", new QFilter("billno", "like", prefix + "%").toArray(), "billno desc", 1);
        int seq = last.length == 0 ? 1 : Integer.parseInt(last[0].getString("billno").substring(prefix.length())) + 1;
        advBill.set("billno", prefix + String.format(Locale.ROOT, "%04d", seq));
        advBill.set("advert", advert.getLong("id"));
        DynamicObject advertSnap = advBill.getDynamicObjectCollection("entryentity").addNew();
        for (String field : advert.getValues().keySet()) {
            if (!STATE_FIELDS.contains(field)) {
                advertSnap.set(field, advert.get(field));
            }
        }
        advertSnap.set("advert", advert.getLong("id"));
        advertSnap.set("isaudit", Boolean.TRUE);
        return advBill;
    }
}
