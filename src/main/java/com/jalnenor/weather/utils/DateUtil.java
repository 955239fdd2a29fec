/*
 * Converts between epoch milliseconds and date text in the fixed patterns below, and computes day,
 * week and month boundaries and half-hour collection windows. Each formatter is a new
 * SimpleDateFormat with an English locale, built inside the call, so no formatter instance is
 * shared between calls. All text is read and written in the JVM default time zone. The parse
 * methods print the stack trace of a ParseException and return 0. Boundaries come from Calendar
 * field arithmetic or from fixed ONEDAY/ONEWEEK steps added to getOneDayZeroTimes or the
 * week-start methods, and the collection windows format the current hour, append minutes and
 * seconds, and parse the result back.
 */
package com.jalnenor.weather.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {
    public static final String UTC_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";
    public static final String UTC_PATTERN_ZONE = "yyyy-MM-dd'T'HH:mm:ss.SSS";//SSS 计时00:00:00.000
    public static final String yyyyMMddHHmmss = "yyyy-MM-dd HH:mm:ss";
    public static final String yyyyMMddHHmmssSSS = "yyyy-MM-dd HH:mm:ss.SSS";
    public static final String yyyyMMddHHmm = "yyyy-MM-dd HH:mm";
    public static final String yyyyMMddHH = "yyyy-MM-dd HH";
    public static final String HHmmss = "HH:mm:ss";
    public static final String HHmmssSSS = "HH:mm:ss.SSS";
    public static final String HHmm = "HH:mm";
    public static final String MMDD = "MM/dd";
    public static final String MMDDyy = "MM/dd/yy";
    public static final String LOCALE_PATTERN = "yyyy-MM-dd'T'HH:mm:ssZ";
    public static final String yyyyMM = "yyyy-MM";
    public static final String YYYY_MM_DD = "yyyy-MM-dd";
    public static final String yyyyMMDD = "yyyy/MM/dd";
    public static final String MM = "MM";
    public static final String DD = "dd";
    public static final String HH = "HH";
    public static final String mm = "mm";
    public static final String yyyy="yyyy";

    public static final String DDMMyyyy = "dd/MM/yyyy";
    private static final String TAG = "DateUtils";

    /**
     * 24*60*60*1000 is 86,400,000 ms and ONEWEEK is 604,800,000; both fit in an int. A multiple
     * such as 4 * ONEWEEK (2,419,200,000) exceeds Integer.MAX_VALUE, which is why getWeekDay and
     * getWeekDayLong cast to long before multiplying.
     */
    public static final int ONEDAY = 24 * 60 * 60 * 1000;
    public static final int ONEWEEK = 7 * ONEDAY;


    /**
     * Formats in the JVM default time zone; the English locale keeps the output in ASCII digits
     * whatever the device language.
     */
    public static String longToStringFromyyyyMMddHHmmss(long millisecond) {
        SimpleDateFormat simpleDateFormat;
        simpleDateFormat = new SimpleDateFormat(yyyyMMddHHmmss, new Locale("en"));
        return simpleDateFormat.format(new Date(millisecond));
    }

    public static String longToStringFromyyyyMMddHH(long millisecond) {
        SimpleDateFormat simpleDateFormat;
        simpleDateFormat = new SimpleDateFormat(yyyyMMddHH, new Locale("en"));
        return simpleDateFormat.format(new Date(millisecond));
    }

    public static String longToStringFromyyyyMM(long millisecond) {
        SimpleDateFormat simpleDateFormat;
        simpleDateFormat = new SimpleDateFormat(yyyyMM, new Locale("en"));
        return simpleDateFormat.format(new Date(millisecond));
    }

    public static String longToStringFromMMDD(long millisecond) {
        SimpleDateFormat simpleDateFormat;
        simpleDateFormat = new SimpleDateFormat(MMDD, new Locale("en"));
        return simpleDateFormat.format(new Date(millisecond));
    }
    public static String longToStringFromHHmm(long millisecond) {
        SimpleDateFormat simpleDateFormat;
        simpleDateFormat = new SimpleDateFormat(HHmm, new Locale("en"));
        return simpleDateFormat.format(new Date(millisecond));
    }

    public static String longToStringFromyyyyMMddHHmmssSSS(long millisecond) {
        SimpleDateFormat simpleDateFormat;
        simpleDateFormat = new SimpleDateFormat(yyyyMMddHHmmssSSS, new Locale("en"));
        return simpleDateFormat.format(new Date(millisecond));
    }

    public static String longToStringFromYYYYMMDD(long millisecond) {
        SimpleDateFormat simpleDateFormat;
        simpleDateFormat = new SimpleDateFormat(YYYY_MM_DD, new Locale("en"));
        return simpleDateFormat.format(new Date(millisecond));
    }

    public static String longToStringFromMM(long millisecond) {
        SimpleDateFormat simpleDateFormat;
        simpleDateFormat = new SimpleDateFormat(MM, new Locale("en"));
        return simpleDateFormat.format(new Date(millisecond));
    }
    public static String longToStringFromDD(long millisecond) {
        SimpleDateFormat simpleDateFormat;
        simpleDateFormat = new SimpleDateFormat(DD, new Locale("en"));
        return simpleDateFormat.format(new Date(millisecond));
    }

    public static String longToStringFromHH(long millisecond) {
        SimpleDateFormat simpleDateFormat;
        simpleDateFormat = new SimpleDateFormat(HH, new Locale("en"));
        return simpleDateFormat.format(new Date(millisecond));
    }

    /**
     * Parses in the default time zone. DateFormat.parse(String) reads from the start and ignores
     * trailing text, so "2024-03-05 10:00" gives local midnight of 2024-03-05. On a ParseException
     * the result stays 0, the same value as the epoch instant itself.
     */
    public static long stringToLongFromYYYYMMDD(String time) {
        SimpleDateFormat simpleDateFormat;
        simpleDateFormat = new SimpleDateFormat(YYYY_MM_DD, new Locale("en"));
        long longTime = 0L;
        Date date = null;
        try {
            date = simpleDateFormat.parse(time);
            longTime = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return longTime;
    }

    /**
     * Fields absent from the pattern take their 1970 defaults, so "03" yields 1970-03-01 00:00
     * local time, not March of the current year.
     */
    public static long stringToLongFromMM(String time) {
        SimpleDateFormat simpleDateFormat;
        simpleDateFormat = new SimpleDateFormat(MM, new Locale("en"));
        long longTime = 0L;
        Date date = null;
        try {
            date = simpleDateFormat.parse(time);
            longTime = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return longTime;
    }

    /**
     * Likewise "15" yields 1970-01-15 00:00 local time.
     */
    public static long stringToLongFromDD(String time) {
        SimpleDateFormat simpleDateFormat;
        simpleDateFormat = new SimpleDateFormat(DD, new Locale("en"));
        long longTime = 0L;
        Date date = null;
        try {
            date = simpleDateFormat.parse(time);
            longTime = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return longTime;
    }

    /**
     * "10" yields 1970-01-01 10:00 local time.
     */
    public static long stringToLongFromHH(String time) {
        SimpleDateFormat simpleDateFormat;
        simpleDateFormat = new SimpleDateFormat(HH, new Locale("en"));
        long longTime = 0L;
        Date date = null;
        try {
            date = simpleDateFormat.parse(time);
            longTime = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return longTime;
    }


    public static long stringToLongFromyyyyMMddHHmmssSSS(String time) {
        SimpleDateFormat simpleDateFormat;
        simpleDateFormat = new SimpleDateFormat(yyyyMMddHHmmssSSS, new Locale("en"));
        long longTime = 0L;
        Date date = null;
        try {
            date = simpleDateFormat.parse(time);
            longTime = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return longTime;
    }
    /**
     * UTC_PATTERN_ZONE has no zone letter, so a designator such as "Z" after the milliseconds is
     * left unread and the value is taken as local wall-clock time in the default zone, not as UTC.
     */
    public static long stringToLongFromyyyyMMddTHHmmsssZ(String time) {
        SimpleDateFormat simpleDateFormat;
        simpleDateFormat = new SimpleDateFormat(UTC_PATTERN_ZONE, new Locale("en"));
        long longTime = 0L;
        Date date = null;
        try {
            date = simpleDateFormat.parse(time);
            longTime = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return longTime;
    }

    /**
     * The half-hour window methods at the end of the class go through this parser, so their
     * results are whole seconds.
     */
    public static long stringToLongFromyyyyMMddHHmmss(String time) {
        SimpleDateFormat simpleDateFormat;
        simpleDateFormat = new SimpleDateFormat(yyyyMMddHHmmss, new Locale("en"));
        long longTime = 0L;
        Date date = null;
        try {
            date = simpleDateFormat.parse(time);
            longTime = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return longTime;
    }

    public static long stringToLongFromyyyyMMddHH(String time) {
        SimpleDateFormat simpleDateFormat;
        simpleDateFormat = new SimpleDateFormat(yyyyMMddHH, new Locale("en"));
        long longTime = 0L;
        Date date = null;
        try {
            date = simpleDateFormat.parse(time);
            longTime = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return longTime;
    }

    /**
     * "2024-03" yields 2024-03-01 00:00 local time.
     */
    public static long stringToLongFromyyyyMM(String time) {
        SimpleDateFormat simpleDateFormat;
        simpleDateFormat = new SimpleDateFormat(yyyyMM, new Locale("en"));
        long longTime = 0L;
        Date date = null;
        try {
            date = simpleDateFormat.parse(time);
            longTime = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return longTime;
    }

    /**
     * "03/05" yields 1970-03-05 00:00 local time, since the year is not in the pattern.
     */
    public static long stringToLongFromMMDD(String time) {
        SimpleDateFormat simpleDateFormat;
        simpleDateFormat = new SimpleDateFormat(MMDD, new Locale("en"));
        long longTime = 0L;
        Date date = null;
        try {
            date = simpleDateFormat.parse(time);
            longTime = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return longTime;
    }

    /**
     * 格式：yyyy-MM-dd'T'HH:mm:ss  eg:2016-09-20T00:00:00
     */
    public static String longToStringFromyyyyUtcPattern(long millisecond) {
        // No offset is written; the default zone is used, so the text is local time.
        SimpleDateFormat simpleDateFormat;
        simpleDateFormat = new SimpleDateFormat(UTC_PATTERN, new Locale("en"));
        return simpleDateFormat.format(new Date(millisecond));
    }

    public static String longToStringFromDDMMyyyy(long millisecond) {
        SimpleDateFormat simpleDateFormat;
        simpleDateFormat = new SimpleDateFormat(DDMMyyyy,new Locale("en"));
        return simpleDateFormat.format(new Date(millisecond));
    }

    /**
     * Rounds the instant down to whole seconds by formatting and reparsing it, then compares it
     * with today's 00:00:00 and 23:59:59 from LocalDate.now() in the system zone. Exact equality
     * with either bound fails the strict comparisons and falls through to the final else, so both
     * bounds count as today; for example 00:00:00.000 equals sTime and returns true, and
     * 23:59:59.900 truncates to eTime and also returns true.
     */
    public static boolean isToday(long time) {
        String timeStr = longToStringFromyyyyMMddHHmmss(time);
        LocalDateTime timeLocalDate = LocalDateTime.parse(timeStr, DateTimeFormatter.ofPattern(yyyyMMddHHmmss));
        LocalDateTime sTime = LocalDate.now().atTime(0, 0, 0);//开始时间
        LocalDateTime eTime = LocalDate.now().atTime(23, 59, 59);//结束时间
        if (timeLocalDate.isBefore(sTime)) {
            return false;
        } else if (timeLocalDate.isAfter(sTime) && timeLocalDate.isBefore(eTime)) {
            return true;
        } else if (timeLocalDate.isAfter(eTime)) {
            return false;
        } else {
            return true;
        }
    }


    /**
     * Today's date as yyyy-MM-dd in the default zone.
     */
    public static String getToday(){
       return longToStringFromYYYYMMDD(System.currentTimeMillis());
    }

    /**
     * 获取当前月的最后一天
     */
    public static int getCurrentMonthLastDay() {
        Calendar a = Calendar.getInstance();
        // 设置日历中月份的第1天
        a.set(Calendar.DAY_OF_MONTH, 1);
        // 从第1天往回滚一天（不改变月份），就是当前月的最后一天
        a.roll(Calendar.DATE, -1);
        return a.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 获取指定月份的最后一天
     *
     * @param month 月份从1开始
     */
    public static int getMonthLastDay(int year, int month) {
        // Month is 1-based: (2024, 2) sets February 1, 2024, and rolling DATE back one wraps
        // inside February to 29; (2023, 2) gives 28.
        Calendar a = Calendar.getInstance();
        // 设置年份
        a.set(Calendar.YEAR, year);
        // 设置月份
        a.set(Calendar.MONTH, month - 1);
        // 设置日历中月份的第1天
        a.set(Calendar.DAY_OF_MONTH, 1);
        // 从第1天往回滚一天（不改变月份），就是当月的最后一天
        a.roll(Calendar.DATE, -1);
        return a.get(Calendar.DAY_OF_MONTH);
    }


    /**
     * 将一天的时间归零
     */
    public static long getOneDayZeroTimes(long timestamp) {
        TimeZone localTimeZone = TimeZone.getDefault();
        int rawOffset = localTimeZone.getRawOffset();
        long remainder = (timestamp + rawOffset) % ONEDAY;
        return timestamp - remainder;
    }

    /**
     * 获取指定月份一号归零的时间
     */
    public static long getMonthFirstDayZeroTime(int year, int month) {
        // The calendar keeps the current time of day; getOneDayZeroTimes strips it.
        Calendar a = Calendar.getInstance();
        a.set(Calendar.YEAR, year);
        a.set(Calendar.MONTH, month - 1);
        a.set(Calendar.DAY_OF_MONTH, 1);
        long mills = a.getTimeInMillis();

        return getOneDayZeroTimes(mills);
    }


    /**
     * 获取指定月份最后一天归零的时间
     */
    public static long getMonthLastDayZeroTime(int year, int month) {
        // The day number comes from getMonthLastDay first, e.g. (2024, 2) gives 29, so the result
        // is local midnight at the start of February 29.
        int monthLastDay = getMonthLastDay(year, month);
        Calendar a = Calendar.getInstance();
        a.set(Calendar.YEAR, year);
        a.set(Calendar.MONTH, month - 1);
        a.set(Calendar.DAY_OF_MONTH, monthLastDay);
        long mills = a.getTimeInMillis();

        return getOneDayZeroTimes(mills);
    }

    /**
     * Unlike its neighbours, month goes to MONTH unchanged; with the 1-based month used elsewhere
     * that is the following month, and its day 1 at local midnight minus 1000 ms is 23:59:59.000
     * on the last day. Example (2024, 2): MONTH 2 is March, and March 1 00:00 minus one second is
     * February 29 23:59:59. (2024, 12) resolves leniently to January 1, 2025, giving December 31
     * 23:59:59.
     */
    public static long getMonthLastDayEndTime(int year, int month) {

        Calendar a = Calendar.getInstance();
        a.set(Calendar.YEAR, year);
        a.set(Calendar.MONTH, month);
        a.set(Calendar.DAY_OF_MONTH, 1);
        long time = a.getTimeInMillis();

        return getOneDayZeroTimes(time) - 1000;
    }

    /**
     * @return 最近7天
     */
    public static String[] getBeforeSevenDay() {
        String[] dateStringArray = new String[7];

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(YYYY_MM_DD, new Locale("en"));
        // Each pass starts a new Calendar at now and steps back a days; writing to 6 - a puts six
        // days ago at index 0 and today at index 6, oldest first.
        for (int a = 0; a < 7; a++) {
            Calendar calendar = Calendar.getInstance();

            calendar.add(Calendar.DATE, -a);

            String dateString = simpleDateFormat.format(calendar.getTime());
            dateStringArray[6 - a] = dateString;
        }


        return dateStringArray;
    }

    /**
     * @return 最近7天
     */

    public static long[] getBeforeSevenDayLong() {
        long[] dateStringArray = new long[7];

        for (int a = 0; a < 7; a++) {
            Calendar calendar = Calendar.getInstance();

            calendar.add(Calendar.DATE, -a);

            // Same order as getBeforeSevenDay, but each value is that day's local midnight from
            // getOneDayZeroTimes.
            dateStringArray[6 - a] = getOneDayZeroTimes(calendar.getTimeInMillis());
        }


        return dateStringArray;
    }


    /**
     * 近一周的时间（本周）
     *
     * @param number 往前推的周数
     */
    public static String[] getWeekDay(int number) {
        // number 0 is the current week and 1 the previous; the start is Monday 00:00 of the week
        // containing now minus that many weeks.
        long startTimeOfWeek = getStartTimeOfCurrentWeek(new Date(System.currentTimeMillis() - number * (long) ONEWEEK));
        String[] dateStringList = new String[7];

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(YYYY_MM_DD, new Locale("en"));
        for (int i = 0; i < 7; i++) {
            String dateString = simpleDateFormat.format(startTimeOfWeek + ONEDAY * i);
            // Filling 6 - i stores Monday at index 6 and Sunday at index 0, so dates run newest
            // first: a week starting Monday 2024-03-04 gives "2024-03-10" down to "2024-03-04".
            dateStringList[6 - i] = dateString;
        }


        return dateStringList;
    }

    public static long[] getWeekDayLong(int number) {
        long startTimeOfWeek = getStartTimeOfCurrentWeek(new Date(System.currentTimeMillis() - number * (long) ONEWEEK));
        long[] dateStringList = new long[7];

        for (int i = 0; i < 7; i++) {
            dateStringList[6 - i] = startTimeOfWeek + ONEDAY * i;
        }

        // Sorting undoes the reversed fill, so unlike getWeekDay this array runs Monday first.
        Arrays.sort(dateStringList);
        return dateStringList;


    }


    /**
     * 近一周的时间（上周）
     */
    public static String[] getLastWeekDay() {
        // Gives the same dates, in the same newest-first order, as getWeekDay(1).
        long startTimeOfWeek = getStartTimeOfCurrentWeek(new Date(System.currentTimeMillis() - ONEWEEK));

        String[] dateStringList = new String[7];
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(YYYY_MM_DD, new Locale("en"));
        for (int i = 0; i < 7; i++) {
            String dateString = simpleDateFormat.format(startTimeOfWeek + ONEDAY * i);
            dateStringList[6 - i] = dateString;
        }

        return dateStringList;
    }


    public static long[] getLastWeekDayLong() {
        long startTimeOfWeek = getStartTimeOfCurrentWeek(new Date(System.currentTimeMillis() - ONEWEEK));

        long[] dateStringList = new long[7];
        for (int i = 0; i < 7; i++) {
            dateStringList[6 - i] = startTimeOfWeek + ONEDAY * i;
        }
        // After sorting the values run Monday first, as in getWeekDayLong.
        Arrays.sort(dateStringList);
        return dateStringList;
    }


    /**
     * 当前一周的时间
     */
    public static String[] getThisWeekDay() {
        long startTimeOfWeek = getTimesWeekmorning();//当前周星期一的时间戳
        String[] dateStringList = new String[7];
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(YYYY_MM_DD, new Locale("en"));
        // Dates run newest first as in getWeekDay; the current milliseconds carried by the start
        // are dropped by the date-only pattern.
        for (int i = 0; i < 7; i++) {
            String dateString = simpleDateFormat.format(startTimeOfWeek + ONEDAY * i);
            dateStringList[6 - i] = dateString;
        }

        return dateStringList;
    }

    public static long[] getThisWeekDayLong() {
        long startTimeOfWeek = getTimesWeekmorning();//当前周星期一的时间戳
        long[] dateStringList = new long[7];
        for (int i = 0; i < 7; i++) {
            dateStringList[6 - i] = startTimeOfWeek + ONEDAY * i;
        }

        // Monday first after sorting; each value keeps the current milliseconds from
        // getTimesWeekmorning, e.g. Monday 00:00:00.437.
        Arrays.sort(dateStringList);
        return dateStringList;
    }


    /**
     * 判断是不是本月第一天
     */
    public static boolean isFirstDayOfMonth(Calendar now) {
        // The argument's own time is ignored: it is set to now and then moved one day ahead, so
        // the caller's Calendar is left at tomorrow. Adding one to DATE resolves leniently, so the
        // new DATE reads 2 only when today is day 1; on the 31st it rolls to day 1 of the next
        // month.
        now.setTime(new Date());
        now.set(Calendar.DATE, now.get(Calendar.DATE) + 1);
        if (now.get(Calendar.DATE) == 2) {
            return true;
        }
        return false;
    }


    public static String[] getCurrentMounthDD() {
        Calendar calendar1 = Calendar.getInstance();
        Date date = new Date();
        calendar1.setTime(date);
        // The day count comes from now; the loop then walks calendar1 forward one day at a time
        // from day 1, keeping the current time of day, e.g. 29 entries for February 2024.
        int daysOfMonth = getDaysOfMonth(new Date()); // 总天数
        calendar1.set(Calendar.DATE, 1);
        // 当前月的日期数组[yyyy-MM-dd]
        String[] currentMounth = new String[daysOfMonth];
        for (int i = 0; i < daysOfMonth; i++) {
            Date resultDate = calendar1.getTime();
            String mounth = new SimpleDateFormat(YYYY_MM_DD,new Locale("en")).format(resultDate);
            currentMounth[i] = mounth;
            calendar1.add(Calendar.DATE, 1);
        }
        return currentMounth;
    }

    public static String[] getMounthDD(int year, int mouth) {
        Calendar calendar1 = Calendar.getInstance();
        // Day 1 first, so that setting a shorter month on the 29th-31st does not spill over.
        calendar1.set(Calendar.DATE, 1);

        calendar1.set(Calendar.YEAR,year);
        calendar1.set(Calendar.MONTH,mouth-1);

        // getTime resolves the fields, and the month length is read from that instant: (2024, 2)
        // gives 29 entries.
        Date date = calendar1.getTime();
        int daysOfMonth = getDaysOfMonth(date); // 总天数
        // 指定月的日期数组[dd]
        String[] currentMounth = new String[daysOfMonth];
        for (int i = 0; i < daysOfMonth; i++) {
            Date resultDate = calendar1.getTime();
            // Only the two-digit day is kept, so the entries run "01" to "29" for February 2024.
            String mounth = new SimpleDateFormat(DD,new Locale("en")).format(resultDate);
            currentMounth[i] = mounth;
            calendar1.add(Calendar.DATE, 1);
        }
        return currentMounth;
    }

    public static String[] getCurrentMounthYYYYMMDD(int year, int mouth) {
        Calendar calendar1 = Calendar.getInstance();
        // Day 1 first, so that setting a shorter month on the 29th-31st does not spill over.
        calendar1.set(Calendar.DATE, 1);

        calendar1.set(Calendar.YEAR,year);
        calendar1.set(Calendar.MONTH,mouth-1);

        // Same walk as getMounthDD, but each entry is the full date: (2023, 2) yields "2023-02-01"
        // to "2023-02-28".
        Date date = calendar1.getTime();
        int daysOfMonth = getDaysOfMonth(date); // 总天数
        // 指定月的日期数组[yyyy-MM-dd]
        String[] currentMounth = new String[daysOfMonth];
        for (int i = 0; i < daysOfMonth; i++) {
            Date resultDate = calendar1.getTime();
            String mounth = new SimpleDateFormat(YYYY_MM_DD,new Locale("en")).format(resultDate);
            currentMounth[i] = mounth;
            calendar1.add(Calendar.DATE, 1);
        }
        return currentMounth;
    }

    /**
     * 获取指定日期所在月的天数
     */
    private static int getDaysOfMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // getActualMaximum counts the month in that date's year, so leap years are included: any
        // date in February 2024 gives 29.
        return calendar.getActualMaximum(Calendar.DATE);
    }


    public static int getCurrentMounthNum() {
        SimpleDateFormat simpleDateFormat;
        simpleDateFormat = new SimpleDateFormat(MM,new Locale("en"));
        // Formats the two-digit month and parses it as an int, "03" becoming 3; the English locale
        // keeps the text in the ASCII digits that Integer.parseInt accepts. The other get...Num
        // methods take the same format-then-parse route with their own pattern, for now or for a
        // given instant.
        return Integer.parseInt(simpleDateFormat.format(new Date(System.currentTimeMillis())));
    }

    public static int getMonthNum(long time) {
        SimpleDateFormat simpleDateFormat;
        simpleDateFormat = new SimpleDateFormat(MM,new Locale("en"));
        return Integer.parseInt(simpleDateFormat.format(new Date(time)));
    }


    public static int getCurrentDayNum() {
        SimpleDateFormat simpleDateFormat;
        simpleDateFormat = new SimpleDateFormat(DD,new Locale("en"));
        return Integer.parseInt(simpleDateFormat.format(new Date(System.currentTimeMillis())));
    }

    public static int getDayNum(long time) {
        SimpleDateFormat simpleDateFormat;
        simpleDateFormat = new SimpleDateFormat(DD,new Locale("en"));
        return Integer.parseInt(simpleDateFormat.format(new Date(time)));
    }

    public static int getCurrentHourNum() {
        SimpleDateFormat simpleDateFormat;
        simpleDateFormat = new SimpleDateFormat(HH,new Locale("en"));
        return Integer.parseInt(simpleDateFormat.format(new Date(System.currentTimeMillis())));
    }

    public static int getHourNum(long time) {
        SimpleDateFormat simpleDateFormat;
        simpleDateFormat = new SimpleDateFormat(HH,new Locale("en"));
        return Integer.parseInt(simpleDateFormat.format(new Date(time)));
    }

    public static int getCurrentMinuteNum() {
        SimpleDateFormat simpleDateFormat;
        // Lowercase mm is minutes; uppercase MM, used above, is months.
        simpleDateFormat = new SimpleDateFormat(mm,new Locale("en"));
        return Integer.parseInt(simpleDateFormat.format(new Date(System.currentTimeMillis())));
    }

    public static int getMinuteNum(long time) {
        SimpleDateFormat simpleDateFormat;
        simpleDateFormat = new SimpleDateFormat(mm,new Locale("en"));
        return Integer.parseInt(simpleDateFormat.format(new Date(time)));
    }

    public static int getCurrentYearNum() {
        SimpleDateFormat simpleDateFormat;
        simpleDateFormat = new SimpleDateFormat(yyyy,new Locale("en"));
        return Integer.parseInt(simpleDateFormat.format(new Date(System.currentTimeMillis())));
    }


    public static int getYearNum(long time) {
        SimpleDateFormat simpleDateFormat;
        simpleDateFormat = new SimpleDateFormat(yyyy,new Locale("en"));
        return Integer.parseInt(simpleDateFormat.format(new Date(time)));
    }






    /**
     * 获取一周的第一天时间戳，根据周的第一天基准
     */
    public static long getStartTimeOfCurrentWeek(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.setTime(date);
        // Setting Monday as the first day before choosing DAY_OF_WEEK Monday keeps the result
        // inside the week containing date, with Sunday as its last day: Wednesday 2024-03-06 and
        // Sunday 2024-03-10 both give Monday 2024-03-04 00:00:00.000 local.
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        setMinTimeOfDay(cal);
        return cal.getTimeInMillis();
    }
    /**
     * 获取周末最后一天时间戳，根据周的末尾基准
     */
    public static long getEndTimeOfCurrentWeek(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.setTime(date);
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        // With Monday first, Sunday ends the week: any day from Monday 2024-03-04 to Sunday
        // 2024-03-10 gives 2024-03-10 23:59:59.999.
        cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        setMaxTimeOfDay(cal);
        return cal.getTimeInMillis();
    }

    /**
     * 获取当前时间所在周开始的时间戳
     */
    public static long getTimesWeekmorning() {
        // The week starts on Monday whatever the default locale, so a Sunday belongs to the week
        // before. The six-argument set leaves MILLISECOND untouched, so the result carries the
        // current milliseconds.
        Calendar cal = Calendar.getInstance();
        /**
         * 得到 this date dd/mm/yyyy ( 00:00 )
         */
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        /**
         * 设置为本周的星期一
         */
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        return cal.getTimeInMillis();
    }

    /**
     * 获取本周末 时间戳
     */
    public static long getTimesWeeknight() {
        Calendar cal = Calendar.getInstance();
        /**
         * 得到 this date dd/mm/yyyy ( 00:00 )
         */
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        /**
         * 设置为本周的星期一
         */
        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        // Adding ONEWEEK gives Monday 00:00 at the start of the next week, carrying the current
        // milliseconds. The first day of week is not set here, so on a Sunday the Monday chosen
        // above follows the default locale's week start and may be the next day rather than six
        // days earlier.
        return cal.getTime().getTime() + ONEWEEK;
    }
    /**
     * 获取指定月份第一天时间戳
     */
    public static long getStartTimeOfCurrentMonth(long time) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.setTimeInMillis(time);
        // The three-argument set leaves the time of day in place; setMinTimeOfDay clears it, so
        // 2024-03-17 15:20 gives 2024-03-01 00:00:00.000.
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1);
        setMinTimeOfDay(c);
        return c.getTimeInMillis();
    }
    /**
     * 获取指定时间所在月最后一天时间戳
     */
    public static long getEndTimeOfCurrentMonth(long time) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.setTimeInMillis(time);
        // The month length is read before the day is set: any time in February 2023 gives 28, so
        // the result is 2023-02-28 23:59:59.999.
        int end = c.getActualMaximum(Calendar.DATE);
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), end);
        setMaxTimeOfDay(c);
        return c.getTimeInMillis();
    }
    /**
     *将时分秒、毫秒置为0
     */
    private static void setMinTimeOfDay(Calendar cal) {
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }
    /**
     * 将时分秒、毫秒置为23点59分59秒999毫秒
     */
    private static void setMaxTimeOfDay(Calendar cal) {
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.MILLISECOND, 999);
    }

    public static int getWeekIndexOfDate(long date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(date));
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so the index runs from 0 for Sunday to
        // 6 for Saturday.
        int weekIndex = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        weekIndex = weekIndex<0?0:weekIndex;
        return weekIndex;
    }


    /**
     *  整点采集历史时间，比如当前时间是10:36，则返回的历史时间是 10:00
     */
    public static long getPreHourStatTime() {
        // The current local hour is formatted as "yyyy-MM-dd HH", given fixed minutes and seconds,
        // and parsed back. Every window below is built the same way and stays inside the current
        // hour whatever the minute, so at 10:10 getAfterHourStartTime still returns 10:30 of that
        // hour.
        return stringToLongFromyyyyMMddHHmmss(longToStringFromyyyyMMddHH(System.currentTimeMillis()) + ":00:00");
    }

    /**
     * 采集的历史结束时间
     */
    public static long getPreHourEndTime() {
        // At 10:36 this gives 10:29:59, closing the first half-hour opened by getPreHourStatTime.
        return stringToLongFromyyyyMMddHHmmss(longToStringFromyyyyMMddHH(System.currentTimeMillis()) + ":29:59");
    }

    /**
     *  半点采集历史开始时间，比如当前时间是10:36，则返回的历史时间是 10:30
     */
    public static long getAfterHourStartTime() {
        return stringToLongFromyyyyMMddHHmmss(longToStringFromyyyyMMddHH(System.currentTimeMillis()) + ":30:00");
    }

    /**
     * 半点采集历史结束时间
     */
    public static long getAfterHourEndTime() {
        // At 10:36 this gives 10:59:59, closing the second half-hour opened by
        // getAfterHourStartTime.
        return stringToLongFromyyyyMMddHHmmss(longToStringFromyyyyMMddHH(System.currentTimeMillis()) + ":59:59");
    }

    /**
     * 告警采集开始时间：当前小时的 29:58
     */
    public static long getAlarmHourStartTime(){
        // Both alarm times sit two seconds before a half-hour mark: at 10:36 they are 10:29:58 and
        // 10:59:58.
        return stringToLongFromyyyyMMddHHmmss(longToStringFromyyyyMMddHH(System.currentTimeMillis()) + ":29:58") ;
    }

    /**
     * 告警采集结束时间：当前小时的 59:58
     */
    public static long getAlarmHourEndTime(){
        return stringToLongFromyyyyMMddHHmmss(longToStringFromyyyyMMddHH(System.currentTimeMillis()) + ":59:58") ;
    }

}
