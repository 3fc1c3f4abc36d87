/*
 * Loads the quote rows of one quote source for a currency pair in either direction, then chooses
 * one in memory. A row qualifies only if it was issued on or before date and is of the requested
 * kind: spot when forwardDate is null, forward otherwise. The latest issue date wins, and ties go
 * to the forward date nearest forwardDate. The result keeps the row's own quote direction, so
 * callers must read getFxquote before using the prices.
 */
package kd.tmc.fbp.common.helper.service;

import java.util.Comparator;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.model.ForexQuoteInfo;

/**
 * 市场数据服务：读取报价来源的外汇报价（mdr_forexquote）
 */
public class MarketDataServiceHelper {

    /**
     * 取报价来源在 date 当日或之前最近一天发布的货币对报价，货币对两种方向的报价均可取到。
     * forwardDate 为空时取即期报价，否则取远期日最接近 forwardDate 的远期报价。
     */
    public static ForexQuoteInfo getForexQuoteInfo(Long quoteSourceId, String pair, Date date, Date forwardDate) {
        // pair must contain a slash. USD/JPY also matches rows stored as JPY/USD.
        String[] ccy = pair.split("/");
        QFilter quotes = new QFilter("fxquote", "=", pair).or("fxquote", "=", ccy[1] + "/" + ccy[0]);
        DynamicObject quote = QueryServiceHelper.query("mdr_forexquote", "fxquote,date,forwarddate,buyprice,sellprice",
                        new QFilter[] {new QFilter("quotesource", "=", quoteSourceId), quotes}).stream()
                .filter(q -> !q.getDate("date").after(date) && (forwardDate == null) == (q.getDate("forwarddate") == null))
                .max(Comparator.comparing((DynamicObject q) -> q.getDate("date"))
                        .thenComparing(q -> forwardDate == null ? 0L : -Math.abs(q.getDate("forwarddate").getTime() - forwardDate.getTime())))
                .orElseThrow(() -> new KDBizException(ResManager.loadKDString("报价来源中没有%s的报价。",
                        "MarketDataServiceHelper_0", "tmc-fbp-common", pair)));
        return new ForexQuoteInfo(quote.getString("fxquote"), quote.getDate("date"),
                quote.getBigDecimal("buyprice"), quote.getBigDecimal("sellprice"));
    }
}
