// Stand-in for the platform's ORM utilities: the full name of an administrative division, its
// ancestors' names then its own, read from rows of "bd_admindivision" (name, parent).
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ORMUtil {

    private static final HRBaseServiceHelper DIVISION_HELPER = new HRBaseServiceHelper("bd_admindivision");

    /** Null when the id is empty or names no division. */
    public static String getAdminDivisionFullName(String divisionId) {
        if (divisionId == null || divisionId.trim().isEmpty()) {
            return null;
        }
        DynamicObject division = DIVISION_HELPER.loadSingle(Long.valueOf(divisionId.trim()));
        if (division == null) {
            return null;
        }
        StringBuilder fullName = new StringBuilder();
        while (division != null) {
            fullName.insert(0, division.getString("name"));
            long parentId = division.getLong("parent");
            division = parentId == 0L ? null : DIVISION_HELPER.loadSingle(parentId);
        }
        return fullName.toString();
    }
}
