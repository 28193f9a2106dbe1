// Stand-in for the sibling app's message channels of the message templates, by number.
package kd.tsc.tsrbd.common.enums;

public enum CfmMsgChannel {

    EMAIL("email"),
    SMS("sms"),
    YUNZHIJIA("yunzhijia");

    private final String number;

    CfmMsgChannel(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
