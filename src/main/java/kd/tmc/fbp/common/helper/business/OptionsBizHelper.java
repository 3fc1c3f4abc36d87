/*
 * Prices a foreign-exchange option for a P&L record. getReferPremiumOption turns the percentage
 * inputs into decimals and takes the term in years from the event date to the adjusted settle
 * date. For an American option it carries the quoted rate to a forward first. It then asks
 * blackPrice for the undiscounted per-unit value, discounts that at the price-currency rate and
 * multiplies by the notional in base units.
 */
package kd.tmc.fbp.common.helper.business;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

import org.apache.commons.math3.distribution.NormalDistribution;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.fbp.common.model.ModelAgent;
import kd.tmc.fbp.common.util.TcDateUtils;

/**
 * 期权业务：按 Garman–Kohlhagen 模型计算外汇期权的参考期权费。
 */
public class OptionsBizHelper {

    /**
     * Standard normal distribution (mean 0, standard deviation 1), shared by all calls for its
     * cumulative probabilities.
     */
    private static final NormalDistribution N = new NormalDistribution();

    /**
     * 参考期权费（计价币金额，保留 2 位小数）。
     * exRate 为美式期权的即期汇率或欧式期权的远期汇率；rates 依次为波动率、基准币利率、计价币利率（均为百分数）。
     * 行权时买入报价基准币的为看涨期权，否则为看跌期权；协定汇率取交易单 exrate，到期日取 adjustsettledate，
     * 期限从损益单的损益事件日期起按 365 天计；名义本金取损益单的未交割金额（标准币种金额，必要时按协定汇率折成基准币）。
     */
    public static BigDecimal getReferPremiumOption(ModelAgent tradeBill, BigDecimal exRate, DynamicObject plInfo, BigDecimal[] rates) {
        // Rates arrive as percentages, so 8 becomes 0.08. The array must hold at least three
        // entries, in the order volatility, base rate, price rate.
        double sigma = rates[0].doubleValue() / 100;
        double rf = rates[1].doubleValue() / 100;
        double rd = rates[2].doubleValue() / 100;
        // The strike is read through its string form, so exrate may be a BigDecimal or any value
        // whose text parses as a double.
        double strike = Double.parseDouble(String.valueOf(tradeBill.getValue("exrate")));
        // Negative day counts are clamped to 0, so an expiry already passed gives t = 0 and
        // blackPrice falls back to intrinsic value. A 365-day gap gives t = 1.
        double t = Math.max(TcDateUtils.getDiffDays(plInfo.getDate("updatedate"), (Date) tradeBill.getValue("adjustsettledate")), 0) / 365d;
        // 美式期权给的是即期汇率，按利率平价折成远期汇率
        double forward = "american".equals(tradeBill.getValue("optiontype"))
                ? exRate.doubleValue() * Math.exp((rd - rf) * t) : exRate.doubleValue();

        // The base currency is the part of the pair before the slash, such as EUR in EUR/USD.
        String base = ((String) tradeBill.getValue("fxquote")).split("/")[0];
        DynamicObject buyCurrency = (DynamicObject) tradeBill.getValue("buycurrency");
        // A missing buy currency is priced as a put.
        boolean isCall = buyCurrency != null && base.equals(buyCurrency.getString("number"));
        // The value is discounted by e^(-rd·t). With rd 0.04 and t 1 that factor is about 0.9608.
        double unit = blackPrice(isCall, forward, strike, t, sigma) * Math.exp(-rd * t);

        DynamicObject standardCurrency = plInfo.getDynamicObject("standardcurrency");
        double notional = plInfo.getBigDecimal("bizrestamt").doubleValue();
        if (standardCurrency != null && !base.equals(standardCurrency.getString("number"))) {
            // When the standard currency is not the base, the notional is treated as
            // price-currency units and divided by the strike: 1,070,000 at a strike of 1.07 gives
            // 1,000,000 base units. A null standard currency leaves the notional unchanged.
            notional = notional / strike;
        }
        // unit is in price currency per base unit, so multiplying by the base notional gives a
        // price-currency premium, rounded half-up to cents.
        return BigDecimal.valueOf(unit * notional).setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * 以远期汇率表示的未贴现期权价值
     */
    private static double blackPrice(boolean isCall, double forward, double strike, double t, double sigma) {
        // Total volatility is sigma·√t, which is zero when either factor is zero.
        double vol = sigma * Math.sqrt(t);
        if (vol <= 0) {
            // With no volatility the value is the forward intrinsic value. For a call with forward
            // 1.09 and strike 1.07 this gives 0.02, and the put gives 0.
            return Math.max(isCall ? forward - strike : strike - forward, 0);
        }
        // Forward-based form: d1 = (ln(F/K) + v²/2) / v and d2 = d1 − v, where v is the total
        // volatility.
        double d1 = (Math.log(forward / strike) + vol * vol / 2) / vol;
        double d2 = d1 - vol;
        // The put uses N(−d2) and N(−d1), so call minus put equals forward minus strike for the
        // same inputs.
        return isCall ? forward * N.cumulativeProbability(d1) - strike * N.cumulativeProbability(d2)
                : strike * N.cumulativeProbability(-d2) - forward * N.cumulativeProbability(-d1);
    }
}
