/*
 * Moves settlement dates onto working days, where a working day is a weekday that is not listed in
 * any calendar row's holidays. callAdjustSettleDate walks one day at a time in the chosen
 * direction until isWorkDay accepts the date. callDelayAdjustSettleDate first adjusts the date,
 * then counts whole working days forward or backward from it. Both step through addDays.
 */
package kd.tmc.fbp.common.helper.business;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.tmc.fbp.common.enums.AdjustMethodEnum;

/**
 * 交易业务：按工作日历（周末及各日历的节假日 holidays）调整与顺延交割日。
 */
public class TradeBusinessHelper {

    /**
     * 非工作日按调整方式移到最近的工作日，工作日不变
     */
    public static Date callAdjustSettleDate(DynamicObjectCollection workCalendar, Date date, AdjustMethodEnum method) {
        // A null date comes back as null.
        if (date == null) {
            return null;
        }
        // Any method other than backward, including null, steps forward.
        int step = method == AdjustMethodEnum.backward ? -1 : 1;
        Date d = date;
        while (!isWorkDay(workCalendar, d)) {
            d = addDays(d, step);
        }
        return d;
    }

    /**
     * 先按调整方式调整起始日，再顺延 days 个工作日（负数为向前）
     */
    public static Date callDelayAdjustSettleDate(DynamicObjectCollection workCalendar, Date date, int days, AdjustMethodEnum method) {
        Date d = callAdjustSettleDate(workCalendar, date, method);
        if (d == null) {
            return null;
        }
        // The sign of days sets the direction of the count, independent of the adjustment method.
        int step = days < 0 ? -1 : 1;
        // Each iteration moves at least one day and then skips non-working days, so days = 0
        // returns the adjusted date. Counting two days from a Wednesday with a Friday holiday
        // lands on Monday.
        for (int i = 0; i < Math.abs(days); i++) {
            do {
                d = addDays(d, step);
            } while (!isWorkDay(workCalendar, d));
        }
        return d;
    }

    private static boolean isWorkDay(DynamicObjectCollection workCalendar, Date date) {
        // Uses the default time zone's calendar to find the weekday.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int weekDay = c.get(Calendar.DAY_OF_WEEK);
        if (weekDay == Calendar.SATURDAY || weekDay == Calendar.SUNDAY) {
            return false;
        }
        if (workCalendar != null) {
            for (DynamicObject calendar : workCalendar) {
                Object holidays = calendar.get("holidays");
                // holidays may be a collection of dates or a single date. Both tests use
                // Date.equals, so holiday entries must carry the same time of day as the tested
                // date, such as midnight.
                if (holidays instanceof Collection && ((Collection<?>) holidays).contains(date)
                        || date.equals(holidays)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Calendar arithmetic keeps the wall-clock time across daylight-saving changes, which adding a
     * fixed number of milliseconds would not.
     */
    private static Date addDays(Date date, int days) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTime();
    }
}
