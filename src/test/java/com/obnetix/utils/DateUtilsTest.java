/*
 * Checks DateUtils with the same pattern and dates used for DateUtil. It adds shifts by days and
 * hours, weeks that run from Monday to Sunday, and flooring to five minutes.
 */
package com.obnetix.utils;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class DateUtilsTest {
    private static final String P = "yyyy-MM-dd HH:mm:ss";

    private static Date at(String text) {
        return DateUtils.convertStringToDate(text, P);
    }

    @Test
    public void parsesShiftsAndFormatsDates() {
        Date date = at("2024-02-28 13:47:05");
        // Adding one day to 28 February 2024 lands on the leap day, the 29th, and adding one hour
        // turns 13:47:05 into 14:47:05.
        assertEquals("2024-02-29 14:47:05", DateUtils.getFormatDate(DateUtils.getSomeHour(DateUtils.getSomeDate(date, 1), 1), P));
        assertEquals("29", DateUtils.getDDFromDate(DateUtils.getSomeDate(date, 1)));
        assertEquals("2", DateUtils.getMMFromDate(date));
    }

    @Test
    public void monthEndsFollowLeapYears() {
        assertEquals("2024-02-29 23:59:59", DateUtils.getLastDayOfMonth(at("2024-02-10 08:00:00"), P));
        assertEquals("2023-02-28 23:59:59", DateUtils.getLastDayOfMonth(at("2023-02-10 08:00:00"), P));
        assertEquals("2024-02-01 00:00:00", DateUtils.getFirstDayOfMonth(at("2024-02-10 08:00:00"), P));
    }

    @Test
    public void weeksRunFromMondayToSunday() {
        // 19 May 2024 is a Sunday, so its week starts on Monday the 13th. The week of Monday the
        // 13th ends on Sunday the 19th at 23:59:59.
        assertEquals("2024-05-13 00:00:00", DateUtils.getFirstDayOfWeek(at("2024-05-19 10:00:00"), P));
        assertEquals("2024-05-19 23:59:59", DateUtils.getLastDayOfWeek(at("2024-05-13 10:00:00"), P));
    }

    @Test
    public void floorsToFiveMinutes() {
        // 10:39:59 floors to 10:35:00: the minutes drop to the lower multiple of five and the
        // seconds go to zero.
        assertEquals("2024-05-15 10:35:00", DateUtils.getFormatDate(DateUtils.getFormatMinute(at("2024-05-15 10:39:59")), P));
    }

    @Test
    public void listsDaysWithEndExcludedAndDropsWeekends() {
        List<Date> days = DateUtils.getDateList(at("2024-05-17 00:00:00"), at("2024-05-21 00:00:00"));
        // DateUtil names Sunday 星期天, while this class names it 星期日.
        assertEquals(Arrays.asList("星期五", "星期六", "星期日", "星期一"), DateUtils.getListOfDayOfWeek(days));
        assertEquals(Arrays.asList(days.get(0), days.get(3)), DateUtils.getWorkingdayList(days.get(0), at("2024-05-21 00:00:00")));
    }

    @Test
    public void convertsTimestampsInSeconds() {
        long seconds = DateUtils.convertStringToTimestamp("2024-05-15 10:00:00", P);
        assertEquals(at("2024-05-15 10:00:00").getTime() / 1000, seconds);
        assertEquals("2024-05-15 10:00:01", DateUtils.convertTimestampToString(seconds + 1, P));
    }

    @Test(expected = NullPointerException.class)
    public void emptyPatternThrows() {
        DateUtils.getFormatDate(new Date(), "");
    }
}
