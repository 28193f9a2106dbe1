package kd.tsc.tsirm.common.util;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;

/**
 * Interview times are a date plus the start or end time as seconds of the day.
 */
public class IntvDateUtil {

    private IntvDateUtil() {
    }

    /**
     * The time of day in the pattern, e.g. 34200 with "HH:mm" gives "09:30".
     */
    public static String formatTime(long secondsOfDay, String pattern) {
        return LocalTime.ofSecondOfDay(secondsOfDay).format(DateTimeFormatter.ofPattern(pattern));
    }

    /**
     * Whether the interview starts before now; false when the date is missing.
     */
    public static boolean intvTimeIsBeforeNow(Date intvDate, Long startSeconds) {
        if (intvDate == null) {
            return false;
        }
        LocalDate day = Instant.ofEpochMilli(intvDate.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
        LocalDateTime start = day.atStartOfDay().plusSeconds(startSeconds == null ? 0L : startSeconds);
        return start.isBefore(LocalDateTime.now());
    }
}
