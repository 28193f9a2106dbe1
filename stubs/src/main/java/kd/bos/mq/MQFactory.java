// Stand-in for the platform's message-queue factory: hands out publishers that record each message.
package kd.bos.mq;

public class MQFactory {

    private static final MQFactory INSTANCE = new MQFactory();

    public static MQFactory get() {
        return INSTANCE;
    }

    public MessagePublisher createSimplePublisher(String region, String queue) {
        return new MessagePublisher(region, queue);
    }
}
