/*
 * Computes float P&L and its inputs for P&L records. The forward, swap and option-by-rate paths
 * all go through calFloatPlByRate: it values each side in price currency with toPriceCurrency,
 * subtracts sell from buy, and converts the result to base when the P&L currency is the base.
 * Reference rates take the buy or sell price of a ForexQuoteInfo depending on whether the bought
 * currency is the quote's base. The forward date for the rate follows the swap leg.
 */
package kd.tmc.tbo.common.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.model.ForexQuoteInfo;

/**
 * 损益单计算：浮动损益、参考汇率方向、参考汇率的远期日期与业务记录。
 * 外汇报价 A/B 表示 1 单位 A 折合汇率数量的 B（A 为基准币，B 为计价币）。
 */
public class PlInfoCalculateHelper {

    /**
     * 远期、掉期浮动损益：买卖两边按参考汇率折成计价币后相减（买入价值 - 卖出价值），
     * 再折成损益币种；isRound 为 true 时保留 2 位小数。
     */
    public static BigDecimal calFloatPlAmt_Forex(DynamicObject plInfo, DynamicObject tradeBill, boolean isRound) {
        // The rate is the referexrate already stored on the P&L record.
        return calFloatPlByRate(plInfo, tradeBill, plInfo.getBigDecimal("referexrate"), isRound);
    }

    /**
     * 期权（汇率差额冲抵）浮动损益：行权金额按参考汇率与协定汇率的差额计算，同远期。
     */
    public static BigDecimal calFloatPl_ForexOption_byExRate(DynamicObject plInfo, DynamicObject tradeBill, boolean isRound) {
        // Uses the same calculation path as calFloatPlAmt_Forex, with referexrate from the P&L
        // record.
        return calFloatPlByRate(plInfo, tradeBill, plInfo.getBigDecimal("referexrate"), isRound);
    }

    /**
     * 期权（现值冲抵）浮动损益：参考期权费（期权现值）减去交易时支付的期权费。
     */
    public static BigDecimal calFloatPl_ForexOption_byReferPremium(DynamicObject plInfo, DynamicObject tradeBill, boolean isRound) {
        BigDecimal referPremium = plInfo.getBigDecimal("referpremium");
        BigDecimal premium = tradeBill.getBigDecimal("premium");
        // Missing amounts count as zero, so a reference premium of 12,000 with no premium recorded
        // gives 12,000.
        BigDecimal floatPl = (referPremium == null ? BigDecimal.ZERO : referPremium)
                .subtract(premium == null ? BigDecimal.ZERO : premium);
        return isRound ? floatPl.setScale(2, RoundingMode.HALF_UP) : floatPl;
    }

    /**
     * 远期、掉期按买卖价取参考汇率：平仓时卖出所买的币，所买币为报价的基准币时取买入价，否则取卖出价。
     * 买入币种取损益单的（掉期各腿方向不同）。
     */
    public static BigDecimal getReferExRate(ForexQuoteInfo fqInfo, DynamicObject tradeBill, DynamicObject plInfo) {
        // Reading the buy currency from the P&L record lets each swap leg pick its own side.
        return getBuyOrSellPrice(fqInfo, plInfo.getDynamicObject("buycurrency"));
    }

    /**
     * 期权按买卖价取参考汇率，规则同远期，买入币种取交易单的行权买入币种。
     */
    public static BigDecimal getReferExRate_ForexOptions(ForexQuoteInfo fqInfo, DynamicObject tradeBill) {
        return getBuyOrSellPrice(fqInfo, tradeBill.getDynamicObject("buycurrency"));
    }

    /**
     * 参考汇率的远期日期：掉期远端取远端交割日，近端取近端交割日，其余取交易单的调整后交割日。
     */
    public static Date getDeyDateForReferExRate(DynamicObject plInfo) {
        DynamicObject tradeBill = plInfo.getDynamicObject("tradebill");
        String swapDir = plInfo.getString("swapdir");
        if ("isfar".equals(swapDir)) {
            return tradeBill.getDate("settledate_far");
        }
        if ("isnear".equals(swapDir)) {
            return tradeBill.getDate("settledate");
        }
        // Any other swapdir, including null, falls through to the adjusted settle date.
        return tradeBill.getDate("adjustsettledate");
    }

    /**
     * 损益单关联的业务记录（含未交割金额 restamt）
     */
    public static DynamicObject getBizBillBizRecord(DynamicObject plInfo) {
        // Selects only restamt from the record whose id equals the P&L record's bizrecord value.
        return QueryServiceHelper.queryOne("tm_bizrecord", "restamt", new QFilter("id", "=", plInfo.get("bizrecord")).toArray());
    }

    private static BigDecimal getBuyOrSellPrice(ForexQuoteInfo fqInfo, DynamicObject buyCurrency) {
        // Compares against the quote's own base, which may be the reverse of the trade's pair. A
        // null buy currency takes the sell price. For USD/CNY at 7.10/7.14, buying USD gives 7.10.
        boolean buyIsBase = buyCurrency != null && buyCurrency.getString("number").equals(fqInfo.getFxquote().split("/")[0]);
        return buyIsBase ? fqInfo.getBuyPrice() : fqInfo.getSellPrice();
    }

    private static BigDecimal calFloatPlByRate(DynamicObject plInfo, DynamicObject tradeBill, BigDecimal rate, boolean isRound) {
        DynamicObject buyCurrency = plInfo.getDynamicObject("buycurrency");
        DynamicObject sellCurrency = plInfo.getDynamicObject("sellcurrency");
        String fxQuote = tradeBill.getString("fxquote");
        // A missing currency, a missing quote string, or a null or zero rate gives zero, before
        // the division further down could be reached.
        if (buyCurrency == null || sellCurrency == null || fxQuote == null || rate == null || rate.signum() == 0) {
            return BigDecimal.ZERO;
        }
        String base = fxQuote.split("/")[0];
        // Buy value minus sell value in price currency. Buying 7,100,000 CNY and selling 1,000,000
        // USD at 7.2 gives 7,100,000 − 7,200,000 = −100,000.
        BigDecimal floatPl = toPriceCurrency(plInfo.getBigDecimal("buyamount"), buyCurrency, base, rate)
                .subtract(toPriceCurrency(plInfo.getBigDecimal("sellamount"), sellCurrency, base, rate));
        DynamicObject plCurrency = plInfo.getDynamicObject("plcurrency");
        if (plCurrency != null && base.equals(plCurrency.getString("number"))) {
            // Converts the result to base units: −100,000 / 7.2 is −13,888.89 after rounding. Any
            // other P&L currency keeps the price-currency figure.
            floatPl = floatPl.divide(rate, 10, RoundingMode.HALF_UP);
        }
        return isRound ? floatPl.setScale(2, RoundingMode.HALF_UP) : floatPl;
    }

    private static BigDecimal toPriceCurrency(BigDecimal amount, DynamicObject currency, String base, BigDecimal rate) {
        BigDecimal amt = amount == null ? BigDecimal.ZERO : amount;
        // Only a base-currency amount is multiplied by the rate. Any other currency is taken as
        // already in price currency, and currency must be non-null.
        return base.equals(currency.getString("number")) ? amt.multiply(rate) : amt;
    }
}
