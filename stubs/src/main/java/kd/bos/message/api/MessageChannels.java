// Stand-in for the platform's message channels: each channel's number, also the user property
// holding that channel's address.
package kd.bos.message.api;

public enum MessageChannels {

    EMAIL("email");

    private final String number;

    MessageChannels(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
