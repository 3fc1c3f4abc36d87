/*
 * Date helpers built on truncateDate, which zeroes the time of day in the default time zone. Day
 * differences, day bounds and term labels are all computed from these midnight values, so the time
 * of day of the inputs does not affect them.
 */
package kd.tmc.fbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * 日期工具
 */
public class TcDateUtils {

    public static Date stringToDate(String text, String pattern) {
        try {
            // A new formatter is built on each call. A parse failure becomes an
            // IllegalArgumentException carrying the input text.
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(text, e);
        }
    }

    /**
     * 日期截断到当天零点
     */
    public static Date truncateDate(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * 规整日期：isBegin 为 true 取当天零点，否则取当天最后一毫秒
     */
    public static Date getDataFormat(Date date, boolean isBegin) {
        Date begin = truncateDate(date);
        // Adds one day minus one millisecond to midnight, which gives 23:59:59.999 of the same
        // day.
        return isBegin ? begin : new Date(begin.getTime() + TimeUnit.DAYS.toMillis(1) - 1);
    }

    /**
     * 两日期相差的天数（date2 - date1）
     */
    public static int getDiffDays(Date date1, Date date2) {
        // Rounding absorbs the one-hour shift when a daylight-saving change falls between the
        // dates. The 1st to the 31st of a month gives 30, and reversed dates give a negative
        // count.
        return (int) Math.round((truncateDate(date2).getTime() - truncateDate(date1).getTime()) / (double) TimeUnit.DAYS.toMillis(1));
    }

    /**
     * 两日期之间的期限：整年为 "Ny"，整月为 "Nm"，否则为天数 "Nd"
     */
    public static String getDiffYMD(Date date1, Date date2) {
        Calendar from = Calendar.getInstance();
        from.setTime(truncateDate(date1));
        Calendar to = Calendar.getInstance();
        to.setTime(truncateDate(date2));
        // Calendar-month difference: the 15th of January to the 15th of April gives 3.
        int months = (to.get(Calendar.YEAR) - from.get(Calendar.YEAR)) * 12 + to.get(Calendar.MONTH) - from.get(Calendar.MONTH);
        from.add(Calendar.MONTH, months);
        // The term counts as whole months only if adding them lands exactly on date2. 12 months
        // gives 1y and 3 months gives 3m. Moving the end one day later falls through to days, 91d
        // in a non-leap year.
        if (months > 0 && from.equals(to)) {
            return months % 12 == 0 ? months / 12 + "y" : months + "m";
        }
        return getDiffDays(date1, date2) + "d";
    }
}
