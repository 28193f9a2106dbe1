/*
 * Supplies advert messages in the current language, loaded on each call through ResManager by
 * resource key in the tsc-tsirm-business project.
 */
package kd.tsc.tsirm.common.constants.advert;

import kd.bos.dataentity.resource.ResManager;

public class AdvertFieldConstants {

    private AdvertFieldConstants() {
    }

    public static String notHasWorkFlow() {
        return ResManager.loadKDString("未配置审批工作流，无法提交审批，请联系管理员。", "AdvertFieldConstants_0",
                "tsc-tsirm-business");
    }

    public static String successPub() {
        return ResManager.loadKDString("广告发布成功。", "AdvertFieldConstants_1", "tsc-tsirm-business");
    }
}
