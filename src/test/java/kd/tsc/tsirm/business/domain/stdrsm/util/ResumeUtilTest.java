/*
 * Checks the static resume utilities on hand-built DynamicObjects and plain dates. It covers
 * choosing the highest education and most recent work experience (the chosen row is also flagged),
 * age and duration arithmetic with its year/month text, date helpers, phone and number checks,
 * masking, prompt metadata set on a view, and country ids read from the store. Dates come from day
 * at local midnight, so results don't depend on the clock except in the age test, which offsets
 * from now.
 */
package kd.tsc.tsirm.business.domain.stdrsm.util;

import static kd.tsc.tsirm.StoreRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.PlainFormView;
import kd.bos.orm.MemoryStore;

class ResumeUtilTest {

    /**
     * Local midnight of the date, with a 1-based month, unlike Calendar.
     */
    private static Date day(int year, int month, int day) {
        return Date.from(LocalDate.of(year, month, day).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /**
     * The helpers read education.index, startdate and enddate from rows shaped like this.
     */
    private static DynamicObject experience(int eduIndex, Date start, Date end) {
        DynamicObject education = new DynamicObject();
        education.set("index", eduIndex);
        DynamicObject exp = new DynamicObject();
        exp.set("education", education);
        exp.set("startdate", start);
        exp.set("enddate", end);
        return exp;
    }

    @Test
    void highestEducationIsSmallestNonZeroIndexAndNewestAmongTies() {
        DynamicObject none = experience(0, day(2000, 1, 1), day(2004, 1, 1));
        DynamicObject lower = experience(3, day(2004, 1, 1), day(2007, 1, 1));
        DynamicObject olderMaster = experience(2, day(2007, 1, 1), day(2010, 1, 1));
        DynamicObject newerMaster = experience(2, day(2012, 1, 1), day(2015, 1, 1));
        DynamicObject[] exps = {none, newerMaster, lower, olderMaster};

        assertSame(newerMaster, ResumeUtil.getHighestEduExp(exps, "enddate", "startdate", "createtime"));
        // The winner is flagged ishighestedu=1, and the other tied row gets no property at all.
        assertEquals(1, newerMaster.getInt("ishighestedu"));
        assertFalse(olderMaster.containsProperty("ishighestedu"));
        // A lone index-0 row is still returned, and an empty array gives null.
        assertSame(none, ResumeUtil.getHighestEduExp(new DynamicObject[]{none}, "enddate", "startdate", "createtime"));
        assertNull(ResumeUtil.getHighestEduExp(new DynamicObject[0], "enddate", "startdate", "createtime"));
    }

    @Test
    void recentWorkIsTheNewestAndAnOngoingOneWins() {
        DynamicObject old = experience(0, day(2010, 1, 1), day(2015, 1, 1));
        // A null end date counts as ongoing and beats a job that ended earlier.
        DynamicObject ongoing = experience(0, day(2016, 1, 1), null);
        assertSame(ongoing, ResumeUtil.getRecentWork(new DynamicObject[]{old, ongoing}, "enddate", "startdate", "createtime"));
        assertEquals(1, ongoing.getInt("isrecwork"));
        assertSame(old, ResumeUtil.getRecentWork(new DynamicObject[]{old}, "enddate", "startdate", "createtime"));
    }

    @Test
    void ageCountsOnlyPassedBirthdays() {
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -30);
        // Birthday exactly 30 years ago counts as 30.
        assertEquals(30, ResumeUtil.calculateAge(birthday.getTime()));
        // One day later, this year's birthday hasn't come yet, so the age drops to 29.
        birthday.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(29, ResumeUtil.calculateAge(birthday.getTime()));
        // A null birthday gives 0.
        assertEquals(0, ResumeUtil.calculateAge(null));
    }

    @Test
    void durationRoundsDaysAndConvertsToYearsAndMonths() {
        Date start = day(2020, 1, 1);
        // 36 hours is 1.5 days, rounded to 2; a null end date gives -1.
        assertEquals(2, ResumeUtil.calculateDuration(start, new Date(start.getTime() + 36 * 3600 * 1000L)));
        assertEquals(-1, ResumeUtil.calculateDuration(start, null));
        // Consistent with whole 365-day years and leftover days in 30-day months rounded at 15.
        // 400 = 365 + 35 gives 1 year 1 month; 359 stays 12 months; 379 leaves 14 days, so no
        // months; 15 days give 1 month; 14 or fewer give "".
        assertEquals("1年1个月", ResumeUtil.conversionDuration(400));
        assertEquals("12个月", ResumeUtil.conversionDuration(359));
        assertEquals("1年", ResumeUtil.conversionDuration(365 + 14));
        assertEquals("1个月", ResumeUtil.conversionDuration(15));
        assertEquals("", ResumeUtil.conversionDuration(14));
        assertEquals("", ResumeUtil.conversionDuration(-1));
        // From 2020-01-01 to 2021-12-31 is 730 days (2020 is a leap year), exactly two 365-day
        // years.
        assertEquals("2年", ResumeUtil.getFormativeDuration(day(2020, 1, 1), day(2021, 12, 31)));
    }

    @Test
    void datesAndFormats() {
        // True when both fall on the same day at different times, false when the first date is
        // later.
        assertTrue(ResumeUtil.comPareDate(day(2020, 1, 1), new Date(day(2020, 1, 1).getTime() + 3600_000L)));
        assertFalse(ResumeUtil.comPareDate(day(2020, 1, 2), day(2020, 1, 1)));
        Calendar rolled = Calendar.getInstance();
        // Month 2, day 30 of 2023 rolls over to March 2, since that February has 28 days; the
        // month argument is 1-based.
        rolled.setTime(ResumeUtil.getSpecifyDate(2023, 2, 30));
        assertEquals(Calendar.MARCH, rolled.get(Calendar.MONTH));
        assertEquals(2, rolled.get(Calendar.DAY_OF_MONTH));

        // With +86 the mobile number must have 11 digits; another code takes a shorter
        // dash-separated number, but letters fail.
        assertTrue(ResumeUtil.checkPhone("+86-13800138000"));
        assertFalse(ResumeUtil.checkPhone("+86-1380013800"));
        assertTrue(ResumeUtil.checkPhone("+1-555-0100"));
        assertFalse(ResumeUtil.checkPhone("555-CALL"));
        // A sign and a fraction are accepted, a trailing dot is not.
        assertTrue(ResumeUtil.isNumber("-12.5"));
        assertFalse(ResumeUtil.isNumber("1."));

        // Emails keep the first and last characters of the local part and the whole domain; other
        // strings keep only their first and last characters.
        assertEquals("a***e@example.com", ResumeUtil.dataMasking("alice@example.com"));
        assertEquals("", ResumeUtil.dataMasking(""));
        assertEquals("1*********8", ResumeUtil.dataMasking("13812345678"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void promptInfoAndCountries() {
        PlainFormView view = new PlainFormView();
        ResumeUtil.setPromptInfo(view);
        // setPromptInfo stores control metadata keyed by field, with the empty-field tip as a map
        // of localized texts.
        Map<String, Object> item = (Map<String, Object>) view.controlMetadata.get("endingdate").get("item");
        assertEquals("请输入", ((Map<String, Object>) item.get("emptytip")).get("zh_CN"));
        // Both date fields get the very same metadata object.
        assertSame(view.controlMetadata.get("startdate"), view.controlMetadata.get("endingdate"));

        // The store is reset here because this test has no setup of its own.
        MemoryStore.restore(new HashMap<>());
        save("bd_country", "id", 1L);
        save("bd_country", "id", 7L);
        // Country ids come back as strings, in the order saved.
        assertEquals(Arrays.asList("1", "7"), ResumeUtil.getCountrys());
    }
}
