// Stand-in for the sibling app's application-resume business object: the resume row, its delivery,
// its entry rows per entity, the employee it belongs to, its publish scope and current department.
package kd.tsc.tsrbs.business.domain.rsm.entity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class AppResumeBo {

    private DynamicObject rsm;
    private DynamicObject delivery;
    private final Map<String, List<DynamicObject>> entries = new LinkedHashMap<>();
    private Long empId;
    private String rsmPubScope;
    private Long currDepartment;

    public DynamicObject getRsm() {
        return rsm;
    }

    public void setRsm(DynamicObject rsm) {
        this.rsm = rsm;
    }

    public DynamicObject getDelivery() {
        return delivery;
    }

    public void setDelivery(DynamicObject delivery) {
        this.delivery = delivery;
    }

    /** Entry rows keyed by their entity number. */
    public Map<String, List<DynamicObject>> getEntries() {
        return entries;
    }

    public void setEntry(String entityNumber, List<DynamicObject> rows) {
        entries.put(entityNumber, rows);
    }

    public Long getEmpId() {
        return empId;
    }

    public void setEmpId(Long empId) {
        this.empId = empId;
    }

    public String getRsmPubScope() {
        return rsmPubScope;
    }

    public void setRsmPubScope(String rsmPubScope) {
        this.rsmPubScope = rsmPubScope;
    }

    public Long getCurrDepartment() {
        return currDepartment;
    }

    public void setCurrDepartment(Long currDepartment) {
        this.currDepartment = currDepartment;
    }
}
