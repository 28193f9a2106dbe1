/*
 * A singleton that filters talent pools by security level against the current user.
 */
package kd.tsc.tsirm.business.domain.talentpool.service;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * 人才库名单服务
 */
public class TalentListServiceHelper {

    private static final TalentListServiceHelper INSTANCE = new TalentListServiceHelper();

    private static final HRBaseServiceHelper USER_HELPER = new HRBaseServiceHelper("bos_user");

    private TalentListServiceHelper() {
    }

    public static TalentListServiceHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 人才库保密等级：人才库无保密等级（seclevel.index 为 0）时所有人可见，否则当前用户（bos_user 的
     * seclevel.index）不低于人才库的等级才可见。顺序与重复数据保持不变。
     */
    public DynamicObject[] judgeSecurityAndDese(DynamicObject[] talentPools) {
        DynamicObject user = USER_HELPER.loadSingle(TSCRequestContext.getUserId());
        // A user who is not found gets index 0 and so sees only pools without a security level.
        // For example, a user at index 2 keeps pools with index 0, 1 or 2 and drops those at index
        // 3.
        int userSecIndex = user == null ? 0 : user.getInt("seclevel.index");
        return Arrays.stream(talentPools)
                .filter(pool -> pool.getInt("seclevel.index") <= userSecIndex)
                .toArray(DynamicObject[]::new);
    }
}
