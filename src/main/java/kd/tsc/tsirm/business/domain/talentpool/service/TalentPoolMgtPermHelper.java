/*
 * Answers permission questions for the current user: which organizations are permitted for a form
 * and permission item, and whether the user is a super user.
 */
package kd.tsc.tsirm.business.domain.talentpool.service;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 人才库管理的权限：当前用户
 */
public class TalentPoolMgtPermHelper {

    private static final HRBaseServiceHelper ORG_HELPER = new HRBaseServiceHelper("bos_org");

    private TalentPoolMgtPermHelper() {
    }

    /**
     * @return 是否全部组织有权，以及有权的组织id（全部组织有权时为所有组织）
     */
    public static Pair<Boolean, List<Long>> getAllPermOrg(String formId, String permItem) {
        HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(TSCRequestContext.getUserId(), formId, permItem);
        // When the user has permission on all organizations, the ids of every bos_org row are
        // loaded without a filter, so callers get an explicit list in both cases; otherwise the
        // permitted ids come from the permission result.
        if (result.hasAllOrgPerm()) {
            List<Long> allOrgIds = Arrays.stream(ORG_HELPER.query("id", new QFilter[0]))
                    .map(org -> org.getLong("id")).collect(Collectors.toList());
            return Pair.of(Boolean.TRUE, allOrgIds);
        }
        return Pair.of(Boolean.FALSE, result.getHasPermOrgs());
    }

    public static boolean isSuperUser() {
        return PermissionServiceHelper.isSuperUser(TSCRequestContext.getUserId());
    }
}
