/*
 * Turns operation-record models into tsirm_oprecord rows and saves them with a single call. Each
 * model is copied field by field onto an empty row from the shared helper. The rows are collected
 * into an array, and the whole array is passed to one save.
 */
package kd.tsc.tsirm.business.domain.intv.service.oprecord;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbs.common.entity.oprecord.OprecordMessageModel;

/**
 * Writes operation records of the standard resume, one tsirm_oprecord row per model.
 */
public class IntvORBasicService {

    /**
     * One helper bound to tsirm_oprecord both creates the empty rows and saves them.
     */
    private static final HRBaseServiceHelper OP_RECORD_HELPER = new HRBaseServiceHelper("tsirm_oprecord");

    private static final IntvORBasicService INTV_OR_BASIC_SERVICE = new IntvORBasicService();

    private IntvORBasicService() {
    }

    public static IntvORBasicService getInstance() {
        return INTV_OR_BASIC_SERVICE;
    }

    /**
     * The operator id and time are copied from the model as given, not stamped here. An empty list
     * still reaches save, as an empty array.
     */
    public void sendStdRsmOpRecord(List<OprecordMessageModel> models) {
        DynamicObject[] records = models.stream().map(model -> {
            DynamicObject record = OP_RECORD_HELPER.generateEmptyDynamicObject();
            record.set("objnumber", model.getObjNumber());
            record.set("objid", model.getObjId());
            record.set("stdrsm", model.getStdRsmId());
            record.set("operatetype", model.getOperateType());
            record.set("content", model.getContent());
            record.set("operator", model.getOperatorId());
            record.set("operatetime", model.getOperateTime());
            return record;
        }).toArray(DynamicObject[]::new);
        OP_RECORD_HELPER.save(records);
    }
}
