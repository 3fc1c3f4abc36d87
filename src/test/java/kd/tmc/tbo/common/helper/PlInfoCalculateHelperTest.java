/*
 * Exercises the rules behind P&L computation. It covers quote lookup by issue date, forward date
 * and pair direction against rows saved once before all tests. It also covers the buy-or-sell side
 * chosen for the reference rate, float P&L in price and base currency with its zero guard, and
 * what EmptyUtil treats as empty. Rows are plain DynamicObjects keyed by field name.
 */
package kd.tmc.tbo.common.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Collections;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.DataEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.helper.service.MarketDataServiceHelper;
import kd.tmc.fbp.common.model.ForexQuoteInfo;
import kd.tmc.fbp.common.util.EmptyUtil;

/** The rules under the P&L jobs: quote lookup and direction, buy/sell side, float P&L, empty checks. */
class PlInfoCalculateHelperTest {

    /**
     * Quote source id shared by every saved row and every lookup.
     */
    private static final long SOURCE = 90L;

    static DynamicObject row(Object... keyValues) {
        DynamicObject row = new DynamicObject(null);
        for (int i = 0; i < keyValues.length; i += 2) {
            row.set((String) keyValues[i], keyValues[i + 1]);
        }
        return row;
    }

    static DynamicObject currency(String number) {
        return row("number", number);
    }

    @BeforeAll
    static void quotes() {
        // Four JPY/USD rows: two spot rows issued on different days, and two forward rows issued
        // together with forward dates three months apart.
        QueryServiceHelper.save("mdr_forexquote", row("quotesource", SOURCE, "fxquote", "JPY/USD", "date", DataEntityType.parseDate("2026-12-01"),
                "buyprice", new BigDecimal("0.0066"), "sellprice", new BigDecimal("0.0068")));
        QueryServiceHelper.save("mdr_forexquote", row("quotesource", SOURCE, "fxquote", "JPY/USD", "date", DataEntityType.parseDate("2026-12-10"),
                "buyprice", new BigDecimal("0.0064"), "sellprice", new BigDecimal("0.0066")));
        QueryServiceHelper.save("mdr_forexquote", row("quotesource", SOURCE, "fxquote", "JPY/USD", "date", DataEntityType.parseDate("2026-12-01"),
                "forwarddate", DataEntityType.parseDate("2027-03-01"), "buyprice", new BigDecimal("0.0070"), "sellprice", new BigDecimal("0.0072")));
        QueryServiceHelper.save("mdr_forexquote", row("quotesource", SOURCE, "fxquote", "JPY/USD", "date", DataEntityType.parseDate("2026-12-01"),
                "forwarddate", DataEntityType.parseDate("2027-06-01"), "buyprice", new BigDecimal("0.0074"), "sellprice", new BigDecimal("0.0076")));
    }

    @Test
    void quoteLookupTakesLatestIssueClosestForwardDateAndEitherDirection() {
        // USD/JPY is requested but only JPY/USD rows exist, so the reverse row comes back with its
        // own quote string. Only the earlier spot row is issued on or before this date.
        ForexQuoteInfo spot = MarketDataServiceHelper.getForexQuoteInfo(SOURCE, "USD/JPY", DataEntityType.parseDate("2026-12-05"), null);
        assertEquals("JPY/USD", spot.getFxquote());
        // The middle of 0.0066 and 0.0068.
        assertEquals(0, new BigDecimal("0.0067").compareTo(spot.getMiddleprice()));
        // A later date picks the newer spot row, whose buy price is 0.0064.
        assertEquals(0, new BigDecimal("0.0064").compareTo(
                MarketDataServiceHelper.getForexQuoteInfo(SOURCE, "USD/JPY", DataEntityType.parseDate("2026-12-24"), null).getBuyPrice()));
        // The requested forward date is 31 days from the later forward row and 61 from the earlier
        // one, so the later row, buying at 0.0074, wins.
        assertEquals(0, new BigDecimal("0.0074").compareTo(MarketDataServiceHelper.getForexQuoteInfo(SOURCE, "JPY/USD",
                DataEntityType.parseDate("2026-12-24"), DataEntityType.parseDate("2027-05-01")).getBuyPrice()));
        // A date before every issue leaves no candidate, so the lookup throws with the pair in the
        // message.
        KDBizException none = assertThrows(KDBizException.class,
                () -> MarketDataServiceHelper.getForexQuoteInfo(SOURCE, "USD/JPY", DataEntityType.parseDate("2026-11-30"), null));
        assertEquals("报价来源中没有USD/JPY的报价。", none.getMessage());
    }

    @Test
    void referenceRateSideFollowsTheBoughtCurrency() {
        ForexQuoteInfo quote = new ForexQuoteInfo("USD/CNY", null, new BigDecimal("7.10"), new BigDecimal("7.14"));
        // Buying the base currency USD takes the buy price, 7.10.
        assertEquals(new BigDecimal("7.10"), PlInfoCalculateHelper.getReferExRate_ForexOptions(quote, row("buycurrency", currency("USD"))));
        // Buying CNY, the price currency, takes the sell price, 7.14. The trade bill argument is
        // passed as null.
        assertEquals(new BigDecimal("7.14"), PlInfoCalculateHelper.getReferExRate(quote, null, row("buycurrency", currency("CNY"))));
    }

    @Test
    void floatProfitValuesBothSidesAtTheReferenceRate() {
        // sold 1,000,000 USD for 7,100,000 CNY; USD now at 7.2
        DynamicObject plInfo = row("buycurrency", currency("CNY"), "buyamount", new BigDecimal("7100000"),
                "sellcurrency", currency("USD"), "sellamount", new BigDecimal("1000000"), "referexrate", new BigDecimal("7.2"),
                "plcurrency", currency("CNY"));
        DynamicObject tradeBill = row("fxquote", "USD/CNY");
        // 7,100,000 − 1,000,000 × 7.2 = −100,000 CNY, rounded to two decimals.
        assertEquals(new BigDecimal("-100000.00"), PlInfoCalculateHelper.calFloatPlAmt_Forex(plInfo, tradeBill, true));
        plInfo.set("plcurrency", currency("USD"));
        // With USD as the P&L currency the result is divided by 7.2, giving −13,888.89.
        assertEquals(new BigDecimal("-13888.89"), PlInfoCalculateHelper.calFloatPlAmt_Forex(plInfo, tradeBill, true));
        plInfo.set("referexrate", BigDecimal.ZERO);
        // A zero rate returns BigDecimal.ZERO, whose scale of 0 matches the expected value under
        // equals.
        assertEquals(BigDecimal.ZERO, PlInfoCalculateHelper.calFloatPlAmt_Forex(plInfo, tradeBill, true));
    }

    @Test
    void emptyMeansNullBlankZeroOrNoRows() {
        // Zero with scale, whitespace and an empty list are all empty.
        assertTrue(EmptyUtil.isEmpty(new BigDecimal("0.00")) && EmptyUtil.isEmpty(" ") && EmptyUtil.isEmpty(Collections.emptyList()));
        // A non-zero amount and a DynamicObject with no fields are not empty.
        assertFalse(EmptyUtil.isEmpty(new BigDecimal("0.01")) || EmptyUtil.isEmpty(row()));
        // One null argument is enough for isAnyoneEmpty.
        assertTrue(EmptyUtil.isAnyoneEmpty(row(), null));
        // A row, non-blank text and a non-zero number are all non-empty.
        assertFalse(EmptyUtil.isAnyoneEmpty(row(), "x", 1));
    }
}
