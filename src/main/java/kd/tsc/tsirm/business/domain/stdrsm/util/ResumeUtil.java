/*
 * Helpers for resume forms and records. They pick the highest education row and the most recent
 * work row from a candidate's experience rows, and flag the picked row in place. They also turn a
 * birthday or a date range into an age or a readable duration, check phone numbers and numeric
 * text, mask the part of a value before "@", and set an empty-field hint on two date controls of a
 * form. getFormativeDuration feeds calculateDuration into conversionDuration, and -1 is their
 * shared signal for a missing date, which ends as an empty string.
 */
package kd.tsc.tsirm.business.domain.stdrsm.util;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.common.util.talentpool.CandidateSortUtil;
import kd.tsc.tsirm.common.util.talentpool.TalentPoolDeseUtil;

public class ResumeUtil {
    /**
     * Matches an optional leading minus, one or more digits and an optional fraction, so "-12.5"
     * passes but "12." and "" fail.
     */
    private static Pattern PATTERN = Pattern.compile("^-?\\d+(\\.\\d+)?$");

    private ResumeUtil() {
    }

    /**
     * 获取学历最高的教育经历（学历index相同时，取最新教育经历）
     *
     * @param educationExperiences：简历所有教育经历
     * @param endDateKey：结束时间
     * @param startDateKey：开始时间
     * @param createDateKey：创建时间
     * @return kd.bos.dataentity.entity.DynamicObject
     */
    public static DynamicObject getHighestEduExp(DynamicObject[] educationExperiences, String endDateKey, String startDateKey, String createDateKey) {
        DynamicObject highestEduExp = null;
        if (educationExperiences == null || educationExperiences.length == 0) {
            return highestEduExp;
        }

        List<DynamicObject> indexRepeatedEduExps = new ArrayList<>(educationExperiences.length);
        List<Integer> eduIndexs = new ArrayList<>(educationExperiences.length);
        // Zero indexes are left out of the minimum, so an unset education level does not win over
        // a set one.
        for (int i = 0; i < educationExperiences.length; i++) {
            int educationIndex = educationExperiences[i].getDynamicObject("education").getInt("index");
            if (educationIndex != 0) {
                eduIndexs.add(educationIndex);
            }
        }

        // The smallest non-zero index counts as the highest level; if every row has index 0 the
        // value stays 0 and every row matches below. Example: indexes 3, 0, 1, 1 give 1, and the
        // last two rows are kept.
        int highestEduIndex = 0;
        if (eduIndexs.size() > 0) {
            highestEduIndex = Collections.min(eduIndexs);
        }

        // With a single match this loop already leaves the answer in highestEduExp, so the sort
        // below runs only for ties.
        for (int i = 0; i < educationExperiences.length; i++) {
            int educationIndex = educationExperiences[i].getDynamicObject("education").getInt("index");
            if (highestEduIndex == educationIndex) {
                indexRepeatedEduExps.add(educationExperiences[i]);
                highestEduExp = educationExperiences[i];
            }
        }

        if (indexRepeatedEduExps.size() > 1) {
            DynamicObject[] indexRepeatedEduExpArray = new DynamicObject[indexRepeatedEduExps.size()];
            // A tie is settled by taking the first element of the list
            // CandidateSortUtil.sortExperience returns for the start, end and create date keys.
            highestEduExp = CandidateSortUtil.sortExperience(indexRepeatedEduExps.toArray(indexRepeatedEduExpArray), startDateKey, endDateKey, createDateKey).get(0);
        }

        if (highestEduExp != null) {
            // The chosen row is flagged in place, so the caller's own object is changed.
            highestEduExp.set("ishighestedu", 1);
        }
        return highestEduExp;
    }

    /**
     * 获取最近一段工作经历
     *
     * @param workExperiences：简历所有工作经历
     * @param endDateKey：结束时间
     * @param startDateKey：开始时间
     * @param createDateKey：创建时间
     * @return kd.bos.dataentity.entity.DynamicObject
     */
    public static DynamicObject getRecentWork(DynamicObject[] workExperiences, String endDateKey, String startDateKey, String createDateKey) {
        DynamicObject recentWorkExperience = null;
        if (workExperiences == null || workExperiences.length == 0) {
            return recentWorkExperience;
        }

        // A single row is taken as it is, without sorting.
        if (workExperiences.length == 1) {
            recentWorkExperience = workExperiences[0];
        } else if (workExperiences.length > 1) {
            recentWorkExperience = CandidateSortUtil.sortExperience(workExperiences, startDateKey, endDateKey, createDateKey).get(0);
        }

        if (recentWorkExperience != null) {
            // Flags the picked row in place, as getHighestEduExp does with its own flag.
            recentWorkExperience.set("isrecwork", 1);
        }
        return recentWorkExperience;
    }

    /**
     * 根据出生日期计算周岁
     */
    public static int calculateAge(Date birthday) {
        if(birthday == null ){
            return 0;
        }
        // The current year, month and day are read before setTime reuses the same Calendar for the
        // birthday.
        Calendar cal = Calendar.getInstance();

        int yearNow = cal.get(Calendar.YEAR);  //当前年份

        int monthNow = cal.get(Calendar.MONTH);  //当前月份

        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH); //当前日期

        cal.setTime(birthday);
        int yearBirth = cal.get(Calendar.YEAR);
        int monthBirth = cal.get(Calendar.MONTH);
        int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);

        int age = yearNow - yearBirth;   //计算整岁数

        // Months are 0-based on both sides, so the comparison holds. With the birthday on month 5
        // day 20 and today on month 5 day 10, the birthday has not come yet and one year is taken
        // off.
        boolean currentDateLessThanBirthday = monthNow < monthBirth
                || monthNow == monthBirth && dayOfMonthNow < dayOfMonthBirth;
        if (currentDateLessThanBirthday) {
            age--;//当前日期在生日之前，年龄减一
        }

        return age;
    }

    /**
     * 计算工作经历时长（天数）
     *
     * @param startTime：工作经历开始时间
     * @param endTime：工作经历结束时间
     * @return 总天数
     */
    public static int calculateDuration(Date startTime, Date endTime) {
        if (startTime == null || endTime == null) {
            // -1 marks a missing date; conversionDuration turns it into an empty string.
            return -1;
        }
        // 8.64E07 is the number of milliseconds in a day. The quotient is rounded to the nearest
        // day, so 36 hours gives 2 and 11 hours gives 0, and an end before the start yields a
        // negative count.
        int totalDay = (int) Math.round((endTime.getTime() - startTime.getTime()) / 8.64E07);

        return totalDay;
    }

    /**
     * 将工作经历天数转化为时长（年，月）
     *
     * @param totalDay：工作经历天数
     * @return 以年、月为主的时长
     */
    public static String conversionDuration(int totalDay) {
        String duration = "";
        if (totalDay < 0) {
            return duration;
        }
        // Years count as 365 days and months as 30, and a rest of 15 days or more rounds the month
        // up. Example: 400 days gives 1 year with 35 left, which is 1 month and 5 days, so
        // "1年1个月"; 45 days gives 1 month and 15 days, so "2个月".
        int year = totalDay / 365;
        int yearSurplusDay = totalDay % 365;
        int month = yearSurplusDay / 30;
        int monthSurplusDay = yearSurplusDay % 30;
        if (year == 0) {
            if (monthSurplusDay >= 15) {
                month += 1;
            }
            // Fewer than 15 days in total leave month at 0 and the result empty.
            if (month != 0) {
                duration = String.format(Locale.ROOT, ResManager.loadKDString("%s个月", "ResumeUtil_7", "tsc-tsirm-business", new Object[0]), month);
            }
        } else {
            if (monthSurplusDay >= 15) {
                month += 1;
            }
            if (month == 0) {
                duration = String.format(Locale.ROOT, ResManager.loadKDString("%s年", "ResumeUtil_5", "tsc-tsirm-business", new Object[0]), year);
            } else {
                duration = String.format(ResManager.loadKDString("%s年%s个月", "ResumeUtil_6", "tsc-tsirm-business", new Object[0]), year, month);
            }
        }

        return duration;
    }

    /**
     * Builds the nested metadata map item -> emptytip -> {zh_CN: text} that sets a control's empty
     * hint; only the zh_CN key is filled.
     */
    public static Map<String, Object> getPromptInfoParams(String promptInfo) {
        Map<String, Object> fieldMap = Maps.newHashMapWithExpectedSize(1);
        Map<String, Object> itemMap = Maps.newHashMapWithExpectedSize(1);
        Map<String, Object> tipMap = Maps.newHashMapWithExpectedSize(1);
        String language = "zh_CN";
        tipMap.put(language, promptInfo);
        itemMap.put("emptytip", tipMap);
        fieldMap.put("item", itemMap);

        return fieldMap;
    }

    public static void setPromptInfo(IFormView formView) {
        Map<String, Object> promptInfoParams = getPromptInfoParams(ResManager.loadKDString("请输入", "ResumeUtil_3", "tsc-tsirm-business", new Object[0]));
        // The same map object is applied to both date controls.
        formView.updateControlMetadata("startdate", promptInfoParams);
        formView.updateControlMetadata("endingdate", promptInfoParams);
    }

    public static List<String> getCountrys() {
        HRBaseServiceHelper countryHelper = new HRBaseServiceHelper("bd_country");
        // A null filter loads every bd_country record; the ids come back as strings in query
        // order.
        DynamicObject[] countryDys = countryHelper.query(null);
        List<String> countryIds = Lists.newArrayListWithExpectedSize(countryDys.length);
        for (DynamicObject countryDy : countryDys) {
            countryIds.add(countryDy.getString("id"));
        }
        return countryIds;
    }

    /**
     * 以“+86-”开头的号码须为11位数字，其他号码去掉“+”和“-”后须为数字
     */
    public static boolean checkPhone(String phone) {
        boolean flag;
        // A number with the "+86-" prefix must leave exactly 11 characters that parse as a long.
        // Any other number has every "+" and "-" removed, is trimmed and goes to isNumber.
        // Example: "+1-202-555" becomes "1202555" and passes.
        if (!phone.startsWith("+86-")) {
            phone = StringUtils.replace(phone, "+", "").replace("-", "").trim();
            flag = isNumber(phone);
        } else {
            phone = StringUtils.removeStart(phone, "+86-");
            if (phone.length() != 11) {
                flag = false;
            } else {
                try {
                    Long.parseLong(phone);
                    flag = true;
                } catch (Exception e) {
                    flag = false;
                }
            }
        }
        return flag;
    }

    public static boolean isNumber(String string) {
        // Null gives false; otherwise the whole string must match PATTERN.
        if (string == null) {
            return false;
        }

        return PATTERN.matcher(string).matches();
    }


    public static String getFormativeDuration(Date startTime, Date endTime) {
        // A missing date gives -1 here and therefore an empty string.
        int duration = ResumeUtil.calculateDuration(startTime, endTime);
        String formativeDuration = ResumeUtil.conversionDuration(duration);

        return formativeDuration;
    }

    public static Boolean comPareDate(Date startDate, Date endDate) {
        // Both dates are cut to calendar days in the system time zone, so the time of day is
        // ignored and two moments on the same day count as in order.
        LocalDate localStartDate = startDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        LocalDate localEndDate = endDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        Boolean result = localStartDate.isBefore(localEndDate) || localStartDate.isEqual(localEndDate);
        return result;
    }

    public static String dataMasking(String data) {
        // Null or empty input yields an empty string.
        if (null == data || data.length() <= 0) {
            return "";
        }
        // Only the part before "@" is masked. The "@" and the text after it are kept, and a value
        // with no "@" is masked whole.
        String part1 = data.split("@")[0];
        String part2 = data.substring(part1.length());
        // TalentPoolDeseUtil.replaceStr does the masking, and the kept part is appended unchanged.
        String newPart1 = TalentPoolDeseUtil.replaceStr(part1);
        return newPart1 + part2;
    }

    public static Date getSpecifyDate(int year, int month, int day) {
        // Only year, month and day are set, so the time of day stays that of the moment
        // getInstance was called.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        // Callers pass a 1-based month while Calendar months are 0-based, so 1 maps to January.
        cal.set(Calendar.MONTH, month - 1);
        cal.set(Calendar.DAY_OF_MONTH, day);
        return cal.getTime();
    }
}
