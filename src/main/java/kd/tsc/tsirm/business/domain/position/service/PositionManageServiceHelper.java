/*
 * Maps in both directions between positions and the mailboxes on their tsirm_positionmanage
 * records. getPositionBoByMailId reads every record and keeps those whose mailinfo entries hold
 * any given mailbox id. getMailInfoIdByPositionBo filters the records by position and groups their
 * mailbox ids by position id.
 */
package kd.tsc.tsirm.business.domain.position.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @Desc 职位管理记录的投递邮箱（mailinfo 多选基础资料）
 */
public class PositionManageServiceHelper {

    private static final HRBaseServiceHelper POSITION_MANAGE_HELPER = new HRBaseServiceHelper("tsirm_positionmanage");

    private PositionManageServiceHelper() {
    }

    /**
     * The ids of the positions whose management records use any of the mailboxes.
     */
    public static List<Long> getPositionBoByMailId(List<Long> mailIds) {
        List<Long> positionIds = new ArrayList<>();
        // The null filter loads every record, and matching is done in memory, so the cost grows
        // with the whole table.
        for (DynamicObject positionManage : POSITION_MANAGE_HELPER.query(null)) {
            boolean usesMail = positionManage.getDynamicObjectCollection("mailinfo").stream()
                    .anyMatch(mail -> mailIds.contains(mail.getLong("fbasedataid")));
            if (usesMail) {
                positionIds.add(positionManage.getLong("position"));
            }
        }
        return positionIds;
    }

    /**
     * Each position's mailbox ids; null when none of the positions has a mailbox.
     */
    public static Map<Long, List<Long>> getMailInfoIdByPositionBo(List<Long> positionIds) {
        Map<Long, List<Long>> mailIdsByPosition = new HashMap<>(positionIds.size());
        QFilter positionFilter = new QFilter("position", "in", positionIds);
        for (DynamicObject positionManage : POSITION_MANAGE_HELPER.query(positionFilter.toArray())) {
            for (DynamicObject mail : positionManage.getDynamicObjectCollection("mailinfo")) {
                // Records of the same position add to one list. A position with no mailboxes gets
                // no key.
                mailIdsByPosition.computeIfAbsent(positionManage.getLong("position"), id -> new ArrayList<>())
                        .add(mail.getLong("fbasedataid"));
            }
        }
        // Callers get null, not an empty map, when no mailbox is found.
        return mailIdsByPosition.isEmpty() ? null : mailIdsByPosition;
    }
}
