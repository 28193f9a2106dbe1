/*
 * Creates a batch of generated positions, one for each index from start inclusive to end
 * exclusive, each with a matching position-management record. run loads the shared organisation,
 * admin org, recruitment type and process records once, then fills both arrays slot by slot. It
 * saves and commits the positions, and only then saves the management records without validation.
 */
package kd.tsc.tsirm.business.domain.genedatautil;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.id.ID;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class GenerateDataJob implements Runnable {

    private int start;
    private int end;

    public GenerateDataJob(int start, int end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public void run() {
        HRBaseServiceHelper positionHelper = new HRBaseServiceHelper("tsirm_position");
        HRBaseServiceHelper positionMngHelper = new HRBaseServiceHelper("tsirm_positionmanage");

        // Arrays are sized end - start, so start 0 and end 3 give slots 0 to 2. If end is less
        // than start this throws NegativeArraySizeException, and equal values give empty arrays.
        DynamicObject[] positionDys = new DynamicObject[end - start];
        DynamicObject[] positionMngDys = new DynamicObject[end - start];

        HRBaseServiceHelper orgHelper = HRBaseServiceHelper.create("bos_org");
        HRBaseServiceHelper adminOrgHelper = HRBaseServiceHelper.create("haos_adminorghr");
        HRBaseServiceHelper recrutypHelper = HRBaseServiceHelper.create("hbss_recrutyp");
        HRBaseServiceHelper rqmtprocHelper = HRBaseServiceHelper.create("tsrbd_rqmtproc");

        DynamicObject orgDy = orgHelper.loadSingle(100000L);
        DynamicObject adminOrgDy = adminOrgHelper.loadSingle(100000L);
        DynamicObject recrutypDY = recrutypHelper.loadSingle(1030L);
        DynamicObject rqmtprocDy = rqmtprocHelper.loadSingle(1020L);

        // One time stamp per run, so all positions in the batch share a name prefix.
        long currentTimeMillis = System.currentTimeMillis();
        for (int i = start; i < end; i++) {
            DynamicObject positionDy = positionHelper.generateEmptyDynamicObject();
            DynamicObject positionMngDy = positionMngHelper.generateEmptyDynamicObject();
            long positionId = ID.genLongId();

            positionDy.set("id", positionId);
            positionDy.set("createorg", orgDy);
            positionDy.set("adminorg", adminOrgDy);
            positionDy.set("reccategory", recrutypDY);
            // Names use i + 1, so index 0 appears as 1 and start 4 to end 6 gives 5 and 6.
            positionDy.set("name", ResManager.loadKDString("{0}_开发-工具生成_{1}"
                    , "GenerateDataJob_0", "tsc-tsirm-business"
                    , currentTimeMillis, i + 1));
            positionDy.set("recruitnum", 1);
            positionDy.set("posrespon", ResManager.loadKDString("开发"
                    , "GenerateDataJob_1", "tsc-tsirm-business"));
            positionDy.set("anoposrequirement", ResManager.loadKDString("两年开发经历"
                    , "GenerateDataJob_2", "tsc-tsirm-business"));
            // The multi-value adminorgs field is replaced by a new collection with one row
            // pointing at the same admin org id used for adminorg.
            DynamicObjectCollection adminOrgColl = new DynamicObjectCollection();
            DynamicObject adminOrgsDy = new DynamicObject(positionDy.
                    getDynamicObjectCollection("adminorgs").getDynamicObjectType());
            adminOrgsDy.set("fbasedataid", 100000L);
            adminOrgColl.add(adminOrgsDy);
            positionDy.set("adminorgs", adminOrgColl);

            // The id generated above links the management record to its position before either is
            // saved.
            positionMngDy.set("position", positionId);
            positionMngDy.set("recruproc", rqmtprocDy);

            positionDys[i - start] = positionDy;
            positionMngDys[i - start] = positionMngDy;
        }
        // Positions are saved first because each management record points at one; when they
        // fail, no management record is saved.
        if (!OperationServiceHelper.executeOperate("saveandcommit", "tsirm_position",
                positionDys, OperateOption.create()).isSuccess()) {
            return;
        }

        OperationServiceHelper.executeOperate("savewithoutvalidator", "tsirm_positionmanage",
                positionMngDys, OperateOption.create());
    }

}
