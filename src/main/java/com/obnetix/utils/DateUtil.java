/*
 * Provides static date helpers built on Calendar and SimpleDateFormat in the JVM's default time
 * zone and locale. They format the current or an offset date, find the first and last moment of a
 * month, and return the day, month or year as a string. They also list the days or weekdays in a
 * range, name weekdays in Chinese, and convert between text, Date and timestamps in seconds. Every
 * formatting or parsing call creates its own SimpleDateFormat, so no formatter state is shared
 * between threads. Most formatting goes through getFormatDate, which throws NullPointerException
 * when StringUtil.isEmpty reports the pattern or the date empty.
 */
package com.obnetix.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 日期类
 */

@Deprecated
public final class DateUtil implements TimeConstants {

    /**
     * The constructor is private, so the class cannot be instantiated and is used only through its
     * static methods.
     */
    private DateUtil() {
    }

    /**
     * 获取当前时间
     * 使用默认的格式 yyyy-MM-dd
     *
     * @return
     */
    public static String getCurrentDate() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(new Date());
    }

    /**
     * 获取当前时间
     * 根据格式修改
     *
     * @return
     */
    public static String getCurrentDate(String pattern) {
        if (StringUtil.isEmpty(pattern)) {
            // An empty pattern is reported as NullPointerException, not IllegalArgumentException.
            throw new NullPointerException("未规定时间格式.");
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        return simpleDateFormat.format(new Date());
    }

    /**
     * 获取前一天的日期,pattern 为期望日期格式
     *
     * @param pattern
     * @return
     */
    public static String getDateOfYesterday(String pattern) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add rolls back across month and year boundaries, so the 1st of a month gives
        // the last day of the previous month. The time of day is kept.
        calendar.add(Calendar.DATE, -1);
        Date time = calendar.getTime();
        return getFormatDate(time, pattern);
    }

    /**
     * 获取某天日期，pattern 为期望日期格式
     * 若offset 为正数则获取未来某天，反之，获取过去某天
     *
     * @param pattern
     * @param offset
     * @return
     */
    public static String getSomeDate(String pattern, int offset) {
        Calendar calendar = Calendar.getInstance();
        // An offset of -7 gives the same time one week earlier, and 0 gives the current moment.
        calendar.add(Calendar.DATE, offset);
        Date time = calendar.getTime();
        return getFormatDate(time, pattern);
    }

    /**
     * 获取指定日期月份的第一天日期
     *
     * @param date
     * @param pattern
     * @return
     */
    public static String getFirstDayOfMonth(Date date, String pattern) {
        if (StringUtil.isEmpty(pattern) || StringUtil.isEmpty(date)) {
            throw new NullPointerException();
        }
        Calendar calendar = Calendar.getInstance();
        //将calendar中的时间设置为指定时间
        calendar.setTime(date);
        // 得到当月日期的最小值
        Integer minDateNum = calendar.getActualMinimum(Calendar.DATE);
        // 得到传入月份的当月第一天
        calendar.set(Calendar.DATE, minDateNum.intValue());
        //将日期中的小时分秒设置为0
        calendar.set(Calendar.HOUR, calendar.getActualMinimum(Calendar.HOUR));
        // HOUR is the 12-hour field, so setting it to 0 on its own would keep a PM time at 12:00.
        // Forcing AM gives 00:00:00, so a 15:30 time on the 17th becomes the 1st at 00:00:00.
        // Milliseconds keep the input's value.
        calendar.set(Calendar.AM_PM, Calendar.AM);
        calendar.set(Calendar.MINUTE,
                calendar.getActualMinimum(Calendar.MINUTE));
        calendar.set(Calendar.SECOND,
                calendar.getActualMinimum(Calendar.SECOND));
        return getFormatDate(calendar.getTime(), pattern);
    }

    /**
     * 获取指定日期月份的它的最后一天
     */
    public static String getLastDayOfMonth(Date date, String pattern) {
        if (StringUtil.isEmpty(pattern) || StringUtil.isEmpty(date)) {
            throw new NullPointerException();
        }
        Calendar c = Calendar.getInstance();
        //将calendar中的时间设置为指定时间
        c.setTime(date);
        // 得到当月日期的最大值
        Integer maxDateNum = c.getActualMaximum(Calendar.DATE);
        // 得到传入月份的当月最后一天
        c.set(Calendar.DATE, maxDateNum.intValue());
        //将日期中的小时分秒设置为最大值
        c.set(Calendar.HOUR, c.getActualMaximum(Calendar.HOUR));
        // HOUR at its maximum of 11 combined with PM gives 23:59:59 on the month's last day, which
        // getActualMaximum sets to 28 through 31 as the month requires.
        c.set(Calendar.AM_PM, Calendar.PM);
        c.set(Calendar.MINUTE,
                c.getActualMaximum(Calendar.MINUTE));
        c.set(Calendar.SECOND,
                c.getActualMaximum(Calendar.SECOND));
        return getFormatDate(c.getTime(), pattern);
    }

    /**
     * 获取日期中的日
     *
     * @param date
     * @return
     */
    public static String getDDFromDate(Date date) {
        if (null == date) {
            throw new NullPointerException("未存储日期对象");
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // The day is returned with no padding, so the 5th gives "5".
        return calendar.get(Calendar.DATE) + "";
    }

    /**
     * 获取日期中月份
     *
     * @param date
     * @return
     */
    public static String getMMFromDate(Date date) {
        if (null == date) {
            throw new NullPointerException();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        //Calendar 的月份从 0 开始，需要 +1
        return (calendar.get(Calendar.MONTH) + 1) + "";
    }

    /**
     * 获取日期年份
     *
     * @param date
     * @return
     */
    public static String getYYFromDate(Date date) {
        if (null == date) {
            throw new NullPointerException();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR) + "";
    }

    /**
     * 获取日期集合
     *
     * @return
     */
    public static List<Date> getDateList(Date begin, Date end) {
        if (null == begin || null == end) {
            throw new NullPointerException();
        }
        List<Date> result = new ArrayList<Date>();
        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();
        calendar1.setTime(begin);
        calendar2.setTime(end);
        // before is a strict comparison, so the end moment is excluded, and a begin equal to or
        // after end gives an empty list. Each entry keeps begin's time of day. From Monday 09:00
        // to Thursday 10:00 the result is Monday through Thursday, each at 09:00, while an end of
        // Thursday 09:00 stops at Wednesday.
        while (calendar1.before(calendar2)) {
            result.add(calendar1.getTime());
            calendar1.add(Calendar.DATE, 1);
        }
        return result;
    }

    /**
     * 获取日期工作日集合
     *
     * @param begin
     * @param end
     * @return
     */
    public static List<Date> getWorkingdayList(Date begin, Date end) {

        if (null == begin || null == end) {
            throw new NullPointerException();
        }

        // Only Saturday and Sunday are removed. The order of the days and the exclusion of end
        // come from getDateList.
        List<Date> list = getDateList(begin, end);
        List<Date> result = new ArrayList<Date>();
        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < list.size(); i++) {
            calendar.setTime(list.get(i));
            if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
                    || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                continue;
            }
            result.add(list.get(i));
        }
        return result;
    }

    /**
     * 获取日期对应星期
     *
     * @param list
     * @return
     */
    public static List<String> getListOfDayOfWeek(List<Date> list) {
        List<String> result = new ArrayList<String>();
        Calendar calendar = Calendar.getInstance();
        for (Date date : list) {
            calendar.setTime(date);
            // Every DAY_OF_WEEK value has a case, so the result has the same length and order as
            // the input. A null list throws NullPointerException.
            switch (calendar.get(Calendar.DAY_OF_WEEK)) {
                case Calendar.MONDAY:
                    result.add("星期一");
                    break;
                case Calendar.TUESDAY:
                    result.add("星期二");
                    break;
                case Calendar.WEDNESDAY:
                    result.add("星期三");
                    break;
                case Calendar.THURSDAY:
                    result.add("星期四");
                    break;
                case Calendar.FRIDAY:
                    result.add("星期五");
                    break;
                case Calendar.SATURDAY:
                    result.add("星期六");
                    break;
                case Calendar.SUNDAY:
                    result.add("星期天");
                    break;

            }
        }

        return result;
    }

    /**
     * 将字符串日期转为s时间戳
     *
     * @param date
     * @return
     */
    public static long convertStringToTimestamp(String date, String pattern) {
        if (StringUtil.isEmpty(date) || StringUtil.isEmpty(pattern)) {
            throw new NullPointerException("参数为NULL");
        }
        long time = 0L;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        try {
            // Divides down to whole seconds, dropping milliseconds. Text that does not match the
            // pattern throws IllegalArgumentException.
            time = simpleDateFormat.parse(date).getTime() / 1000l;
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
        return time;
    }

    /**
     * 将时间戳转为字符串时间
     *
     * @param time10
     * @param pattern
     * @return
     */
    public static String convertTimestampToString(long time10, String pattern) {
        if (StringUtil.isEmpty(pattern)) {
            throw new NullPointerException("参数为NULL");
        }
        Date date = new Date();
        // The seconds are multiplied back to milliseconds, so 1 becomes 1000 ms past the epoch,
        // formatted in the default time zone.
        date.setTime(time10 * 1000l);
        return getFormatDate(date, pattern);
    }

    /**
     * 将日期对象形式化为特定格式
     *
     * @param date
     * @param pattern
     * @return
     */
    public static String getFormatDate(Date date, String pattern) {
        // This check also guards getDateOfYesterday, getSomeDate, the month-bound methods and
        // convertTimestampToString, all of which format through this method.
        if (StringUtil.isEmpty(pattern) || StringUtil.isEmpty(date)) {
            throw new NullPointerException("参数为NULL");
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        return simpleDateFormat.format(date);
    }

    /**
     * 将字符串日期转为日期对象
     *
     * @param date
     * @return
     */
    public static Date convertStringToDate(String date, String pattern) {
        if (StringUtil.isEmpty(date) || StringUtil.isEmpty(pattern)) {
            throw new NullPointerException();
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        Date parseDate = null;
        try {
            parseDate = simpleDateFormat.parse(date);
        } catch (ParseException e) {
            // A parse failure only prints the stack trace, and the method then returns null, so
            // callers must check for null.
            e.printStackTrace();
        }
        return parseDate;
    }
}
