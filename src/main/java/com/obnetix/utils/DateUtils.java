/*
 * Static helpers built on Joda-Time that format, parse and shift dates, all in the JVM's default
 * time zone. Each public method wraps its Date or the current instant in a DateTime, changes a
 * field or adds an amount, and returns a string in the caller's pattern, a Date, or a list of
 * Dates. The week and month start helpers call getFormatDate to drop the time of day. The
 * working-day list filters the output of getDateList, and the timestamp converters work in whole
 * seconds. Argument guards use StringUtil and throw NullPointerException before any date work
 * starts.
 */
package com.obnetix.utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.DurationFieldType;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateUtils implements TimeConstants {
    /**
     * The private constructor stops instantiation from outside the class; every member is static.
     */
    private DateUtils(){}

    /**
     * 获取当前日期，默认格式yyyy-MM-dd
     *
     * @return String
     */
    public static String getCurrentDate() {
        // DateTime.now() reads the system clock in the default zone, so the same instant can give
        // a different date string on servers set to different zones.
        DateTime dateTime = DateTime.now();
        return dateTime.toString("yyyy-MM-dd");
    }

    /**
     * 获取当前日期
     *
     * @param pattern 转化格式
     * @return String
     */
    public static String getCurrentDate(String pattern) {
        // An empty pattern is rejected up front with NullPointerException, the exception type
        // every guard in this class uses.
        if (StringUtil.isEmpty(pattern)) {
            throw new NullPointerException("未规定时间格式...");
        }
        DateTime dateTime = DateTime.now();
        return dateTime.toString(pattern);
    }

    /**
     * 获取昨天的日期
     *
     * @param pattern 格式化时间
     * @return String类型的昨天日期
     */
    public static String getDateOfYesterday(String pattern) {
        DateTime dateTime = new DateTime();
        // minusDays keeps the current time of day, so only the pattern decides whether hours and
        // minutes show; unlike getCurrentDate(String), the pattern is not checked here.
        DateTime yesterday = dateTime.minusDays(1);
        return yesterday.toString(pattern);
    }

    /**
     * 获取某天的日期
     *
     * @param pattern 格式化时间
     * @return String类型的某天日期
     */
    public static String getSomeDate(String pattern, int offset) {
        DateTime dateTime = new DateTime();
        // Adding a days duration of offset moves forward for positive values and back for negative
        // ones: offset -3 on a Friday gives the Tuesday before, and 0 gives today, with the time
        // of day unchanged.
        DateTime someDate = dateTime.withFieldAdded(DurationFieldType.days(), offset);
        return someDate.toString(pattern);
    }

    /**
     * 以给定时间为准，加减n天
     *
     * @param date   时间
     * @param offset 加减天数
     * @return Date
     */
    public static Date getSomeDate(Date date, int offset) {
        DateTime dateTime = new DateTime(date);
        // plusDays works in calendar days, so across a daylight-saving change the wall-clock time
        // stays the same even though the elapsed hours differ from 24.
        return dateTime.plusDays(offset).toDate();
    }

    /**
     * This helper and the minute and second helpers below add the offset to the given instant;
     * negative offsets subtract.
     */
    public static Date getSomeHour(Date date, int offset) {
        DateTime dateTime = new DateTime(date);
        return dateTime.plusHours(offset).toDate();
    }

    public static Date getSomeMinute(Date date, int offset) {
        DateTime dateTime = new DateTime(date);
        return dateTime.plusMinutes(offset).toDate();
    }

    //凑五分钟
    public static Date getFormatMinute(Date date) {
        DateTime dateTime = new DateTime(date);
        int minute = dateTime.getMinuteOfHour();
        // n is the distance past the last multiple of five, so the minute is always floored and
        // never rounded up: 10:37:42.500 gives n = 2 and becomes 10:35:00.000, while 10:35:10
        // becomes 10:35:00.
        int n = minute % 5;
        minute -= n;
        // Seconds and milliseconds are zeroed too, so every time inside one five-minute slot maps
        // to the same Date.
        dateTime = dateTime.withMinuteOfHour(minute).withSecondOfMinute(0).withMillisOfSecond(0);
        return dateTime.toDate();
    }

    public static Date getSomeSecond(Date date, int offset) {
        DateTime dateTime = new DateTime(date);
        return dateTime.plusSeconds(offset).toDate();
    }

    /**
     * 获取当前时间所在周的周一（一周的开始）时间
     *
     * @param pattern 格式化参数
     * @return String
     */
    public static String getFirstDayOfWeek(Date date, String pattern) {
        // The week and month helpers all use this guard: both the pattern and the date must pass
        // StringUtil.isEmpty.
        if (StringUtil.isEmpty(pattern) || StringUtil.isEmpty(date)) {
            throw new NullPointerException("时间不能为空或解析格式不能为空");
        }
        // Formatting to yyyy-MM-dd and parsing back drops the time of day, so the result is at
        // midnight. Setting the day of week to MONDAY moves back to the Monday of the same
        // week.
        DateTime dateTime = DateTime.parse(getFormatDate(date, "yyyy-MM-dd"));
        DateTime firstDay = dateTime.dayOfWeek().setCopy(DateTimeConstants.MONDAY).toDateTime();
        return firstDay.toString(pattern);
    }

    /**
     * 获取当前时间所在周的周日（一周结束）时间
     *
     * @param pattern 格式化参数
     * @return String
     */
    public static String getLastDayOfWeek(Date date, String pattern) {
        if (StringUtil.isEmpty(pattern) || StringUtil.isEmpty(date)) {
            throw new NullPointerException("时间不能为空或解析格式不能为空");
        }
        DateTime dateTime = new DateTime(date);
        // In Joda's Monday-first weeks the maximum day of week is Sunday (7), and the maximum
        // millis of day is 23:59:59.999. A Wednesday at 10:15 therefore becomes that week's Sunday
        // at 23:59:59.999, whereas getFirstDayOfWeek returns midnight.
        DateTime lastDay = dateTime.dayOfWeek().withMaximumValue().millisOfDay().withMaximumValue().toDateTime();
        return lastDay.toString(pattern);
    }

    /**
     * 获取当前月的一号时间
     *
     * @param pattern 格式化参数
     * @return String
     */
    public static String getFirstDayOfMonth(Date date, String pattern) {
        if (StringUtil.isEmpty(pattern) || StringUtil.isEmpty(date)) {
            throw new NullPointerException("时间不能为空或解析格式不能为空");
        }
        // As in getFirstDayOfWeek, the round trip through yyyy-MM-dd sets the time to midnight
        // before the day is set to 1.
        DateTime dateTime = DateTime.parse(getFormatDate(date, "yyyy-MM-dd"));
        DateTime firstDay = dateTime.dayOfMonth().setCopy(1).toDateTime();
        return firstDay.toString(pattern);
    }

    /**
     * 获取当前月最后一天
     *
     * @param pattern 格式化参数
     * @return String
     */
    public static String getLastDayOfMonth(Date date, String pattern) {
        if (StringUtil.isEmpty(pattern) || StringUtil.isEmpty(date)) {
            throw new NullPointerException("时间不能为空或解析格式不能为空");
        }
        DateTime dateTime = new DateTime(date);
        // dayOfMonth().withMaximumValue() uses the real length of that month, so a date in
        // February of a leap year lands on the 29th; the time then moves to 23:59:59.999.
        DateTime lastDay = dateTime.dayOfMonth().withMaximumValue().millisOfDay().withMaximumValue().toDateTime();
        return lastDay.toString(pattern);
    }

    /**
     * 获取Date时间是具体哪天
     *
     * @param date 需要解析的Date时间
     * @return String 具体哪天
     */
    public static String getDDFromDate(Date date) {
        if (StringUtil.isEmpty(date)) {
            throw new NullPointerException("date 不能为空");
        }
        // The number is not zero-padded, so the fifth day gives "5", not "05". getMMFromDate and
        // getYYFromDate follow the same rule: months run from 1 to 12 and the year is given in
        // full.
        return String.valueOf(new DateTime(date).getDayOfMonth());
    }

    public static String getMMFromDate(Date date) {
        if (StringUtil.isEmpty(date)) {
            throw new NullPointerException("date 不能为空");
        }
        return String.valueOf(new DateTime(date).getMonthOfYear());
    }

    public static String getYYFromDate(Date date) {
        if (StringUtil.isEmpty(date)) {
            throw new NullPointerException("date 不能为空");
        }
        return String.valueOf(new DateTime(date).getYear());
    }

    /**
     * 根据开始结束时间获取之间的天
     *
     * @param begin 开始时间
     * @param end   结束时间
     * @return List<Date> 几天的时间
     */
    public static List<Date> getDateList(Date begin, Date end) {
        if (StringUtil.isEmpty(begin) || StringUtil.isEmpty(end)) {
            throw new NullPointerException("date 不能为空");
        }
        List<Date> result = new ArrayList<>();
        DateTime bdt = new DateTime(begin);
        DateTime edt = new DateTime(end);
        // The range is half-open: begin is included, end is not, and every entry keeps begin's
        // time of day. Begin Monday 00:00 with end Wednesday 00:00 gives Monday and Tuesday; end
        // Wednesday 08:00 also adds Wednesday 00:00; a begin that is not before end gives an empty
        // list.
        while (edt.isAfter(bdt)) {
            result.add(bdt.toDate());
            bdt = bdt.plusDays(1);
        }
        return result;
    }

    public static List<Date> getWorkingdayList(Date begin, Date end) {
        // This null check runs before getDateList's own guard, so a null argument here fails with
        // a NullPointerException that has no message.
        if (null == begin || null == end) {
            throw new NullPointerException();
        }
        List<Date> list = getDateList(begin, end);
        List<Date> result = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            // Only Saturday and Sunday are dropped; the order and time of day of the remaining
            // dates come from getDateList.
            if (new DateTime(list.get(i)).getDayOfWeek() == DateTimeConstants.SATURDAY || new DateTime(list.get(i)).getDayOfWeek() == DateTimeConstants.SUNDAY) {
                continue;
            } else {
                result.add(list.get(i));
            }
        }
        return result;
    }

    /**
     * 根据DateList，获取具体的每天是星期几
     *
     * @param list List<Date>列表
     * @return List<String>
     */
    public static List<String> getListOfDayOfWeek(List<Date> list) {
        // The result holds one name per input date in the same order, so its indexes line up with
        // the input list; a null list fails at the loop.
        List<String> result = new ArrayList<>();
        for (Date date : list) {
            DateTime dateTime = new DateTime(date);
            switch (dateTime.getDayOfWeek()) {
                case DateTimeConstants.MONDAY:
                    result.add("星期一");
                    break;
                case DateTimeConstants.TUESDAY:
                    result.add("星期二");
                    break;
                case DateTimeConstants.WEDNESDAY:
                    result.add("星期三");
                    break;
                case DateTimeConstants.THURSDAY:
                    result.add("星期四");
                    break;
                case DateTimeConstants.FRIDAY:
                    result.add("星期五");
                    break;
                case DateTimeConstants.SATURDAY:
                    result.add("星期六");
                    break;
                case DateTimeConstants.SUNDAY:
                    result.add("星期日");
                    break;
                // Joda day-of-week values run from 1 to 7 and each has a case above, so the
                // default adds nothing.
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * 根据时间与解析格式，获取时间戳（10位）——秒为单位
     *
     * @param date    时间
     * @param pattern 格式化规则
     * @return long 10位时间戳
     */
    public static long convertStringToTimestamp(String date, String pattern) {
        if (StringUtil.isEmpty(date) || StringUtil.isEmpty(pattern)) {
            throw new NullPointerException("date 与 pattern 不能为空");
        }
        DateTimeFormatter format = DateTimeFormat.forPattern(pattern);
        // A pattern without a zone is parsed in the default zone. Dividing millis by 1000
        // truncates, so 1,500 ms gives 1 second. A bad pattern, or text that does not match it,
        // throws IllegalArgumentException from Joda.
        return DateTime.parse(date, format).toDateTime().getMillis() / DateTimeConstants.MILLIS_PER_SECOND;
    }

    /**
     * 根据日期时间戳转化为格式化时间
     *
     * @param time10  日期时间戳 10位
     * @param pattern 格式化规则
     * @return String
     */
    public static String convertTimestampToString(long time10, String pattern) {
        // This guard uses isBlank, so a whitespace-only pattern is also rejected.
        if (StringUtil.isBlank(pattern)) {
            throw new NullPointerException("pattern 不能为空");
        }
        // time10 is a long, so the multiplication runs in long arithmetic and 90 seconds becomes
        // 90,000 ms. Only the instant from now() is replaced; the default zone is kept for
        // formatting.
        return DateTime.now().withMillis(time10 * DateTimeConstants.MILLIS_PER_SECOND).toString(pattern);
    }

    /**
     * 格式化时间成String类型
     *
     * @param date    时间
     * @param pattern 格式化规则
     * @return String
     */
    public static String getFormatDate(Date date, String pattern) {
        // getFirstDayOfWeek and getFirstDayOfMonth call this method with yyyy-MM-dd to drop the
        // time of day.
        if (StringUtil.isEmpty(pattern) || StringUtil.isEmpty(date)) {
            throw new NullPointerException("参数为NULL......");
        }
        DateTime dateTime = new DateTime(date);
        return dateTime.toString(pattern);
    }

    /**
     * 时间String转化为Date类型
     *
     * @param date    时间String
     * @param pattern 格式化规则
     * @return Date
     */
    public static Date convertStringToDate(String date, String pattern) {
        if (StringUtil.isEmpty(date) || StringUtil.isEmpty(pattern)) {
            throw new NullPointerException("date 与 pattern 不能为空");
        }
        DateTimeFormatter format = DateTimeFormat.forPattern(pattern);
        // Fields missing from the pattern take Joda defaults, so a date-only pattern yields
        // midnight in the default zone.
        return DateTime.parse(date, format).toDate();
    }

}
