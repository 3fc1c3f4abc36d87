/*
 * Checks the option premium through two model identities rather than fixed prices. A European call
 * minus a European put at the same strike must equal the discounted forward gain. An American
 * option quoted at spot must price like the European option at the forward that spot carries to.
 * The helpers build in-memory trade and P&L rows for a one-year EUR/USD option on 1,000,000 EUR.
 */
package kd.tmc.fbp.common.helper.business;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.DataEntityType;
import kd.tmc.fbp.common.model.ModelAgent;

/** The option premium against put–call parity and the spot/forward relation. */
class OptionsBizHelperTest {

    static DynamicObject row(Object... keyValues) {
        // A row with no entity type, filled pair by pair from alternating keys and values.
        DynamicObject row = new DynamicObject(null);
        for (int i = 0; i < keyValues.length; i += 2) {
            row.set((String) keyValues[i], keyValues[i + 1]);
        }
        return row;
    }

    static double premium(String optionType, String buyCurrency, String rate) {
        // Strike 1.07, with settle and event dates 365 days apart so t = 1. Volatility 8%, EUR
        // rate 2.5%, USD rate 4%.
        DynamicObject tradeBill = row("exrate", new BigDecimal("1.07"), "fxquote", "EUR/USD", "optiontype", optionType,
                "adjustsettledate", DataEntityType.parseDate("2027-12-24"), "buycurrency", row("number", buyCurrency));
        DynamicObject plInfo = row("updatedate", DataEntityType.parseDate("2026-12-24"), "bizrestamt", new BigDecimal("1000000"),
                "standardcurrency", row("number", "EUR"));
        return OptionsBizHelper.getReferPremiumOption(new ModelAgent(tradeBill), new BigDecimal(rate), plInfo,
                new BigDecimal[] {new BigDecimal("8"), new BigDecimal("2.5"), new BigDecimal("4")}).doubleValue();
    }

    @Test
    void callMinusPutIsTheDiscountedForwardGain() {
        double call = premium("european", "EUR", "1.09");
        double put = premium("european", "USD", "1.09");
        // (1.09 − 1.07) × e^(−0.04) × 1,000,000 ≈ 19,215.79. The 0.02 tolerance covers rounding
        // each premium to cents.
        assertEquals(Math.exp(-0.04) * (1.09 - 1.07) * 1000000, call - put, 0.02);
    }

    @Test
    void americanSpotIsCarriedToTheForward() {
        // Spot 1.09·e^(−0.015) ≈ 1.0738 grows back to a forward of 1.09 at the 4% − 2.5% rate
        // difference over one year.
        double spot = 1.09 / Math.exp(0.04 - 0.025);
        assertEquals(premium("european", "EUR", "1.09"), premium("american", "EUR", String.valueOf(spot)), 0.02);
    }
}
