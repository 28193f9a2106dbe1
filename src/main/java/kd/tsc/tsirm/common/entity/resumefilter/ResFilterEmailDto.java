/*
 * Carries one resume-filter email round: the sender, the filter recommendation it belongs to, the
 * filter tasks to list for each receiving handler, and the sender's department text. All fields
 * start null and are filled by setters in any order; nothing is checked.
 */
package kd.tsc.tsirm.common.entity.resumefilter;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 简历筛选邮件：发送人、推荐筛选单、每个处理人的筛选任务与发送人部门
 */
public class ResFilterEmailDto {

    private String sendUserName;

    /**
     * A Long wrapper, null until setSendUserId runs.
     */
    private Long sendUserId;

    /**
     * The id of the filter recommendation (tsirm_filterrecommend).
     */
    private Long resscrId;

    /**
     * Each handler's user id with that handler's resume filter tasks.
     */
    private Map<Long, List<DynamicObject>> receiverUserMap;

    private String department;

    public String getSendUserName() {
        return sendUserName;
    }

    public void setSendUserName(String sendUserName) {
        this.sendUserName = sendUserName;
    }

    public Long getSendUserId() {
        return sendUserId;
    }

    public void setSendUserId(Long sendUserId) {
        this.sendUserId = sendUserId;
    }

    public Long getResscrId() {
        return resscrId;
    }

    public void setResscrId(Long resscrId) {
        this.resscrId = resscrId;
    }

    /**
     * Returns the same map that was set, so edits made through it change this object's content.
     */
    public Map<Long, List<DynamicObject>> getReceiverUserMap() {
        return receiverUserMap;
    }

    public void setReceiverUserMap(Map<Long, List<DynamicObject>> receiverUserMap) {
        this.receiverUserMap = receiverUserMap;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }
}
