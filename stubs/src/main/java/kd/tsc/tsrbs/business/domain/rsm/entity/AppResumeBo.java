// Stand-in for the sibling app's application-resume business object: the resume row and its delivery.
package kd.tsc.tsrbs.business.domain.rsm.entity;

import kd.bos.dataentity.entity.DynamicObject;

public class AppResumeBo {

    private DynamicObject rsm;
    private DynamicObject delivery;

    public DynamicObject getRsm() {
        return rsm;
    }

    public void setRsm(DynamicObject rsm) {
        this.rsm = rsm;
    }

    public DynamicObject getDelivery() {
        return delivery;
    }

    public void setDelivery(DynamicObject delivery) {
        this.delivery = delivery;
    }
}
