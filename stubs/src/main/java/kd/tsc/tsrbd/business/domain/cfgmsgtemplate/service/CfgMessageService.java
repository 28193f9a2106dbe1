// Stand-in for the sibling app's message-template service: a channel is on when the template view's
// data entity holds true under the channel's number ("email", "sms", "yunzhijia").
package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

import kd.bos.form.IFormView;
import kd.tsc.tsrbd.common.enums.CfmMsgChannel;

public class CfgMessageService {

    public static boolean isSendChannelMsg(IFormView msgTplView, CfmMsgChannel channel) {
        return msgTplView.getModel().getDataEntity().getBoolean(channel.getNumber());
    }
}
