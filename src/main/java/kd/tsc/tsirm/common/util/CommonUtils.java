package kd.tsc.tsirm.common.util;

import java.util.Calendar;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class CommonUtils {

    private CommonUtils() {
    }

    /**
     * 00:00:00.000 of the date's day.
     */
    public static Date getBeginDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Whether the day of {@code date} is later than the day of {@code other} (times of day ignored).
     */
    public static boolean dateAfter(Date date, Date other) {
        return getBeginDate(date).after(getBeginDate(other));
    }

    /**
     * Whether the day of {@code date} is the day of {@code other} or earlier (times of day ignored).
     */
    public static boolean equalLessDate(Date date, Date other) {
        return !dateAfter(date, other);
    }

    /**
     * The name of the user's main organisation (the bos_user row's mainorg); null for an unknown
     * user or one without.
     */
    public static String getUserMainOrgName(long userId) {
        DynamicObject user = new HRBaseServiceHelper("bos_user").loadSingle(userId);
        return user == null ? null : user.getString("mainorg.name");
    }
}
