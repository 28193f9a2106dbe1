package kd.tsc.tsirm.common.enums.advert;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import kd.tsc.tsrbd.common.constants.ChannelConstants;

/**
 * The channel-specific fields of an advert that each channel shows; ALL holds every such field.
 */
public enum ChannelFieldEnum {
    OFFICIAL(1010L, "istop", "isurgent"),
    INTRECO(ChannelConstants.INTRECO_CHANNEL_ID, "istop", "isurgent", "isreward", "reward", "rewardrule",
            "rewardpoint", "rewardruledesc", "rewardamountflex", "rewardcurrency"),
    ALL(0L, allFields());

    /** Fields the advert detail page keeps visible even for a channel that does not show them. */
    private static final Set<String> PUBLIC_FOR_DETAIL = new LinkedHashSet<>(Arrays.asList("istop", "isurgent"));

    private final long channelId;

    private final String[] fields;

    ChannelFieldEnum(long channelId, String... fields) {
        this.channelId = channelId;
        this.fields = fields;
    }

    public String[] getFields() {
        return fields.clone();
    }

    /** The fields the channel shows; empty when the channel has none of its own. */
    public static String[] getFieldsByChannel(long channelId) {
        for (ChannelFieldEnum channel : values()) {
            if (channel != ALL && channel.channelId == channelId) {
                return channel.getFields();
            }
        }
        return new String[0];
    }

    public static boolean isPublicForDetail(String field) {
        return PUBLIC_FOR_DETAIL.contains(field);
    }

    private static String[] allFields() {
        Set<String> all = new LinkedHashSet<>(Arrays.asList(OFFICIAL.fields));
        all.addAll(Arrays.asList(INTRECO.fields));
        return all.toArray(new String[0]);
    }
}
