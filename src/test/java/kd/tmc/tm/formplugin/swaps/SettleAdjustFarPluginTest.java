/*
 * Drives the swap trade bill through FormHost and checks how settlement dates, terms and the spot
 * delay of both legs are derived and validated. Each test opens sample bill 1, posts values as a
 * user would, then reads model values, date limits, enabled state and notifications. Dates follow
 * the calendar in the class comment. A spot delay counts business days from the base date, and a
 * term is added to the near settlement date. A date falling on a weekend or holiday is moved by
 * the adjustment method.
 */
package kd.tmc.tm.formplugin.swaps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.metadata.DataEntityType;
import kd.bos.form.FormView;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.DateEdit;
import start.FormHost;

/**
 * The swap trade bill of the sample data: bizdate 2026-12-23 (Wednesday), calendar holidays
 * 2026-12-25 and 2027-01-01, SpotToFwd with spot delay 2, near term 0d, far term 1m.
 */
class SettleAdjustFarPluginTest {

    static FormHost open() {
        return FormHost.open("tm_forex_swaps", 1, false);
    }

    /**
     * Parses the expected text the same way the stub parses typed dates, and names the field in
     * the failure message.
     */
    static void assertDate(String expected, FormHost host, String key) {
        assertEquals(DataEntityType.parseDate(expected), host.getView().getModel().getValue(key), key);
    }

    /**
     * Takes earlier notifications first. It then requires the post to be refused and to show
     * exactly the given tips, in order.
     */
    static void assertRefused(FormHost host, String key, String text, String... tips) {
        host.getView().takeNotifications();
        assertFalse(host.post(key, text), key + " " + text);
        assertEquals(Arrays.asList(tips), host.getView().takeNotifications());
    }

    @Test
    void copyRebuildsSettlementFields() {
        FormHost host = FormHost.open("tm_forex_swaps", 1, true);
        // The copy resets the far term to 1d, so the far date is one day after spot; 12-29 is a
        // Tuesday and needs no adjustment.
        assertEquals("1d", host.getView().getModel().getValue("term_far"));
        // Wednesday 12-23 plus two business days: 12-24 is the first, 12-25 and the weekend are
        // skipped, and Monday 12-28 is the second.
        assertDate("2026-12-28", host, "settledate");
        assertDate("2026-12-29", host, "settledate_far");
        assertDate("2026-12-29", host, "adjustsettledate_far");
    }

    @Test
    void openSetsItemsLocksAndDateLimits() {
        FormView view = open().getView();
        // The items leave out SpotToSpot, which the next test posts only after turning overnight
        // on.
        assertEquals("[SpotToFwd(即期-远期), FwdToFwd(远期-远期)]", ((ComboEdit) view.getControl("swaptype")).getComboItems().toString());
        // The near term is locked for SpotToFwd, whose near term is 0d, while the far date stays
        // editable.
        assertFalse(view.isEnable("term"));
        assertTrue(view.isEnable("settledate_far"));
        DateEdit near = view.getControl("settledate");
        // The near date may range from the base date to the spot date 12-28; the far date must be
        // at least the day after.
        assertEquals(DataEntityType.parseDate("2026-12-23"), near.getMinDate());
        assertEquals(DataEntityType.parseDate("2026-12-28"), near.getMaxDate());
        assertEquals(DataEntityType.parseDate("2026-12-29"), ((DateEdit) view.getControl("settledate_far")).getMinDate());
    }

    @Test
    void overnightAndSwapTypeInitialiseBothLegs() {
        FormHost host = open();
        // Overnight puts the far leg one day after the near leg and locks its date.
        assertTrue(host.post("isovernight", "true"));
        assertDate("2026-12-28", host, "settledate");
        assertDate("2026-12-29", host, "settledate_far");
        assertFalse(host.getView().isEnable("settledate_far"));

        // SpotToSpot sets the delay to 0, so the near leg settles on the base date and the far leg
        // on Thursday 12-24.
        assertTrue(host.post("swaptype", "SpotToSpot"));
        assertEquals(0, host.getView().getModel().getValue("settledelay"));
        assertDate("2026-12-23", host, "settledate");
        assertDate("2026-12-24", host, "settledate_far");

        // leaving overnight clears a SpotToSpot swap type and every derived field
        assertTrue(host.post("isovernight", "false"));
        assertNull(host.getView().getModel().getValue("swaptype"));
        assertNull(host.getView().getModel().getValue("settledate_far"));

        // FwdToFwd gives a 1d near term: near 12-29 is one day after spot 12-28, and far 12-30 is
        // one day after that.
        assertTrue(host.post("swaptype", "FwdToFwd"));
        assertEquals("1d", host.getView().getModel().getValue("term"));
        assertDate("2026-12-29", host, "settledate");
        assertDate("2026-12-30", host, "settledate_far");
    }

    @Test
    void baseDateCalendarAndMethodRederiveDates() {
        FormHost host = open();
        // Saturday: forward to Monday 01-04, then two business days
        assertTrue(host.post("bizdate", "2027-01-02"));
        assertDate("2027-01-06", host, "settledate");
        assertDate("2027-02-06", host, "settledate_far");
        // The far date 01-06 + 1m = 02-06 falls on a Saturday and is adjusted forward to Monday
        // 02-08.
        assertDate("2027-02-08", host, "adjustsettledate_far");
        // backward: Thursday 12-31 (01-01 is a holiday), then two business days
        assertTrue(host.post("dateadjustmethod", "backward"));
        assertDate("2027-01-05", host, "settledate");
        // 01-05 + 1m = 02-05 is a Friday, so no adjustment applies.
        assertDate("2027-02-05", host, "adjustsettledate_far");
    }

    @Test
    void nearLegEditsMoveTheOtherNearFields() {
        FormHost host = open();
        // A one-business-day delay from Wednesday 12-23 gives Thursday 12-24, and the adjusted
        // date follows it.
        assertTrue(host.post("settledelay", "1"));
        assertDate("2026-12-24", host, "settledate");
        assertDate("2026-12-24", host, "adjustsettledate");
        // Counting back, 12-28 lies two business days after 12-23 because 12-25 and the weekend
        // are skipped, so the delay becomes 2.
        assertTrue(host.post("settledate", "2026-12-28"));
        assertEquals(2, host.getView().getModel().getValue("settledelay"));

        assertTrue(host.post("swaptype", "FwdToFwd"));
        assertTrue(host.post("term_far", "2m"));
        // A 2w near term from spot 12-28 gives Monday 2027-01-11.
        assertTrue(host.post("term", "2w"));
        assertDate("2027-01-11", host, "settledate");
        // A date exactly one month after spot is written back as the term 1m.
        assertTrue(host.post("settledate", "2027-01-28"));
        assertEquals("1m", host.getView().getModel().getValue("term"));
    }

    @Test
    void farLegEditsMoveTheOtherFarFields() {
        FormHost host = open();
        // A 2m far term from spot 12-28 gives Sunday 2027-02-28, adjusted forward to Monday 03-01.
        assertTrue(host.post("term_far", "2m"));
        assertDate("2027-02-28", host, "settledate_far");
        assertDate("2027-03-01", host, "adjustsettledate_far");
        // From 12-28 to 03-15 is 3 + 31 + 28 + 15 = 77 days, written back in days.
        assertTrue(host.post("settledate_far", "2027-03-15"));
        assertEquals("77d", host.getView().getModel().getValue("term_far"));
        // One calendar year after spot 12-28 is written back as 1y.
        assertTrue(host.post("settledate_far", "2027-12-28"));
        assertEquals("1y", host.getView().getModel().getValue("term_far"));
    }

    @Test
    void invalidInputsAreRefused() {
        FormHost host = open();
        // The term must be a number followed by one of the units d, w, m or y.
        assertRefused(host, "term_far", "3x", "tip: 期限格式不正确，请录入数字加单位（d/w/m/y），如 1d、2w、3m、1y。");
        // With the near term at 0d, a 0d far term is not greater and is refused.
        assertRefused(host, "term_far", "0d", "tip: 远端期限需大于近端期限。");
        assertRefused(host, "settledate", "", "tip: 近端交割日不能为空。");

        // The checks below run against the 1d near term and the near date 12-29 that FwdToFwd
        // sets.
        host.post("swaptype", "FwdToFwd");
        assertRefused(host, "settledate", "2026-12-30", "tip: 近端交割日必须小于远端交割日。");
        assertRefused(host, "settledate_far", "2026-12-29", "tip: 远端交割日必须大于近端交割日。");
        assertRefused(host, "term_far", "1d", "tip: 远端期限需大于近端期限。");
        assertRefused(host, "term", "0d", "tip: 远期-远期掉期类型下，近端为远期交易，近端期限需大于等于1d。");
        // Near terms must lie from 1d up to below the far term, so both 0d and 1w are refused.
        assertRefused(host, "term", "1w", "tip: 近端期限需小于远端期限。");
        // 1w is accepted as the far term because it exceeds the 1d near term.
        assertTrue(host.post("term_far", "1w"));

        host.post("isovernight", "true");
        host.post("swaptype", "SpotToSpot");
        // SpotToSpot allows a delay of only 0 or 1.
        assertRefused(host, "settledelay", "2", "tip: 即期-即期掉期类型下，即期偏移只能录入0或1。");
        assertTrue(host.post("settledelay", "1"));

        host.post("isovernight", "false");
        // Leaving overnight clears the SpotToSpot type, so a near term needs the swap type entered
        // first.
        assertRefused(host, "term", "1d", "tip: 请先录入掉期类型。");
        // No notification may remain beyond those each assertRefused call took.
        assertEquals(Collections.emptyList(), host.getView().takeNotifications());
    }
}
