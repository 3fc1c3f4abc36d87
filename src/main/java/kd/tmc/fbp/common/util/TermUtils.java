/*
 * Adds terms to dates and validates term text. getDateByTerm reads the leading number and
 * dispatches on the last character, and any unit other than w, m or y counts as days.
 * isRightFormat checks trimmed text against TERM and shows a tip when it fails.
 */
package kd.tmc.fbp.common.util;

import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.form.FormView;

/**
 * 期限工具：期限为数字加单位，d 天、w 周、m 月、y 年，如 "1d"、"2w"、"3m"、"1y"。
 */
public class TermUtils {

    /**
     * Digits followed by exactly one unit letter in either case, with no sign, decimal point or
     * inner spaces.
     */
    private static final Pattern TERM = Pattern.compile("\\d+[dDwWmMyY]");

    /**
     * 日期加上期限；期限为空时返回原日期
     */
    public static Date getDateByTerm(String term, Date date) {
        // EmptyUtil treats blank text as empty, so "" returns the date unchanged.
        if (EmptyUtil.isEmpty(term) || date == null) {
            return date;
        }
        // Parses everything before the unit, so the term must already be well formed, or parseInt
        // throws NumberFormatException.
        int n = Integer.parseInt(term.substring(0, term.length() - 1));
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // The unit is lower-cased first, so "2M" and "2m" behave the same.
        switch (Character.toLowerCase(term.charAt(term.length() - 1))) {
            case 'w':
                c.add(Calendar.DAY_OF_MONTH, n * 7);
                break;
            case 'm':
                // Month addition clamps to the month's last day: the 31st of December plus 2M
                // gives the 28th of February.
                c.add(Calendar.MONTH, n);
                break;
            case 'y':
                c.add(Calendar.YEAR, n);
                break;
            default:
                c.add(Calendar.DAY_OF_MONTH, n);
                break;
        }
        return c.getTime();
    }

    /**
     * 校验期限格式，不正确时提示并返回 false
     */
    public static boolean isRightFormat(DataModel model, FormView view, String text) {
        // The text is trimmed before matching, so " 3m " passes. A null text is rejected.
        if (text != null && TERM.matcher(text.trim()).matches()) {
            return true;
        }
        view.showTipNotification(ResManager.loadKDString("期限格式不正确，请录入数字加单位（d/w/m/y），如 1d、2w、3m、1y。",
                "TermUtils_0", "tmc-fbp-common"), 2000);
        return false;
    }
}
