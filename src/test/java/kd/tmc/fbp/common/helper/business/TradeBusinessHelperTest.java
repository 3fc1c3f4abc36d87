/*
 * Runs the settlement-date helpers against an in-memory calendar row holding a list of holidays.
 * It checks forward and backward adjustment, adjustment followed by a working-day delay, and the
 * case with no calendar, where only weekends count. It also checks how TermUtils adds each unit
 * and rejects malformed terms, counting the tips pushed to a FormView.
 */
package kd.tmc.fbp.common.helper.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.DataEntityType;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.tmc.fbp.common.enums.AdjustMethodEnum;
import kd.tmc.fbp.common.util.TermUtils;

/** Business-day adjustment and delay over a calendar's holidays and weekends; term parsing and its format check. */
class TradeBusinessHelperTest {

    static Date d(String text) {
        return DataEntityType.parseDate(text);
    }

    static DynamicObjectCollection calendar(String... holidays) {
        DynamicObject row = new DynamicObject(null);
        // Holidays are parsed with the same helper the assertions use, so they equal the tested
        // dates under Date.equals.
        row.set("holidays", Arrays.asList(Arrays.stream(holidays).map(TradeBusinessHelperTest::d).toArray()));
        DynamicObjectCollection calendars = new DynamicObjectCollection();
        calendars.add(row);
        return calendars;
    }

    @Test
    void adjustMovesOffHolidaysAndWeekends() {
        // Friday 2027-01-01 is a holiday, then the weekend
        DynamicObjectCollection wc = calendar("2027-01-01", "2026-12-31");
        // The Friday holiday and the weekend push the date forward to Monday.
        assertEquals(d("2027-01-04"), TradeBusinessHelper.callAdjustSettleDate(wc, d("2027-01-01"), AdjustMethodEnum.forward));
        // Saturday goes back past the Friday and Thursday holidays to Wednesday.
        assertEquals(d("2026-12-30"), TradeBusinessHelper.callAdjustSettleDate(wc, d("2027-01-02"), AdjustMethodEnum.backward));
        // A working Tuesday comes back unchanged.
        assertEquals(d("2027-01-05"), TradeBusinessHelper.callAdjustSettleDate(wc, d("2027-01-05"), AdjustMethodEnum.backward));
        // without a calendar only the weekend counts
        assertEquals(d("2027-01-01"), TradeBusinessHelper.callAdjustSettleDate(null, d("2027-01-01"), AdjustMethodEnum.forward));
    }

    @Test
    void delayCountsBusinessDaysAfterAdjusting() {
        DynamicObjectCollection wc = calendar("2026-12-25");
        // Counting two days from Wednesday: Thursday first, then the Friday holiday and the
        // weekend are skipped to reach Monday.
        assertEquals(d("2026-12-28"), TradeBusinessHelper.callDelayAdjustSettleDate(wc, d("2026-12-23"), 2, AdjustMethodEnum.forward));
        // Saturday goes back over the Friday holiday to Thursday, then one business day on
        assertEquals(d("2026-12-28"), TradeBusinessHelper.callDelayAdjustSettleDate(wc, d("2026-12-26"), 1, AdjustMethodEnum.backward));
        // Zero days returns the adjusted date itself.
        assertEquals(d("2026-12-24"), TradeBusinessHelper.callDelayAdjustSettleDate(wc, d("2026-12-24"), 0, AdjustMethodEnum.forward));
    }

    @Test
    void termsAddDaysWeeksMonthsAndYears() {
        // Two weeks are added as 14 days, crossing the year end.
        assertEquals(d("2027-01-14"), TermUtils.getDateByTerm("2w", d("2026-12-31")));
        // An upper-case unit is accepted, and the month end clamps to the last day of February.
        assertEquals(d("2027-02-28"), TermUtils.getDateByTerm("2M", d("2026-12-31")));
        // One year from the end of February stays on the 28th, even in a leap year.
        assertEquals(d("2028-02-28"), TermUtils.getDateByTerm("1y", d("2027-02-28")));
        assertEquals(d("2027-01-10"), TermUtils.getDateByTerm("10d", d("2026-12-31")));
        // An empty term returns the date unchanged.
        assertEquals(d("2026-12-31"), TermUtils.getDateByTerm("", d("2026-12-31")));
    }

    @Test
    void termFormatIsChecked() {
        // takeNotifications on this view drains the tips shown so far.
        FormView view = new FormView(new FormShowParameter(), "tm_forex_swaps", null);
        assertTrue(TermUtils.isRightFormat(null, view, "12m"));
        assertTrue(view.takeNotifications().isEmpty());
        // Each value fails TERM: empty, unit without a number, decimal, unknown unit, sign.
        for (String wrong : Arrays.asList("", "m", "1.5m", "3x", "-1d")) {
            assertFalse(TermUtils.isRightFormat(null, view, wrong), wrong);
        }
        // One tip per rejected term, and none for the valid one.
        assertEquals(5, view.takeNotifications().size());
    }
}
