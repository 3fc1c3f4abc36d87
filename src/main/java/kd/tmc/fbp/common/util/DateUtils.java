/*
 * Gives today's date at midnight in the default time zone, through TcDateUtils.truncateDate.
 */
package kd.tmc.fbp.common.util;

import java.util.Date;

/**
 * 系统日期
 */
public class DateUtils {

    /**
     * 当前日期（零点）
     */
    public static Date getCurrentDate() {
        return TcDateUtils.truncateDate(new Date());
    }
}
