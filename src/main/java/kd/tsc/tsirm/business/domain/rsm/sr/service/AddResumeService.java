package kd.tsc.tsirm.business.domain.rsm.sr.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AddResumeService {

    private static final HRBaseServiceHelper DELIVERY_HELPER = new HRBaseServiceHelper("tsirm_delivery");

    private AddResumeService() {
    }

    /**
     * A new, unsaved delivery with the ids of its recruitment media, application method, resume
     * acquisition method and recruitment channel.
     */
    public static DynamicObject generateDeliveryDt(Long media, Long appMthd, Long resAcqMthd, Long recruChnlNm) {
        DynamicObject delivery = DELIVERY_HELPER.generateEmptyDynamicObject();
        delivery.set("media", media);
        delivery.set("appmthd", appMthd);
        delivery.set("resacqmthd", resAcqMthd);
        delivery.set("recruchnlnm", recruChnlNm);
        return delivery;
    }
}
