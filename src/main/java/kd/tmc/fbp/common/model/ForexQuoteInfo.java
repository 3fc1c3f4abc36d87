/*
 * Immutable holder for one quote row, built by the market data lookup. fxquote shows which
 * currency is the base, and the middle price is derived from the two sides.
 */
package kd.tmc.fbp.common.model;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

/**
 * 外汇报价信息：报价方式（如 USD/CNY）、发布时间、买入价、卖出价与中间价
 */
public class ForexQuoteInfo {

    private final String fxquote;
    private final Date issuetime;
    private final BigDecimal buyPrice;
    private final BigDecimal sellPrice;

    public ForexQuoteInfo(String fxquote, Date issuetime, BigDecimal buyPrice, BigDecimal sellPrice) {
        this.fxquote = fxquote;
        this.issuetime = issuetime;
        this.buyPrice = buyPrice;
        this.sellPrice = sellPrice;
    }

    public String getFxquote() {
        return fxquote;
    }

    public Date getIssuetime() {
        return issuetime;
    }

    public BigDecimal getBuyPrice() {
        return buyPrice;
    }

    public BigDecimal getSellPrice() {
        return sellPrice;
    }

    /**
     * 中间价：买入价与卖出价的平均
     */
    public BigDecimal getMiddleprice() {
        // Divides to ten digits half-up, then strips trailing zeros, so 0.0066 and 0.0068 give
        // 0.0067. Both prices must be non-null.
        return buyPrice.add(sellPrice).divide(BigDecimal.valueOf(2), 10, RoundingMode.HALF_UP).stripTrailingZeros();
    }
}
