package kd.tsc.tsirm.common.entity.intv.intvmail;

/**
 * How an interview location line is written: the group field holding the video address, the line
 * format (one %s) and the format with the struck-through original location (two %s).
 */
public class InterviewMailAddrParam {

    private final String videoAddressField;

    private final String format;

    private final String changeFormat;

    public InterviewMailAddrParam(String videoAddressField, String format, String changeFormat) {
        this.videoAddressField = videoAddressField;
        this.format = format;
        this.changeFormat = changeFormat;
    }

    public String getVideoAddressField() {
        return videoAddressField;
    }

    public String getFormat() {
        return format;
    }

    public String getChangeFormat() {
        return changeFormat;
    }
}
