// Stand-in for the sibling app's recruitment channel constants: the preset channel ids.
package kd.tsc.tsrbd.common.constants;

public class ChannelConstants {

    /** The internal-recommendation channel (a row of tsrbd_recruchnlnm). */
    public static final long INTRECO_CHANNEL_ID = 1180L;
}
