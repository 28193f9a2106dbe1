// Stand-in for the platform's answer to "in which orgs does the user hold this permission".
package kd.bos.servicehelper.permission;

import java.util.List;

public class HasPermOrgResult {

    private final boolean allOrgs;
    private final List<Long> orgIds;

    public HasPermOrgResult(boolean allOrgs, List<Long> orgIds) {
        this.allOrgs = allOrgs;
        this.orgIds = orgIds;
    }

    public boolean hasAllOrgPerm() {
        return allOrgs;
    }

    public List<Long> getHasPermOrgs() {
        return orgIds;
    }
}
