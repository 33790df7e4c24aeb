/*
 * Checks DateUtil against fixed local-time texts, all parsed with one pattern through the at
 * helper. The cases cover leap-year month ends, day lists that leave out the end date, timestamps
 * in seconds, failed parses and formatting from two threads at once.
 */
package com.obnetix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

@SuppressWarnings("deprecation")
public class DateUtilTest {
    private static final String P = "yyyy-MM-dd HH:mm:ss";

    private static Date at(String text) {
        return DateUtil.convertStringToDate(text, P);
    }

    @Test
    public void parsesAndFormatsDates() {
        Date date = at("2024-02-29 13:47:05");
        assertEquals("2024-02-29 13:47:05", DateUtil.getFormatDate(date, P));
        assertEquals("29", DateUtil.getDDFromDate(date));
        // The month comes back without a leading zero: 2, not 02.
        assertEquals("2", DateUtil.getMMFromDate(date));
        assertEquals("2024", DateUtil.getYYFromDate(date));
    }

    @Test
    public void monthEndsFollowLeapYears() {
        assertEquals("2024-02-29 23:59:59", DateUtil.getLastDayOfMonth(at("2024-02-10 15:00:00"), P));
        assertEquals("2023-02-28 23:59:59", DateUtil.getLastDayOfMonth(at("2023-02-10 08:00:00"), P));
        assertEquals("2024-02-01 00:00:00", DateUtil.getFirstDayOfMonth(at("2024-02-10 15:00:00"), P));
    }

    @Test
    public void listsDaysWithEndExcludedAndDropsWeekends() {
        // 17 May 2024 is a Friday. The list runs to the 20th and leaves out the 21st, so the
        // working-day list keeps the Friday and the Monday, at indexes 0 and 3.
        List<Date> days = DateUtil.getDateList(at("2024-05-17 00:00:00"), at("2024-05-21 00:00:00"));
        assertEquals(Arrays.asList("星期五", "星期六", "星期天", "星期一"), DateUtil.getListOfDayOfWeek(days));
        assertEquals(Arrays.asList(days.get(0), days.get(3)), DateUtil.getWorkingdayList(days.get(0), at("2024-05-21 00:00:00")));
    }

    @Test
    public void convertsTimestampsInSecondsAndGivesUpOnBadText() {
        long seconds = DateUtil.convertStringToTimestamp("2024-05-15 10:00:00", P);
        assertEquals(at("2024-05-15 10:00:00").getTime() / 1000, seconds);
        assertEquals("2024-05-15 10:00:01", DateUtil.convertTimestampToString(seconds + 1, P));
        // Bad text throws from the timestamp conversion but gives null from the date conversion.
        assertThrows(IllegalArgumentException.class, () -> DateUtil.convertStringToTimestamp("not a date", P));
        assertNull(DateUtil.convertStringToDate("not a date", P));
    }

    @Test
    public void formatsRightInTwoThreadsAtOnce() throws InterruptedException {
        Date date = at("2024-02-29 13:47:05");
        AtomicInteger wrong = new AtomicInteger();
        // Both threads format the same date 200000 times each, with different patterns. Any result
        // that shows the other thread's pattern counts as wrong.
        Thread other = new Thread(() -> {
            for (int i = 0; i < 200000; i++) if (!DateUtil.getFormatDate(date, "MM").equals("02")) wrong.incrementAndGet();
        });
        other.start();
        for (int i = 0; i < 200000; i++) if (!DateUtil.getFormatDate(date, "yyyy").equals("2024")) wrong.incrementAndGet();
        other.join();
        assertEquals(0, wrong.get());
    }

    @Test(expected = NullPointerException.class)
    public void emptyPatternThrows() {
        DateUtil.getCurrentDate("");
    }
}
