// Stand-in for the platform's message centre: each message sent is recorded as a row of the
// stand-in entity "msg_message" (texts in zh_CN, receivers as a comma list, params as JSON).
package kd.bos.servicehelper.workflow;

import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class MessageCenterServiceHelper {

    private static final HRBaseServiceHelper MESSAGE_HELPER = new HRBaseServiceHelper("msg_message");

    public static Long sendMessage(MessageInfo message) {
        DynamicObject row = MESSAGE_HELPER.generateEmptyDynamicObject();
        row.set("type", message.getType());
        row.set("notifytype", message.getNotifyType());
        row.set("title", message.getTitle() != null ? message.getTitle() : text(message.getMessageTitle()));
        row.set("content", text(message.getMessageContent()));
        row.set("tag", text(message.getMessageTag()));
        row.set("receivers", message.getUserIds() == null ? null
                : message.getUserIds().stream().map(String::valueOf).collect(Collectors.joining(",")));
        row.set("senderid", message.getSenderId());
        row.set("sendername", message.getSenderName());
        row.set("entitynumber", message.getEntityNumber());
        row.set("bizdataid", message.getBizDataId());
        row.set("contenturl", message.getContentUrl());
        row.set("templatenumber", message.getTemplateNumber());
        row.set("params", message.getParams() == null ? null : JSON.toJSONString(message.getParams()));
        MESSAGE_HELPER.saveOne(row);
        return (Long) row.getPkValue();
    }

    private static String text(ILocaleString text) {
        return text == null ? null : text.getLocaleValue();
    }
}
