// Stand-in for the sibling app's work-address service: address details are rows of "hbss_addressdetail"
// (country, city, detailaddr: references with a name).
package kd.tsc.tsrbd.business.domain.workaddress.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class HbssAddressDetailDataHelper {

    private static final HRBaseServiceHelper ADDRESS_DETAIL_HELPER = new HRBaseServiceHelper("hbss_addressdetail");

    private static final HbssAddressDetailDataHelper INSTANCE = new HbssAddressDetailDataHelper();

    private HbssAddressDetailDataHelper() {
    }

    public static HbssAddressDetailDataHelper getInstance() {
        return INSTANCE;
    }

    public DynamicObject loadSingle(Object id) {
        return ADDRESS_DETAIL_HELPER.loadSingle(id);
    }
}
