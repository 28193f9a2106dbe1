/*
 * Provides static queries over application files, standard resumes, talent pools and reserve
 * records, each filtered by an id list.
 */
package kd.tsc.tsirm.business.domain.talentpool.helper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 人才库功能的数据查询
 */
public class TalentPoolFunHelper {

    private static final HRBaseServiceHelper APP_FILE_HELPER = new HRBaseServiceHelper("tsirm_appfile");

    private static final HRBaseServiceHelper STD_RSM_HELPER = new HRBaseServiceHelper("tsirm_stdrsm");

    private static final HRBaseServiceHelper TALENT_POOL_HELPER = new HRBaseServiceHelper("tsirm_talentpoolmgt");

    private static final HRBaseServiceHelper RESERVE_HELPER = new HRBaseServiceHelper("tsirm_reservere");

    private TalentPoolFunHelper() {
    }

    /**
     * 申请档案：待分配人才页面读取 fullname、stdrsm，其余页面读取 name、stdrsm.id
     */
    public static DynamicObjectCollection getAppFileDtCollection(List<Long> appFileIds, String pageNumber) {
        // The page number tsirm_rsm_unallocated selects fullname and stdrsm; any other page, null
        // included, selects name and stdrsm.id, so callers must read the field names that match
        // their page.
        String selectProperties = "tsirm_rsm_unallocated".equals(pageNumber) ? "id,fullname,number,stdrsm"
                : "id,name,number,stdrsm.id";
        return APP_FILE_HELPER.queryOriginalCollection(selectProperties, new QFilter("id", "in", appFileIds).toArray());
    }

    public static DynamicObject[] queryCandidateDtArrays(List<Long> stdRsmIds) {
        // Loads mid and datastatus along with the display fields, so callers can resolve main
        // resumes and recognise blacklisted or deleted ones from the same rows.
        return STD_RSM_HELPER.query("id,mid,fullname,number,datastatus", new QFilter("id", "in", stdRsmIds).toArray());
    }

    public static DynamicObject[] queryTalentPoolDtArrays(List<Long> talentPoolIds) {
        return TALENT_POOL_HELPER.query("id,number,name,masterid", new QFilter("id", "in", talentPoolIds).toArray());
    }

    /**
     * Both filters apply together, so only reserves whose pool and resume are each in their list
     * are returned; the caller chooses the fields.
     */
    public static DynamicObject[] queryReserve(String selectProperties, List<Long> talentPoolIds, List<Long> stdRsmIds) {
        return RESERVE_HELPER.query(selectProperties, new QFilter[]{new QFilter("talentpool", "in", talentPoolIds),
                new QFilter("stdrsm", "in", stdRsmIds)});
    }
}
