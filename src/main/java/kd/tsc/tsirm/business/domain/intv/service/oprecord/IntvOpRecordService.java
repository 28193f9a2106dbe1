/*
 * Builds, without saving, the operation record for urging an applicant to answer an interview. The
 * model fills the same fields that IntvORBasicService.sendStdRsmOpRecord copies into a
 * tsirm_oprecord row. It can therefore be saved by passing it in a list to that method.
 */
package kd.tsc.tsirm.business.domain.intv.service.oprecord;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.common.entity.oprecord.OprecordMessageModel;

/**
 * Operation-record models of interview operations.
 */
public class IntvOpRecordService {

    /**
     * 催促答复
     */
    public static final String HASTEN_REPLY = "hastenreply";

    private static final IntvOpRecordService INTV_OP_RECORD_SERVICE = new IntvOpRecordService();

    private IntvOpRecordService() {
    }

    public static IntvOpRecordService getInstance() {
        return INTV_OP_RECORD_SERVICE;
    }

    /**
     * The record of urging the applicant of the application file to answer the interview, done by
     * the current user now.
     */
    public OprecordMessageModel getHastenReplyOM(DynamicObject application, String interviewTitle) {
        OprecordMessageModel model = new OprecordMessageModel();
        model.setObjNumber("tsirm_appfile");
        // The application row must carry both id and stdrsm. The record is filed under the
        // application file and also linked to its standard resume.
        model.setObjId(application.getLong("id"));
        model.setStdRsmId(application.getLong("stdrsm"));
        model.setOperateType(HASTEN_REPLY);
        // A null title becomes empty text, so the placeholder never shows null.
        model.setContent(ResManager.loadKDString("催促候选人答复面试：{0}", "IntvOpRecordService_0", "tsc-tsirm-business",
                interviewTitle == null ? "" : interviewTitle));
        model.setOperatorId(TSCRequestContext.getUserId());
        model.setOperateTime(new Date());
        return model;
    }
}
