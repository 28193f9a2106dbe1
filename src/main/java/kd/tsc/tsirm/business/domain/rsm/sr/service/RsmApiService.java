/*
 * Recommends standard resumes to positions by creating one application file for each
 * resume-position pair that passes getErrorType, and reports the rejected pairs on the
 * RsmRecommend passed in. recommendPosition loads the resumes and positions once, checks every
 * pair, collects the new rows and saves them together at the end. Rejections are grouped by
 * position into FailPosition entries. The service is a singleton with no mutable state.
 */
package kd.tsc.tsirm.business.domain.rsm.sr.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.rsm.sr.entity.RsmRecommend;
import kd.tsc.tsirm.business.domain.talentpool.service.CheckPermissionHelper;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * 简历对外服务
 */
public class RsmApiService {

    private static final RsmApiService INSTANCE = new RsmApiService();

    private static final HRBaseServiceHelper STD_RSM_HELPER = new HRBaseServiceHelper("tsirm_stdrsm");

    private static final HRBaseServiceHelper POSITION_HELPER = new HRBaseServiceHelper("tsirm_position");

    private static final HRBaseServiceHelper APP_FILE_HELPER = new HRBaseServiceHelper("tsirm_appfile");

    /**
     * 已关闭、已完成的职位状态
     */
    private static final List<String> CLOSED_POSITION_STATUS = Arrays.asList("D", "G");

    private RsmApiService() {
    }

    public static RsmApiService getInstance() {
        return INSTANCE;
    }

    /**
     * 每份简历推荐到每个职位，生成一份申请档案；失败的按职位记入 failPositions
     */
    public void recommendPosition(RsmRecommend rsmRecommend) {
        DynamicObject[] stdRsms = STD_RSM_HELPER.query("id,fullname,number",
                new QFilter("id", "in", rsmRecommend.getStdRsmIds()).toArray());
        DynamicObject[] positions = POSITION_HELPER.query("id,name,number,positionstatus",
                new QFilter("id", "in", rsmRecommend.getPositionIds()).toArray());
        List<DynamicObject> appFiles = new ArrayList<>();
        // Looping over positions first lets one FailPosition gather every resume rejected for that
        // position; a position with no rejections adds no entry.
        for (DynamicObject position : positions) {
            RsmRecommend.FailPosition failPosition = new RsmRecommend.FailPosition();
            failPosition.setPositionDy(position);
            for (DynamicObject stdRsm : stdRsms) {
                String errorType = getErrorType(stdRsm, position);
                if (errorType != null) {
                    failPosition.getStdRsmDys().add(stdRsm);
                    failPosition.getCandidateErrorTypeMap().put(stdRsm.getLong("id"), errorType);
                    continue;
                }
                DynamicObject appFile = APP_FILE_HELPER.generateEmptyDynamicObject();
                appFile.set("stdrsm", stdRsm);
                appFile.set("position", position);
                appFile.set("name", stdRsm.getString("fullname"));
                appFile.set("number", stdRsm.getString("number"));
                appFile.set("creator", TSCRequestContext.getUserId());
                appFile.set("createtime", new Date());
                appFiles.add(appFile);
            }
            if (!failPosition.getStdRsmDys().isEmpty()) {
                rsmRecommend.getFailPositions().add(failPosition);
            }
        }
        // Rows are saved only after all pairs are checked, so the check for code C sees files
        // saved before this call, not the rows built in it.
        APP_FILE_HELPER.save(appFiles.toArray(new DynamicObject[0]));
    }

    /**
     * The first failing check decides the code: A when the current user lacks talent permission on
     * the resume, B when the position status is D or G, and C when a file already links this
     * resume and position; null lets the pair through.
     */
    private String getErrorType(DynamicObject stdRsm, DynamicObject position) {
        if (!CheckPermissionHelper.getInstance().isCurTalentAuth(stdRsm.getLong("id"))) {
            return "A";
        }
        if (CLOSED_POSITION_STATUS.contains(position.getString("positionstatus"))) {
            return "B";
        }
        QFilter appliedFilter = new QFilter("stdrsm", "=", stdRsm.getLong("id"));
        appliedFilter.and("position", "=", position.getLong("id"));
        if (APP_FILE_HELPER.isExists(appliedFilter.toArray())) {
            return "C";
        }
        return null;
    }
}
