/*
 * Records what one edit changed in one interview group. It splits interviewer ids into added,
 * removed and unchanged lists, keeps flags for a changed time and a changed address, and holds the
 * group row as it was before the edit. The three lists start empty and have no setters, so callers
 * fill them in place through the getters.
 */
package kd.tsc.tsirm.business.domain.intv.service.intvupdate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * What an edit of an interview arrangement changed in one interview group.
 */
public class ArgIntvUpdateResultEntity {

    private List<Long> interViewerIdAdd = new ArrayList<>();

    private List<Long> interViewerIdDelete = new ArrayList<>();

    private List<Long> interViewerIdNoChange = new ArrayList<>();

    /**
     * Defaults to false, meaning unchanged, until a caller sets it.
     */
    private boolean groupIntvTimeChange;

    private boolean groupIntvAddrChange;

    /**
     * The group as it was before the edit.
     */
    private DynamicObject oldGroupDO;

    public List<Long> getInterViewerIdAdd() {
        return interViewerIdAdd;
    }

    public List<Long> getInterViewerIdDelete() {
        return interViewerIdDelete;
    }

    public List<Long> getInterViewerIdNoChange() {
        return interViewerIdNoChange;
    }

    public boolean isGroupIntvTimeChange() {
        return groupIntvTimeChange;
    }

    public void setGroupIntvTimeChange(boolean groupIntvTimeChange) {
        this.groupIntvTimeChange = groupIntvTimeChange;
    }

    public boolean isGroupIntvAddrChange() {
        return groupIntvAddrChange;
    }

    public void setGroupIntvAddrChange(boolean groupIntvAddrChange) {
        this.groupIntvAddrChange = groupIntvAddrChange;
    }

    public DynamicObject getOldGroupDO() {
        return oldGroupDO;
    }

    public void setOldGroupDO(DynamicObject oldGroupDO) {
        this.oldGroupDO = oldGroupDO;
    }
}
