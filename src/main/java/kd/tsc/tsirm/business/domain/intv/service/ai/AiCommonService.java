/*
 * Shows a tip on the given view and returns false when the code equals ai.gai.10009; any other
 * code, null included, returns true and shows nothing.
 */
package kd.tsc.tsirm.business.domain.intv.service.ai;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;

public class AiCommonService {


    public boolean validateGptIfDeleteForView(IFormView view, String code) {
        //校验gpt配置是否存在
        if ("ai.gai.10009".equals(code)) {
            view.showTipNotification(ResManager.loadKDString("GPT提示配置不存在，请联系管理员。", "PositionJdInputService_1", "tsc-tsirm-formplugin", new Object[0]));
            return false;
        }
        return true;
    }
}
