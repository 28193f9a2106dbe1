// Stand-in for the platform's permission service. Grants are rows of the stand-in entity
// "perm_grant": user (user id), entity (form or entity number), permitem (permission item id),
// org (org id; 0 or unset grants it for all orgs). A grant whose permitem is "superuser" makes
// that user a super user.
package kd.bos.servicehelper.permission;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class PermissionServiceHelper {

    private static final HRBaseServiceHelper GRANT_HELPER = new HRBaseServiceHelper("perm_grant");

    public static boolean isSuperUser(long userId) {
        return GRANT_HELPER.isExists(new QFilter("user", "=", userId).and("permitem", "=", "superuser").toArray());
    }

    public static boolean checkPermission(long userId, String entityNumber, String permItem) {
        return isSuperUser(userId) || grants(userId, entityNumber, permItem).length > 0;
    }

    /** The orgs where the user holds the item; all orgs for a super user or an org-less grant. */
    public static HasPermOrgResult getAllPermOrgs(long userId, String entityNumber, String permItem) {
        DynamicObject[] grants = grants(userId, entityNumber, permItem);
        boolean allOrgs = isSuperUser(userId)
                || Arrays.stream(grants).anyMatch(grant -> grant.getLong("org") == 0L);
        List<Long> orgIds = Arrays.stream(grants).map(grant -> grant.getLong("org"))
                .filter(org -> org != 0L).distinct().collect(Collectors.toList());
        return new HasPermOrgResult(allOrgs, orgIds);
    }

    private static DynamicObject[] grants(long userId, String entityNumber, String permItem) {
        return GRANT_HELPER.query(new QFilter("user", "=", userId).and("entity", "=", entityNumber)
                .and("permitem", "=", permItem).toArray());
    }
}
