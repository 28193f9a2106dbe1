// Stand-in for the platform's queue publisher: each message published is recorded as a row of the
// stand-in entity "mq_message" (region, queue, message as JSON, publishtime).
package kd.bos.mq;

import java.util.Date;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class MessagePublisher {

    private static final HRBaseServiceHelper MESSAGE_HELPER = new HRBaseServiceHelper("mq_message");

    private final String region;
    private final String queue;
    private boolean closed;

    MessagePublisher(String region, String queue) {
        this.region = region;
        this.queue = queue;
    }

    public void publish(Object message) {
        if (closed) {
            throw new IllegalStateException("publisher closed: " + queue);
        }
        DynamicObject row = MESSAGE_HELPER.generateEmptyDynamicObject();
        row.set("region", region);
        row.set("queue", queue);
        row.set("message", JSON.toJSONString(message));
        row.set("publishtime", new Date());
        MESSAGE_HELPER.saveOne(row);
    }

    public void close() {
        closed = true;
    }
}
