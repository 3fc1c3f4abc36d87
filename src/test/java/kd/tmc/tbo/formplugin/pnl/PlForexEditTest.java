/*
 * Drives the P&L bill forms of the sample data through FormHost. Each test opens a sample bill on
 * a form, then either posts typed values or runs an operation as a user would. It then reads model
 * values, control state and the notifications the view has collected. Amounts are compared by
 * numeric value through assertAmount. The view keeps every notification until takeNotifications is
 * called, so a test calls it before an action whenever only that action's messages are to be
 * checked.
 */
package kd.tmc.tbo.formplugin.pnl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.metadata.DataEntityType;
import kd.bos.form.FormView;
import kd.bos.form.field.DateEdit;
import kd.bos.list.BillList;
import kd.tmc.fbp.common.util.DateUtils;
import start.FormHost;

/**
 * The P&L bills of the sample data opened on their forms through the host.
 */
class PlForexEditTest {

    /**
     * Form ids opened by most tests; the remaining ones open tbo_plinfo directly.
     */
    private static final String FORWARD = "tbo_plinfo_forexfwd_l";
    private static final String OPTION = "tbo_plinfo_forexoption_l";

    /**
     * Uses compareTo so that scale is ignored: "50000" matches 50000.00. The cast throws
     * ClassCastException when the field holds no BigDecimal, and the failure message shows the
     * value actually read.
     */
    static void assertAmount(String expected, Object actual) {
        assertEquals(0, new BigDecimal(expected).compareTo((BigDecimal) actual), "got " + actual);
    }

    /**
     * Reads the value stored in the view's model, which plug-ins may have set without any control
     * showing it.
     */
    static Object value(FormHost host, String key) {
        return host.getView().getModel().getValue(key);
    }

    @Test
    void openResetsDateRefreshesQuotesAndSetsTheForm() {
        FormHost host = FormHost.open(FORWARD, 1, false);
        FormView view = host.getView();
        assertEquals(DateUtils.getCurrentDate(), value(host, "updatedate"));
        // forward quote for the settlement date, buy side as USD is bought
        assertAmount("7.05", value(host, "referexrate"));
        // Fits 1000000 × (7.05 − 7): the rest amount and deal rate implied by the other tests'
        // numbers, at the refreshed rate.
        assertAmount("50000", value(host, "floatplamt"));
        // The earliest update date allowed is 2026-11-05, the date the tip below warns about.
        assertEquals(DataEntityType.parseDate("2026-11-05"), ((DateEdit) view.getControl("updatedate")).getMinDate());
        assertTrue(view.isEnable("bizrestamt"));
        // The tip warns that lifecycle operations follow that date, so the undelivered amount may
        // be wrong and may be edited by hand; it must appear exactly once.
        assertEquals(Collections.singletonList("tip: 该日期后存在生命周期操作，未交割金额可能错误，可手工修改更新。"), view.takeNotifications());
        // Values filled on open must not leave the bill flagged as changed, although
        // DataModel.setValue outside beginInit/endInit sets that flag.
        assertFalse(host.getView().getModel().getDataChanged());

        // Plain P&L bill 5 hides the market info panel.
        assertFalse(FormHost.open("tbo_plinfo", 5, false).getView().isVisible("fp_marketinfo"));
        FormView delivered = FormHost.open(FORWARD, 6, false).getView();
        // Bill 6 must both hide the flexible market field and lock the rest amount, since either
        // one true fails the assertion.
        assertFalse(delivered.isVisible("flexmarket") || delivered.isEnable("bizrestamt"));
        FormView american = FormHost.open(OPTION, 3, false).getView();
        // Option bill 3 shows the spot rate and hides the forward rate.
        assertTrue(american.isVisible("spotrate") && !american.isVisible("forwrate"));
    }

    @Test
    void historyListDropsVoucherColumnWhenLocalCurrencyIsTraded() {
        // Option bill 4 trades the local currency and loses the voucher profit column; bill 3
        // keeps it.
        BillList local = FormHost.open(OPTION, 4, false).getView().getControl("historybilllist");
        assertFalse(local.createColumns().contains("voucher_pl"));
        BillList foreign = FormHost.open(OPTION, 3, false).getView().getControl("historybilllist");
        assertTrue(foreign.createColumns().contains("voucher_pl"));
    }

    @Test
    void currencyPickerIsLimitedToTheQuoteCurrencies() {
        // The F7 filter allows only the two currencies of the USD/CNY quote, joined with OR.
        assertEquals("number = USD OR number = CNY", FormHost.open(FORWARD, 1, false).f7("plcurrency").toString());
    }

    @Test
    void invalidRestAmountsAreRefused() {
        FormHost host = FormHost.open(FORWARD, 1, false);
        // Drops the tip shown on open so the list below holds only the refusal tips.
        host.getView().takeNotifications();
        // Empty, zero, negative and one above the upper bound; each post must be refused.
        for (String refused : Arrays.asList("", "0", "-5", "1000001")) {
            assertFalse(host.post("bizrestamt", refused));
        }
        // One tip per refused value, in order: empty gets the must-not-be-empty tip, both 0 and -5
        // the not-below-zero tip, and 1000001 the not-above-base-currency-amount tip.
        assertEquals(Arrays.asList("tip: “未交割金额”不能为空，请重新输入。", "tip: 未交割金额不能小于0，请重新输入。",
                "tip: 未交割金额不能小于0，请重新输入。", "tip: 未交割金额不能大于基准币种金额，请重新输入。"), host.getView().takeNotifications());
        // The bound is inclusive: exactly 1000000 is accepted.
        assertTrue(host.post("bizrestamt", "1000000.00"));
    }

    @Test
    void restAmountRecomputesAmountsAndProfit() {
        FormHost host = FormHost.open(FORWARD, 1, false);
        // A rest amount of 600000 rescales both legs and the profit: 600000 × 7 = 4200000 sold,
        // and 600000 × (7.05 − 7) = 30000.
        assertTrue(host.post("bizrestamt", "600000"));
        assertAmount("600000", value(host, "buyamount"));
        assertAmount("4200000", value(host, "sellamount"));
        assertAmount("30000", value(host, "floatplamt"));
    }

    @Test
    void quoteSourceFillsMarketDataOrIsRefused() {
        FormHost host = FormHost.open(OPTION, 3, false);
        // Clears the source first so that posting 1 is a real change, because DataModel.setValue
        // ignores an equal value and fires nothing.
        host.post("forexquote", "");
        // Seeds a wrong voucher profit so the check below proves the change of source recomputed
        // it.
        host.getView().getModel().setValue("voucher_pl", BigDecimal.ONE);
        assertTrue(host.post("forexquote", "1"));
        assertEquals("EUR/USD", value(host, "fxquotetype"));
        assertEquals(DataEntityType.parseDate("2026-12-22"), value(host, "issuedate"));
        assertAmount("1.09", value(host, "referexrate"));
        assertAmount("16000", value(host, "floatplamt"));
        // EUR sits second in CNY/EUR, so its sell price is taken and the amount divided
        assertEquals("CNY/EUR", value(host, "buy_local_fq"));
        assertAmount("0.129", value(host, "buy_local_exrate"));
        assertAmount("7.05", value(host, "sell_local_exrate"));
        // 800000 / 0.129 = 6201550.3875968992, less 856000 × 7.05 = 6034800, gives
        // 166750.3875968992.
        assertAmount("166750.3875968992", value(host, "voucher_pl"));

        // source 2 quotes CNY/USD while the trade bill quotes EUR/USD
        FormHost swap = FormHost.open("tbo_plinfo", 2, false);
        // The rate loaded on open, which must survive the refused change of source.
        assertAmount("1.081", value(swap, "referexrate"));
        // Clears the open notifications so the list below holds only the refusal.
        swap.getView().takeNotifications();
        assertFalse(swap.post("forexquote", "2"));
        // The error says the source's quote method differs from the trade bill's and asks for
        // another source.
        assertEquals(Collections.singletonList("error: 报价来源的外汇报价方式与交易单据的外汇报价方式不一致，请重新选择报价来源。"),
                swap.getView().takeNotifications());
        // The refused source is put back to the earlier one, and the rate stays unchanged.
        assertEquals("BOC", value(swap, "forexquote").toString());
        assertAmount("1.081", value(swap, "referexrate"));
    }

    @Test
    void refusedDateRefreshRollsBackOnce() {
        FormHost host = FormHost.open(FORWARD, 1, false);
        host.getView().takeNotifications();
        // The post is accepted. The refresh then finds no USD/CNY quote for that date, so the date
        // goes back to today.
        assertTrue(host.post("updatedate", "2026-11-10"));
        assertEquals(DateUtils.getCurrentDate(), value(host, "updatedate"));
        List<String> shown = host.getView().takeNotifications();
        // Exactly one error is expected: putting the old date back must not start a second refresh
        // that repeats it.
        assertEquals(1, shown.stream().filter(n -> n.startsWith("error: 报价来源中没有USD/CNY的报价")).count(), shown.toString());
    }

    @Test
    void pricingInputsRepriceThePremium() {
        FormHost host = FormHost.open(OPTION, 4, false);
        BigDecimal premium = (BigDecimal) value(host, "referpremium");
        // Higher volatility raises an option's value, so the reference premium must grow.
        assertTrue(host.post("volatility", "10"));
        BigDecimal repriced = (BigDecimal) value(host, "referpremium");
        assertTrue(repriced.compareTo(premium) > 0);
        // The float profit is the reference premium less 30000, as both checks in this test imply.
        assertAmount(repriced.subtract(new BigDecimal("30000")).toPlainString(), value(host, "floatplamt"));
        assertTrue(host.post("referpremium", "50000"));
        // 50000 − 30000 = 20000 when the premium is typed in directly.
        assertAmount("20000", value(host, "floatplamt"));
    }

    @Test
    void localRatesRecomputeVoucherProfit() {
        FormHost host = FormHost.open(OPTION, 3, false);
        assertTrue(host.post("buy_local_exrate", "0.125"));
        // 800000 EUR / 0.125 - 856000 USD * 7.05
        assertAmount("365200", value(host, "voucher_pl"));
    }

    @Test
    void methodSwitchMovesProfitAndFiltersHistory() {
        FormHost host = FormHost.open(OPTION, 3, false);
        // Current value netting zeroes and hides the voucher profit, and the history list also
        // drops that column while keeping its filter on bill 3.
        assertTrue(host.post("plcalcmethod", "currentvaluenetting"));
        assertAmount("0", value(host, "voucher_pl"));
        assertAmount("-12000", value(host, "floatplamt"));
        assertFalse(host.getView().isVisible("voucher_pl"));
        BillList list = host.getView().getControl("historybilllist");
        assertEquals("[plbill = 3]", list.getFilters().toString());
        assertFalse(list.createColumns().contains("voucher_pl"));

        // Switching back restores 16000 and the voucher field but leaves the history filter as it
        // was.
        assertTrue(host.post("plcalcmethod", "exratenetting"));
        assertAmount("16000", value(host, "floatplamt"));
        assertTrue(host.getView().isVisible("voucher_pl"));
        assertEquals("[plbill = 3]", list.getFilters().toString());
    }

    @Test
    void profitCurrencyAndRateRecomputeFloatProfit() {
        FormHost host = FormHost.open(FORWARD, 1, false);
        // Expressing the profit in the other quote currency divides it by the rate: 50000 / 7.05 =
        // 7092.198…, rounded to 7092.20.
        assertTrue(host.post("plcurrency", "2"));
        assertAmount("7092.20", value(host, "floatplamt"));
        // 1000000 × (7.2 − 7) = 200000, divided by the new rate 7.2, gives 27777.78.
        assertTrue(host.post("referexrate", "7.2"));
        assertAmount("27777.78", value(host, "floatplamt"));
    }

    @Test
    void refreshQuoteNeedsItsInputsThenReloads() {
        FormHost host = FormHost.open(FORWARD, 1, false);
        // Moves the rate away from the quote and clears the source, so the refresh has a value to
        // restore and a missing input.
        host.post("referexrate", "7.2");
        host.post("forexquote", "");
        host.getView().takeNotifications();
        // Without a source the operation is refused with a tip asking for one.
        assertFalse(host.operate("refreshfq"));
        assertEquals(Collections.singletonList("tip: 请录入“报价来源”。"), host.getView().takeNotifications());
        // Sets the source inside beginInit/endInit so no change event fires; only the operation
        // below can bring the rate back to 7.05.
        host.getView().getModel().beginInit();
        host.getView().getModel().setValue("forexquote", 1L);
        host.getView().getModel().endInit();
        assertTrue(host.operate("refreshfq"));
        assertAmount("7.05", value(host, "referexrate"));
    }
}
