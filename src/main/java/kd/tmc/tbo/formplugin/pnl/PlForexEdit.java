/*
 * Drives the edit form of a forex profit-and-loss bill for spot, forward, swap and option trades;
 * every handler that calls validateProductType does nothing for any other trade type. After data
 * binding, the plugin may reset the P&L event date (updatedate) to today. That write fires
 * propertyChanged, which can reload the undelivered amount and refresh market quotes. The quote
 * refresh writes the reference rate, float P&L, the buy and sell local-currency rates and the
 * voucher P&L, and further field edits recompute the affected results. Many intermediate fields
 * are written without change events so each result is computed once, and a page-cache entry keyed
 * by the request trace id suppresses the re-entrant date event when a failed refresh rolls the
 * date back.
 */
package kd.tmc.tbo.formplugin.pnl;

import java.math.BigDecimal;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.BillList;
import kd.bos.list.IListColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.CreateListColumnsListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.ExRateDirEnum;
import kd.tmc.fbp.common.enums.PlCalcMethodEnum;
import kd.tmc.fbp.common.enums.ProductTypeEnum;
import kd.tmc.fbp.common.enums.TcBillStatusEnum;
import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.common.enums.UseExRateEnum;
import kd.tmc.fbp.common.helper.TmcParameterHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.helper.business.OptionsBizHelper;
import kd.tmc.fbp.common.helper.service.MarketDataServiceHelper;
import kd.tmc.fbp.common.model.ForexQuoteInfo;
import kd.tmc.fbp.common.model.ModelAgent;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.tbo.common.constant.ParamKeyConst;
import kd.tmc.tbo.common.helper.PlInfoCalculateHelper;

/**
 * 外汇损益编辑插件
 *
 */
public class PlForexEdit extends AbstractBillPlugIn implements BeforeF7SelectListener,CreateListColumnsListener {

    /**
     * Used for info traces in the quote and voucher routines and for exceptions caught while
     * setting or refreshing the P&L event date.
     */
    private static Log logger = LogFactory.getLog(PlForexEdit.class);

    /**
     * Market-information panel keys that are hidden together when the linked business record has
     * no remaining amount, for forwards, far legs of spot-to-forward swaps and forward-to-forward
     * swaps.
     */
    private static final String[] MARKET_INFO_PANELS = new String[] {"flexcalccfg", "flexmarket", "fp_option", "flexdetail"};

    /** Whether the history list's plbill filter listener has been added; it is added once per form. */
    private boolean historyFilterAdded;

    /**
     * Hooks the history bill list so createListColumns can drop the voucher column before the list
     * renders; the null check lets the plugin run on forms that have no such list.
     */
    @Override
    public void initialize() {
        super.initialize();
        BillList billList = this.getControl("historybilllist");
        if (billList !=null) {
            billList.addCreateListColumnsListener(this);
        }
    }

    /**
     * Runs for option trades only and removes the voucher_pl column unless the voucher field would
     * be shown. It is shown when both currencies are set and differ from the local currency, the
     * method is exchange-rate netting, and delivery is deliverable. Example: buy USD, sell EUR,
     * local CNY, netting, deliverable keeps the column. Making the sell currency CNY removes it.
     * Other trade types keep the column. This handler does not call validateProductType.
     */
    @Override
    public void createListColumns(BeforeCreateListColumnsArgs args) {
        DynamicObject tradeType = (DynamicObject)this.getModel().getValue("tradetype");
        String number = tradeType.getString("number");
        if (ProductTypeEnum.FOREXOPTION.getValue().equals(number)) {
            DynamicObject tradeBill = (DynamicObject) this.getModel().getValue("tradebill");
            DynamicObject buyCurrency = (DynamicObject) this.getModel().getValue("buycurrency");
            DynamicObject sellCurrency = (DynamicObject) this.getModel().getValue("sellcurrency");
            DynamicObject localCurrency = (DynamicObject) this.getModel().getValue("localcurrency");
            // This condition is the negation of the show condition in setVisible_voucherPl, so the
            // form field and the list column stay in step; change both together.
            if (buyCurrency == null || buyCurrency.getString("number").equals(localCurrency.getString("number")) || sellCurrency == null || sellCurrency.getString("number").equals(localCurrency.getString("number")) || !PlCalcMethodEnum.EXCHANGE_RATE_NETTING.getValue().equals(this.getModel().getValue("plcalcmethod"))
                || !"deliverable".equals(tradeBill.getString("deliveryway"))) {
                List<IListColumn> columns = args.getListColumns();
                columns.removeIf(c -> "voucher_pl".equals(c.getListFieldKey()));
            }
        }
    }

    /**
     * The currency F7 filter is attached only for the four forex product types, so beforeF7Select
     * is never reached for other bills through this registration.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        if (!this.validateProductType()) {
            return;
        }

        BasedataEdit plcurrency = this.getView().getControl("plcurrency");
        if(plcurrency != null){
            plcurrency.addBeforeF7SelectListener(this);
        }
    }

    /**
     * Decides whether the P&L event date must move to today. If it moves, the updatedate handler
     * refreshes quotes and runs enableBizRestAmt(true). If it does not move, the enable state is
     * set here without reloading the amount. It then bounds the date picker and sets field and
     * panel visibility.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        if (!this.validateProductType()) {
            return;
        }

        // 若分录行的“业务日期”> “损益事件日期”，则“未交割金额”编辑框自动置为编辑态，否则默认界面上显示的“未交割金额”为只读
        boolean dateReset = false;
        // The reset logic applies only when an undelivered amount exists and the form entity is
        // tbo_plinfo; history forms keep their stored date.
        if(EmptyUtil.isNoEmpty(this.getModel().getValue("bizrestamt")) && this.isNotHistoryBill()){
            Date updateDate = (Date)this.getModel().getValue("updatedate");
            Date currentDate = DateUtils.getCurrentDate();
            // The dirty flag is saved here and restored after the programmatic date writes, so
            // opening the bill does not by itself mark it as modified.
            boolean dataChanged = this.getModel().getDataChanged();
            // 1.是否是首次打开的表单
            if(updateDate == null){
                this.setUpdateDate(currentDate);
                dateReset = true;
            }else{
                // 2.非首次打开表单，需注意：是否于表单上一次存盘的当前日期一致
                if(currentDate.compareTo(updateDate) != 0){
                    // 损益事件日期更新为系统当前日期
                    this.getModel().setValue("updatedate", null);
                    // A stored date that differs from today is replaced. The null write just
                    // before forces a change event, so the handler refreshes quotes even if it was
                    // skipped earlier.
                    this.setUpdateDate(currentDate);
                    dateReset = true;
                }else{
                    // 3.系统当前日期==上次日期，但浮动损益、本币浮动损益、记账损益均为空时，重新设置损益事件日期
                    if(EmptyUtil.isEmpty(this.getModel().getValue("floatplamt"))
                            && EmptyUtil.isEmpty(this.getModel().getValue("floatpllocalamt"))
                            && EmptyUtil.isEmpty(this.getModel().getValue("voucher_pl"))){
                        // 损益事件日期更新为系统当前日期
                        this.getModel().setValue("updatedate", null);
                        // The stored date already equals today, so without the preceding null
                        // write this set would not be a change and the updatedate handler would
                        // not recalculate the empty float and voucher P&L.
                        this.setUpdateDate(currentDate);
                        dateReset = true;
                    }
                }
            }
            this.getModel().setDataChanged(dataChanged);
        }
        // When no date reset happened, no updatedate event ran, so the bizrestamt enable state is
        // computed here. The false argument keeps the current amount instead of reloading it from
        // the business record.
        if(!dateReset){
            this.enableBizRestAmt(false);
        }

        // 以业务日期作为损益事件日期控件的最小日期
        Date bizDate ;
        // The minimum selectable event date is the linked business bill's bizdate when a source
        // business bill exists, otherwise the trade bill's bizdate.
        if(EmptyUtil.isNoEmpty(this.getModel().getValue("srcbizbill"))){
            DynamicObject bizBill = QueryServiceHelper.queryOne("tm_businessbill", "bizdate",new QFilter("id", "=", this.getModel().getValue("srcbizbill")).toArray());
            bizDate = bizBill.getDate("bizdate");
        }else{
            DynamicObject tradeBill = (DynamicObject) this.getModel().getValue("tradebill");
            bizDate = tradeBill.getDate("bizdate");
        }
        // Without a business date the picker keeps its default range.
        if(bizDate != null){
            ((DateEdit)this.getView().getControl("updatedate")).setMinDate(bizDate);
        }

        // Visibility is set after the date handling so the panels reflect the business record and
        // trade data of the bound bill.
        this.setFiledHiddenOrShow();

        this.setVisible_byPlCalcMethod();
        this.setVisible_voucherPl();
    }

    /**
     * Acts only on the four listed form ids. The amount is editable only if the trade is not spot,
     * not a spot-to-spot swap and not the near leg of a spot-to-forward swap. The bill must also
     * be unfinished, the business record, event date and entries must be present, the amount must
     * be positive, and some entry must have a bizdate strictly after the event date. Example:
     * event date the 10th and an entry dated the 12th make it editable with a warning; an entry
     * dated the 10th keeps it read-only.
     */
    private void enableBizRestAmt(boolean callByUpdateDateChangeEvt){
        // 仅在指定表单上，损益事件日期后存在生命周期操作时允许修改“未交割金额”
        String formId = this.getView().getFormShowParameter().getFormId();
        if("tbo_pl_h_forexoption_l".equals(formId)
                || "tbo_plinfo_h_forexfwd_l".equals(formId)
                || "tbo_plinfo_forexoption_l".equals(formId)
                || "tbo_plinfo_forexfwd_l".equals(formId)){
            DynamicObject tradeBill = (DynamicObject) this.getModel().getValue("tradebill");
            Object bizRecordId = this.getModel().getValue("bizrecord");
            Date updateDate = (Date)this.getModel().getValue("updatedate");
            BigDecimal bizRestAmt = (BigDecimal)this.getModel().getValue("bizrestamt");
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entrys");

            boolean enable = false;
            DynamicObject tradeType = (DynamicObject) this.getModel().getValue("tradetype");
            String number = tradeType.getString("number");
            String swapType = tradeBill.getString("swaptype");
            String swapDir = (String)this.getModel().getValue("swapdir");
            if(!ProductTypeEnum.FOREXSPOT.getValue().equals(number)
                    && !(ProductTypeEnum.FOREXSWAPS.getValue().equals(number)
                    && ("SpotToSpot".equals(swapType)
                    || ("SpotToFwd".equals(swapType) && "isnear".equals(swapDir)))
                )
                    && !TcBillStatusEnum.FINISH.getValue().equals(tradeBill.get("billstatus"))
                    && !EmptyUtil.isAnyoneEmpty(bizRecordId,updateDate,entryEntity) ){
                if(bizRestAmt.compareTo(BigDecimal.ZERO) > 0){
                    // The comparison is strict, so a lifecycle entry on the event date itself does
                    // not unlock the field.
                    enable = entryEntity.stream().filter(o ->o.getDate("bizdate") !=null && o.getDate("bizdate").compareTo(updateDate) > 0).findAny().isPresent();
                }
            }

            if(enable){
                this.getView().setEnable(Boolean.TRUE, "bizrestamt");
                this.getView().showTipNotification(
                        ResManager.loadKDString("该日期后存在生命周期操作，未交割金额可能错误，可手工修改更新。",
                                "PlForexEdit_0", "tmc-tm-formplugin"));
            }else{
                this.getView().setEnable(Boolean.FALSE, "bizrestamt");
            }

            // Only date-change events reload the amount from the business record's restamt; the
            // afterBindData path keeps a value the user may have edited and saved.
            if(callByUpdateDateChangeEvt){
                // 根据业务记录显示未交割金额
                DynamicObject bizRecord = QueryServiceHelper.queryOne("tm_bizrecord","restamt",new QFilter("id", "=", bizRecordId).toArray());
                // The amount is written only when it differs, because each write fires the
                // bizrestamt handler, which rebuilds buy and sell amounts and the P&L figures.
                if(bizRecord.getBigDecimal("restamt").compareTo(bizRestAmt) != 0){
                    this.getModel().setValue("bizrestamt", bizRecord.getBigDecimal("restamt"));
                }
            }
        }
    }

    /**
     * Validates a typed undelivered amount before it reaches the model. Empty input, zero or
     * negative values, and values above the base amount are cancelled, and updateView puts the
     * previous value back on screen. Example: with amount 1000, entering 1200 or 0 is rejected and
     * 800 passes. Other fields pass through untouched.
     */
    @Override
    public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
        Control source = (Control) e.getSource();
        String key = source.getKey();
        switch (key) {
            case "bizrestamt":
                if(EmptyUtil.isEmpty(e.getValue())){
                    e.setCancel(true);
                    this.getView().showTipNotification(ResManager.loadKDString("“%s”不能为空，请重新输入。","PlForexEdit_1","tmc-tm-formplugin",
                            ((IDataEntityProperty) this.getModel().getDataEntity().getDataEntityType().getProperties()
                                    .get("bizrestamt")).getDisplayName().getLocaleValue()));
                    this.getView().updateView("bizrestamt");
                    return;
                }

                // The posted value arrives as text and is parsed here; the empty check above keeps
                // the parse from seeing an empty string.
                BigDecimal bizRestAmt = new BigDecimal((String)e.getValue());
                if(bizRestAmt.compareTo(BigDecimal.ZERO) <= 0){
                    e.setCancel(true);
                    this.getView().showTipNotification(ResManager.loadKDString("未交割金额不能小于0，请重新输入。","PlForexEdit_2","tmc-tm-formplugin"));
                    this.getView().updateView("bizrestamt");
                    return;
                }
                // Equal to amount is allowed; only strictly larger values are refused.
                BigDecimal amount = (BigDecimal)this.getModel().getValue("amount");
                if(bizRestAmt.compareTo(amount) > 0){
                    e.setCancel(true);
                    this.getView().showTipNotification(ResManager.loadKDString("未交割金额不能大于基准币种金额，请重新输入。","PlForexEdit_3","tmc-tm-formplugin"));
                    this.getView().updateView("bizrestamt");
                    return;
                }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        if (!this.validateProductType()) {
            return;
        }

        // The trade type number and trade bill are read once and shared by every case below.
        String keyname = e.getProperty().getName();
        DynamicObject tradeType = (DynamicObject) this.getModel().getValue("tradetype");
        String number = tradeType.getString("number");
        DynamicObject tradeBill = (DynamicObject) this.getModel().getValue("tradebill");
        switch (keyname) {
            // For forwards and swaps the float P&L comes from the reference rate. For options it
            // depends on the calculation method: netting recomputes from the rate, and
            // current-value netting reprices the premium, which also rewrites the float P&L.
            case "plcurrency":
                if (ProductTypeEnum.FOREXFORWARD.getValue().equals(number) || ProductTypeEnum.FOREXSWAPS.getValue().equals(number)) {
                    this.getModel().setValue("floatplamt", this.calFloatPlAmtByReferExRate());
                }else if (ProductTypeEnum.FOREXOPTION.getValue().equals(number)){
                    if (PlCalcMethodEnum.EXCHANGE_RATE_NETTING.getValue().equals(this.getModel().getValue("plcalcmethod"))) {
                        BigDecimal floatPlAmt = PlInfoCalculateHelper.calFloatPl_ForexOption_byExRate(this.getModel().getDataEntity(), tradeBill, true);
                        this.getModel().setValue("floatplamt",floatPlAmt);
                    }
                    if (PlCalcMethodEnum.CURRENT_VALUE_NETTING.getValue().equals(this.getModel().getValue("plcalcmethod"))){
                        this.updateReferPremium();
                    }
                }
                this.setFiledHiddenOrShow();
                break;
            // A manual reference rate edit is handled here. Quote refreshes write this field
            // without events, so this case runs only for user edits or other event-raising writes.
            case "referexrate":
                if (ProductTypeEnum.FOREXFORWARD.getValue().equals(number) || ProductTypeEnum.FOREXSWAPS.getValue().equals(number)) {
                    this.getModel().setValue("floatplamt", this.calFloatPlAmtByReferExRate());
                } else if(ProductTypeEnum.FOREXOPTION.getValue().equals(number)
                        && PlCalcMethodEnum.EXCHANGE_RATE_NETTING.getValue().equals(this.getModel().getValue("plcalcmethod"))){
                    BigDecimal floatPlAmt = PlInfoCalculateHelper.calFloatPl_ForexOption_byExRate(this.getModel().getDataEntity(), tradeBill, true);
                    this.getModel().setValue("floatplamt",floatPlAmt);
                }
                break;
            // A new quote source reloads market data; option premiums are then repriced because
            // the spot and forward inputs may have changed.
            case "forexquote":
                this.fq_changedEvent();
                if(ProductTypeEnum.FOREXOPTION.getValue().equals(number)
                        && PlCalcMethodEnum.CURRENT_VALUE_NETTING.getValue().equals(this.getModel().getValue("plcalcmethod"))){
                    this.updateReferPremium();
                }
                break;
            // The trace id identifies the current request in the page cache. If the marker is
            // present, this event is the rollback write below, and reprocessing it would repeat
            // the failed refresh.
            case "updatedate":
                final String traceId = RequestContext.get().getTraceId();
                if(ParamKeyConst.SKIP_PROPERTY_CHANGED_EVENT.equals(this.getView().getPageCache().get(traceId))){
                    // 不执行该事件
                    break;
                }
                // Reloads the editable amount, refreshes quotes, and for current-value options
                // reprices the premium; a quote mismatch throws out of here.
                try {
                    this.enableBizRestAmt(true);
                    this.fq_changedEvent();
                    if(ProductTypeEnum.FOREXOPTION.getValue().equals(number)
                            && PlCalcMethodEnum.CURRENT_VALUE_NETTING.getValue().equals(this.getModel().getValue("plcalcmethod"))){
                        this.updateReferPremium();
                    }
                } catch (Exception ex) {
                    // With a trace id, the error is shown and the date is restored to its previous
                    // value after marking the request so the restoring write is ignored. Without
                    // one the exception propagates to the caller, such as setUpdateDate.
                    if(EmptyUtil.isNoEmpty(traceId)){
                        //设置跳过该字段变化事件并设置值为事件前的值
                        this.getView().getPageCache().put(traceId,ParamKeyConst.SKIP_PROPERTY_CHANGED_EVENT);
                        // The first change-set entry holds the value before this edit; writing it
                        // fires updatedate again, which the marker just stored skips.
                        this.getModel().setValue("updatedate", e.getChangeSet()[0].getOldValue());
                        this.getView().showErrorNotification(ex.getMessage());
                        logger.error(ex);
                    }else{
                        throw ex;
                    }
                }
                break;
            // Any option pricing input change recomputes the reference premium and, through
            // updateReferPremium, the float P&L.
            case "spotrate":
            case "forwrate":
            case "currencyrate":
            case "pricecurrencyrate":
            case "volatility":
                this.updateReferPremium();
                break;
            // A premium edit feeds straight into the float P&L; premium writes made inside
            // updateReferPremium raise no event and do not reach this case.
            case "referpremium":
                this.getModel().setValue("floatplamt", this.calFloatPl_ForexOption());
                break;
            // Local-currency rate edits change only the voucher P&L; the quote refresh writes
            // these rates silently and calls updateVoucherPl itself.
            case "buy_local_exrate":
            case "sell_local_exrate":
                this.updateVoucherPl();
                break;
            // Switching the method on an option moves both results. Netting recomputes float P&L
            // from the rate and rebuilds the voucher P&L. Current-value netting zeroes the voucher
            // P&L and derives float P&L from the premium.
            case "plcalcmethod":
                this.setVisible_byPlCalcMethod();

                if (ProductTypeEnum.FOREXOPTION.getValue().equals(number)) {
                    if (PlCalcMethodEnum.EXCHANGE_RATE_NETTING.getValue().equals(this.getModel().getValue("plcalcmethod"))) {
                        BigDecimal floatPlAmt = PlInfoCalculateHelper.calFloatPl_ForexOption_byExRate(this.getModel().getDataEntity(), tradeBill, true);
                        this.getModel().setValue("floatplamt", floatPlAmt);
                        this.updateVoucherPl();
                    } else if (PlCalcMethodEnum.CURRENT_VALUE_NETTING.getValue().equals(this.getModel().getValue("plcalcmethod"))) {
                        this.getModel().setValue("voucher_pl", BigDecimal.ZERO);
                        this.getModel().setValue("floatplamt", this.calFloatPl_ForexOption());
                    }
                }

                this.setVisible_voucherPl();

                // 按当前损益单过滤并刷新历史单据列表
                BillList historyBillList = this.getControl("historybilllist");
                // A filter listener restricting the list to rows whose plbill equals this bill's
                // primary key is added on the first method change only, and the list is then reloaded.
                if(historyBillList != null){
                    if (!historyFilterAdded) {
                        historyFilterAdded = true;
                        historyBillList.addSetFilterListener(evt -> {
                            QFilter sourceIdFilter = new QFilter("plbill", "=", this.getModel().getDataEntity().getPkValue());
                            evt.getQFilters().add(sourceIdFilter);
                        });
                    }
                    historyBillList.refreshData();

                }
                break;
            // The amount change is delegated with the trade type number already read above.
            case "bizrestamt":
                this.bizRestAmt_changeEvt(number);
                break;
            default:
                break;
        }

    }

    /**
     * 未交割金额字段变化事件
     */
    private void bizRestAmt_changeEvt(String number){
        // Splits the undelivered amount into buy and sell amounts, then recomputes P&L for the
        // trade type. The amount is in the standard currency and is converted to the price
        // currency with exrate. Example: quote USD/CNY, standard USD, amount 1000, rate 7.1 gives
        // 7100. With standard CNY, 7100 / 7.1 gives 1000.000000 at scale 6, rounded half up.
        DynamicObject tradeBill = (DynamicObject) this.getModel().getValue("tradebill");
        String fxQuote = tradeBill.getString("fxquote");
        BigDecimal bizRestAmt = (BigDecimal)this.getModel().getValue("bizrestamt");
        BigDecimal exRate = (BigDecimal)this.getModel().getValue("exrate");
        DynamicObject buyCurrency = (DynamicObject)this.getModel().getValue("buycurrency");
        DynamicObject standardCurrency = (DynamicObject)this.getModel().getValue("standardcurrency");

        // If the quote, rate or either currency is missing, the buy and sell amounts keep their
        // values but the P&L below is still recomputed.
        if(!EmptyUtil.isAnyoneEmpty(fxQuote,exRate,buyCurrency,standardCurrency)) {
            // 未交割金额 标准币种
            // 未交割金额 计价币种
            BigDecimal priceCurrencyAmt;
            // The first part of the quote string is the base currency; when it is the standard
            // currency the rate converts by multiplying, otherwise by dividing.
            if (standardCurrency.getString("number").equals(fxQuote.split("/")[0])) {
                priceCurrencyAmt = bizRestAmt.multiply(exRate);
            } else {
                priceCurrencyAmt = bizRestAmt.divide(exRate, 6, BigDecimal.ROUND_HALF_UP);
            }

            // The undelivered amount goes to whichever side trades the standard currency, and the
            // converted amount goes to the other side.
            if (standardCurrency.getString("number").equals(buyCurrency.getString("number"))) {
                this.getModel().setValue("buyamount", bizRestAmt);
                this.getModel().setValue("sellamount", priceCurrencyAmt);
            } else {
                this.getModel().setValue("buyamount", priceCurrencyAmt);
                this.getModel().setValue("sellamount", bizRestAmt);
            }
        }
        // Forwards and swaps always recompute float and voucher P&L here, whatever the swap leg.
        if(ProductTypeEnum.FOREXFORWARD.getValue().equals(number)
                || ProductTypeEnum.FOREXSWAPS.getValue().equals(number)){
            this.getModel().setValue("floatplamt", this.calFloatPlAmtByReferExRate());
            this.updateVoucherPl();

        }else if(ProductTypeEnum.FOREXOPTION.getValue().equals(number)){
            // The voucher P&L is rebuilt only under exchange-rate netting; current-value netting
            // reprices the premium instead, which resets float P&L.
            if( PlCalcMethodEnum.EXCHANGE_RATE_NETTING.getValue().equals(this.getModel().getValue("plcalcmethod"))){
                BigDecimal floatPlAmt = PlInfoCalculateHelper.calFloatPl_ForexOption_byExRate(this.getModel().getDataEntity(), tradeBill, true);
                this.getModel().setValue("floatplamt", floatPlAmt);
                this.updateVoucherPl();
            }
            if(PlCalcMethodEnum.CURRENT_VALUE_NETTING.getValue().equals(this.getModel().getValue("plcalcmethod"))){
                this.updateReferPremium();
            }
        }
    }

    /**
     * 设置日期控件的日期
     * @param currentDate 当前日期
     */
    private void setUpdateDate(Date currentDate){
        // The date write fires the updatedate handler, which may throw when that handler rethrows,
        // for example on a quote mismatch without a trace id. The catch clears quote fields, rates
        // and P&L figures to null or zero without raising events, so stale results are not shown,
        // then reports the error.
        try {
            this.getModel().setValue("updatedate",currentDate);
        } catch (Exception exception) {
            // 设置失败时清空相关字段并提示错误
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "issuedate", null);
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "fxquotetype", null);
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "referexrate", BigDecimal.ZERO);
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "fxquote_local", null);
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "exrate_local", BigDecimal.ZERO);
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "buy_local_fq", null);
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "buy_local_exrate", BigDecimal.ZERO);
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "sell_local_fq", null);
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "sell_local_exrate", BigDecimal.ZERO);
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "floatplamt", BigDecimal.ZERO);
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "floatpllocalamt", BigDecimal.ZERO);
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "voucher_pl", BigDecimal.ZERO);
            this.getView().showErrorNotification(exception.getMessage());
            logger.error(exception);
        }
    }

    /**
     * The choice depends only on the trade bill's option type: american shows spotrate, european
     * shows forwrate, and any other value, including an empty one, hides both.
     */
    private void setVisible_byPlCalcMethod(){
        DynamicObject tradeBill = (DynamicObject) this.getModel().getValue("tradebill");
        this.getView().setVisible("american".equals(tradeBill.getString("optiontype")),"spotrate");
        this.getView().setVisible("european".equals(tradeBill.getString("optiontype")),"forwrate");
    }

    /**
     * 更新参考期权费及浮动损益
     */
    private void updateReferPremium() {
        // The American style prices from the spot rate and other styles from the forward rate. The
        // premium is recomputed only when the rate, both currency rates and volatility are all
        // present. It is written without an event, so float P&L is set directly below, even when
        // the premium was not recomputed.
        DynamicObject tradeBill = (DynamicObject) this.getModel().getValue("tradebill");
        BigDecimal exRate;
        if("american".equals(tradeBill.getString("optiontype"))){
            exRate = (BigDecimal)this.getModel().getValue("spotrate");
        }else {
            exRate = (BigDecimal)this.getModel().getValue("forwrate");
        }

        BigDecimal currencyRate = (BigDecimal)this.getModel().getValue("currencyrate");
        BigDecimal priceCurrencyRate = (BigDecimal)this.getModel().getValue("pricecurrencyrate");
        BigDecimal volatility = (BigDecimal)this.getModel().getValue("volatility");

        if (!EmptyUtil.isAnyoneEmpty(exRate,currencyRate,priceCurrencyRate,volatility)) {
            BigDecimal referPremium = OptionsBizHelper.getReferPremiumOption(new ModelAgent(tradeBill),exRate, this.getModel().getDataEntity(),new BigDecimal[]{volatility,currencyRate,priceCurrencyRate});
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "referpremium", referPremium);
        }
        this.getModel().setValue("floatplamt", this.calFloatPl_ForexOption());
    }

    /**
     * 外汇期权：报价来源或损益事件日期改变时，更新参考汇率和浮动损益
     */
    private void fq_changedEvent_forexOption() {
        // Refreshes option market data. The quote for the pair is read on the event date, and for
        // the forward forex-rate setting also on the bill's adjusted settlement date. The quote
        // convention must match the trade bill's. The reference rate is a bid/ask value or the
        // middle price, depending on the org parameter. The result then feeds either the netting
        // path or the current-value path.
        logger.info("PlForexEdit.fq_changedEvent_forexOption");
        DynamicObject tradeBill = (DynamicObject) this.getModel().getValue("tradebill");
        DynamicObject forexQuote = (DynamicObject) this.getModel().getValue("forexquote");
        Date updateDate = (Date)this.getModel().getValue("updatedate");
        if (!EmptyUtil.isAnyoneEmpty(tradeBill, forexQuote, updateDate)) {
            Long fqId  = forexQuote.getLong("id");
            // Both parameters are read per organisation of the trade bill, so bills of different
            // orgs may use different rate dates and sides.
            String useExRate = TmcParameterHelper.getAppStringParameter(TmcAppEnum.TM.getId(), tradeBill.getDynamicObject("org").getLong("id"), "useexrate");
            String exRateDir = TmcParameterHelper.getAppStringParameter(TmcAppEnum.TM.getId(), tradeBill.getDynamicObject("org").getLong("id"), "exratedir");
            Date forwardDate = null;
            if (UseExRateEnum.FORWARD.getValue().equals(useExRate)) {
                forwardDate = tradeBill.getDate("adjustsettledate");
            }
            String pair = tradeBill.getString("pair");
            //校验报价来源的外汇报价方式
            String fxQuote = tradeBill.getString("fxquote");
            //根据外汇对和远期日期（如有）来获取汇率基础信息。
            ForexQuoteInfo fqInfo = MarketDataServiceHelper.getForexQuoteInfo(fqId, pair, updateDate, forwardDate);
            // A convention mismatch aborts the refresh before any field is written; the updatedate
            // handler turns this into a rollback of the date.
            if (!fxQuote.equals(fqInfo.getFxquote())) {
                throw new KDBizException(ResManager.loadKDString("报价来源的外汇报价方式与交易单据的外汇报价方式不一致，请重新选择报价来源。",
                        "PlForexEdit_4", "tmc-tm-formplugin"));
            }
            this.getModel().setValue("issuedate", fqInfo.getIssuetime());
            this.getModel().setValue("fxquotetype", fqInfo.getFxquote());

            // 根据参数设置的“参考汇率方向”，给参考汇率字段赋值。
            BigDecimal referExRate = ExRateDirEnum.BUY_OR_SELL_PRICE.getValue().equals(exRateDir) ? PlInfoCalculateHelper.getReferExRate_ForexOptions(fqInfo, tradeBill) : fqInfo.getMiddleprice();
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "referexrate", referExRate);

            // Netting computes float P&L from the new reference rate and, for deliverable trades
            // whose two currencies both differ from local, loads local-currency rates and the
            // voucher P&L.
            if(PlCalcMethodEnum.EXCHANGE_RATE_NETTING.getValue().equals(this.getModel().getValue("plcalcmethod"))){
                BigDecimal floatPlAmt = PlInfoCalculateHelper.calFloatPl_ForexOption_byExRate(this.getModel().getDataEntity(), tradeBill, true);
                this.getModel().setValue("floatplamt",floatPlAmt);
                // “交割”方式且行权货币对里无本币则带出买卖币种折本币报价及汇率
                DynamicObject buyCurrency = (DynamicObject) this.getModel().getValue("buycurrency");
                DynamicObject sellCurrency = (DynamicObject) this.getModel().getValue("sellcurrency");
                DynamicObject localCurrency = (DynamicObject) this.getModel().getValue("localcurrency");
                if(!EmptyUtil.isAnyoneEmpty(buyCurrency, sellCurrency, localCurrency)
                        && buyCurrency.getLong("id") != localCurrency.getLong("id")
                        && sellCurrency.getLong("id") != localCurrency.getLong("id")
                        && "deliverable".equals(tradeBill.getString("deliveryway"))){
                    this.setBuySellForexQuoteInfo(localCurrency,fqId, forwardDate,exRateDir);
                }
            }else if(PlCalcMethodEnum.CURRENT_VALUE_NETTING.getValue().equals(this.getModel().getValue("plcalcmethod"))){
                // The forward rate is written silently, but the spot rate below is set with an
                // event; that fires the spotrate case, so the premium is repriced once with both
                // rates in place.
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(),this.getModel(), "forwrate", referExRate);

                // A null forward date requests the spot quote for the same pair and event date.
                ForexQuoteInfo spotFqInfo = MarketDataServiceHelper.getForexQuoteInfo(fqId, pair, updateDate, null);
                BigDecimal spotRate = ExRateDirEnum.BUY_OR_SELL_PRICE.getValue().equals(exRateDir) ? PlInfoCalculateHelper.getReferExRate_ForexOptions(spotFqInfo, tradeBill) : spotFqInfo.getMiddleprice();
                this.getModel().setValue("spotrate", spotRate);
            }
        }
    }


    /**
     * 计算 基准币的 浮动损益（已选择报价来源时）
     */
    private BigDecimal calFloatPlAmtByReferExRate() {
        // Without a quote source the result is zero, so forwards and swaps show no float P&L until
        // a source is chosen.
        DynamicObject  forexquote = (DynamicObject) this.getModel().getValue("forexquote");
        BigDecimal floatPlAmt = BigDecimal.ZERO;
        if (EmptyUtil.isNoEmpty(forexquote)) {
            DynamicObject tradeBill = (DynamicObject) this.getModel().getValue("tradebill");
            floatPlAmt = PlInfoCalculateHelper.calFloatPlAmt_Forex(this.getModel().getDataEntity(), tradeBill, true);
        }
        return floatPlAmt;
    }

    /**
     * 外汇期权表单：计算浮动损益
     */
    private BigDecimal calFloatPl_ForexOption(){
        // The current float P&L is the fallback, so a bill with neither calculation method keeps
        // its existing value.
        BigDecimal floatPlAmt = (BigDecimal)this.getModel().getValue("floatplamt");
        DynamicObject tradeBill = (DynamicObject) this.getModel().getValue("tradebill");
        if (PlCalcMethodEnum.CURRENT_VALUE_NETTING.getValue().equals(this.getModel().getValue("plcalcmethod"))) {
            floatPlAmt = PlInfoCalculateHelper.calFloatPl_ForexOption_byReferPremium(this.getModel().getDataEntity(), tradeBill, true);
        }else if (PlCalcMethodEnum.EXCHANGE_RATE_NETTING.getValue().equals(this.getModel().getValue("plcalcmethod"))){
            floatPlAmt = PlInfoCalculateHelper.calFloatPl_ForexOption_byExRate(this.getModel().getDataEntity(), tradeBill, true);
        }
        return floatPlAmt;
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // The refresh-quote operation is cancelled unless trade bill, event date and quote source
        // are filled; the helper performs the check with the false flag as given.
        super.beforeDoOperation(args);
        if (!this.validateProductType()) {
            return;
        }
        AbstractOperate operate = (AbstractOperate)args.getSource();
        String operateKey = operate.getOperateKey();
        if("refreshfq".equals(operateKey)){
            boolean inputComplete = TmcViewInputHelper.checkMustInput(this.getView(), this.getModel(), false, "tradebill", "updatedate", "forexquote");
            if(!inputComplete){
                args.setCancel(true);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        // Only a successful refresh-quote operation reloads market data into the form; failed
        // operations leave the fields as they were.
        super.afterDoOperation(args);
        if (!this.validateProductType()) {
            return;
        }
        String operateKey = args.getOperateKey();
        if("refreshfq".equals(operateKey)){
            if(args.getOperationResult().isSuccess()){
                this.fq_changedEvent();
            }
        }
    }

    /**
     * 报价来源改变事件：外汇的远期、掉期（远掉）、期权，每次改变外汇报价来源时，引用该方法写入以下字段：
     * 1、根据报价来源和远期日期（如有）带出外汇报价基础信息——发布时间。
     * 2、根据参数设置的“参考汇率方向”，给参考汇率字段赋值。
     * 3、根据参考汇率，计算“浮动损益”。
     * 4、“交割”方式且行权货币对里无本币则带出买卖币种折本币报价及汇率
     */
    private void fq_changedEvent() {
        // Routes a quote refresh by trade type. Forwards use the forward path. Swaps use it only
        // for forward-to-forward or the far leg of spot-to-forward. Options use the option path.
        // Spot trades and the other swap legs take no action.
        DynamicObject tradeType = (DynamicObject) this.getModel().getValue("tradetype");
        String number = tradeType.getString("number");
        if (ProductTypeEnum.FOREXFORWARD.getValue().equals(number)) {
            this.fq_changedEvent_forexForward();

        }else if(ProductTypeEnum.FOREXSWAPS.getValue().equals(number)){
            DynamicObject tradeBill = (DynamicObject)this.getModel().getValue("tradebill");
            String swapType = tradeBill.getString("swaptype");
            String swapDir = (String)this.getModel().getValue("swapdir");

            if("FwdToFwd".equals(swapType) || ("SpotToFwd".equals(swapType) && "isfar".equals(swapDir))){
                this.fq_changedEvent_forexForward();
            }
        }else if(ProductTypeEnum.FOREXOPTION.getValue().equals(number)){
            this.fq_changedEvent_forexOption();
        }
    }


    /**
     * The forward counterpart of the option refresh. The forward quote date comes from a helper
     * applied to the P&L entity. The reference rate is derived with the P&L entity as context.
     * Float P&L is always recomputed. Local-currency rates load for deliverable trades whose
     * currencies both differ from local.
     */
    private void fq_changedEvent_forexForward() {
        logger.info("PlForexEdit.fq_changedEvent_forexForward");
        DynamicObject tradeBill = (DynamicObject) this.getModel().getValue("tradebill");
        DynamicObject forexQuote = (DynamicObject) this.getModel().getValue("forexquote");
        Date updateDate = (Date) this.getModel().getValue("updatedate");
        if (!EmptyUtil.isAnyoneEmpty(tradeBill, forexQuote, updateDate)) {
            Long fqId  = forexQuote.getLong("id");
            String useExRate = TmcParameterHelper.getAppStringParameter(TmcAppEnum.TM.getId(), tradeBill.getDynamicObject("org").getLong("id"), "useexrate");
            String exRateDir = TmcParameterHelper.getAppStringParameter(TmcAppEnum.TM.getId(), tradeBill.getDynamicObject("org").getLong("id"), "exratedir");
            Date forwardDate = null;
            if (UseExRateEnum.FORWARD.getValue().equals(useExRate)) {
                forwardDate = PlInfoCalculateHelper.getDeyDateForReferExRate(this.getModel().getDataEntity());
            }
            String pair = tradeBill.getString("pair");
            //校验报价来源的外汇报价方式
            String fxQuote = tradeBill.getString("fxquote");
            //根据外汇对和远期日期（如有）来获取汇率基础信息。
            ForexQuoteInfo fqInfo = MarketDataServiceHelper.getForexQuoteInfo(fqId, pair, updateDate, forwardDate);
            if (!fxQuote.equals(fqInfo.getFxquote())) {
                throw new KDBizException(ResManager.loadKDString("报价来源的外汇报价方式与交易单据的外汇报价方式不一致，请重新选择报价来源。",
                        "PlForexEdit_4", "tmc-tm-formplugin"));
            }
            this.getModel().setValue("issuedate", fqInfo.getIssuetime());
            this.getModel().setValue("fxquotetype", fqInfo.getFxquote());

            // 根据参数设置的“参考汇率方向”，给参考汇率字段赋值。
            BigDecimal exRate = ExRateDirEnum.BUY_OR_SELL_PRICE.getValue().equals(exRateDir) ? PlInfoCalculateHelper.getReferExRate(fqInfo, tradeBill, this.getModel().getDataEntity()) : fqInfo.getMiddleprice();
            // Written without an event so the referexrate case does not compute float P&L a second
            // time; it is computed explicitly just below.
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "referexrate", exRate);

            BigDecimal floatPlAmt = PlInfoCalculateHelper.calFloatPlAmt_Forex(this.getModel().getDataEntity(), tradeBill, true);
            this.getModel().setValue("floatplamt",floatPlAmt);

            // “交割”方式且行权货币对里无本币则带出买卖币种折本币报价及汇率
            DynamicObject buyCurrency = (DynamicObject) this.getModel().getValue("buycurrency");
            DynamicObject sellCurrency = (DynamicObject) this.getModel().getValue("sellcurrency");
            DynamicObject localCurrency = (DynamicObject) this.getModel().getValue("localcurrency");
            // Currency ids are compared as primitive longs, so equal ids mean the local currency
            // is one side of the trade and no local conversion is needed.
            if(!EmptyUtil.isAnyoneEmpty(buyCurrency, sellCurrency, localCurrency)
                    && buyCurrency.getLong("id") != localCurrency.getLong("id")
                    && sellCurrency.getLong("id") != localCurrency.getLong("id")
                    && "deliverable".equals(tradeBill.getString("deliveryway"))){
                this.setBuySellForexQuoteInfo(localCurrency,fqId, forwardDate,exRateDir);
            }
        }
    }

    /**
     * 根据交易单带出以下字段值：
     * 1、“买币种_折本币报价”字段；“买币种_折本币汇率”字段；“卖币种_折本币报价”字段；“卖币种_折本币汇率”字段；
     * 2、计算“记账损益”。
     * @param localCurrency  本币币种
     * @param fqId  报价来源
     * @param exRateDir  参考汇率方向
     */
    private void setBuySellForexQuoteInfo(DynamicObject localCurrency, Long fqId, Date forwardDate, String exRateDir) {
        // Looks up the buy/local and sell/local pairs from the same source and dates. Each rate
        // side depends on where the currency sits in the returned quote. Example: buy USD, local
        // CNY, quote USD/CNY takes the buy price, while a CNY/USD quote would take the sell price.
        // With the middle-price setting both use the middle.
        logger.info("PlForexEdit.setBuySellForexQuoteInfo");
        // 1、“买币种_折本币报价”字段；“买币种_折本币汇率”字段；“卖币种_折本币报价”字段；“卖币种_折本币汇率”字段
        DynamicObject buyCurrency = (DynamicObject) this.getModel().getValue("buycurrency");
        DynamicObject sellCurrency = (DynamicObject) this.getModel().getValue("sellcurrency");
        String buyCurrencyNumber = buyCurrency.getString("number");
        String sellCurrencyNumber = sellCurrency.getString("number");

        // 买币种_折本币(外汇基础信息)
        ForexQuoteInfo buyCurFqInfo = MarketDataServiceHelper.getForexQuoteInfo(fqId, buyCurrencyNumber + "/" + localCurrency.getString("number"), (Date) this.getModel().getValue("updatedate"), forwardDate);
        String  buyCurFxQuote = buyCurFqInfo.getFxquote();
        BigDecimal buyExRate;
        boolean isUseBuyOrSellPrice = ExRateDirEnum.BUY_OR_SELL_PRICE.getValue().equals(exRateDir);
        if(buyCurrencyNumber.equals(buyCurFxQuote.split("/")[0])){
            buyExRate = isUseBuyOrSellPrice ? buyCurFqInfo.getBuyPrice() : buyCurFqInfo.getMiddleprice();
        }else{
            buyExRate = isUseBuyOrSellPrice ? buyCurFqInfo.getSellPrice() : buyCurFqInfo.getMiddleprice();
        }

        // 卖币种_折本币(外汇基础信息)
        ForexQuoteInfo sellCurFqInfo = MarketDataServiceHelper.getForexQuoteInfo(fqId, sellCurrencyNumber + "/" + localCurrency.getString("number"), (Date) this.getModel().getValue("updatedate"), forwardDate);
        String sellCurFxQuote = sellCurFqInfo.getFxquote();
        BigDecimal sellExRate;
        if(sellCurrencyNumber.equals(sellCurFxQuote.split("/")[0])){
            sellExRate = isUseBuyOrSellPrice ? sellCurFqInfo.getBuyPrice() : sellCurFqInfo.getMiddleprice();
        }else{
            sellExRate = isUseBuyOrSellPrice ? sellCurFqInfo.getSellPrice() : sellCurFqInfo.getMiddleprice();
        }

        // The quote strings are set normally, but the rates are written without events so the
        // local-rate case does not compute the voucher P&L twice; it is computed once after both
        // sides are in place.
        this.getModel().setValue("buy_local_fq", buyCurFxQuote);
        TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "buy_local_exrate", buyExRate);
        this.getModel().setValue("sell_local_fq", sellCurFxQuote);
        TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "sell_local_exrate", sellExRate);

        // 2、计算“记账损益”
        this.updateVoucherPl();
    }


    /**
     * 更新“记账损益”
     */
    private void updateVoucherPl() {
        // Converts each side to local currency: multiply when the side's currency is the quote's
        // base, otherwise divide at scale 10. The voucher P&L is the buy value minus the sell
        // value. Example: buy 1000 USD at USD/CNY 7.2 is 7200, sell 900 EUR at EUR/CNY 7.8 is
        // 7020, so voucher_pl is 180.
        logger.info("PlForexEdit.updateVoucherPl");
        DynamicObject buyCurrency = (DynamicObject) this.getModel().getValue("buycurrency");
        DynamicObject sellCurrency = (DynamicObject) this.getModel().getValue("sellcurrency");
        BigDecimal buyAmt = (BigDecimal) this.getModel().getValue("buyamount");
        BigDecimal sellAmt = (BigDecimal) this.getModel().getValue("sellamount");
        String buyCurFxQuote = (String) this.getModel().getValue("buy_local_fq");
        String sellCurFxQuote = (String) this.getModel().getValue("sell_local_fq");
        BigDecimal buyExRate = (BigDecimal) this.getModel().getValue("buy_local_exrate");
        BigDecimal sellExRate = (BigDecimal) this.getModel().getValue("sell_local_exrate");

        // Any missing amount, currency, quote or rate leaves the existing voucher P&L unchanged.
        if(EmptyUtil.isAnyoneEmpty(buyCurrency, sellCurrency, buyAmt, sellAmt,
                buyCurFxQuote,sellCurFxQuote,buyExRate,sellExRate)){
            logger.info("更新“记账损益”条件不足");
            return;
        }

        String buyCurrencyNumber = buyCurrency.getString("number");
        String sellCurrencyNumber = sellCurrency.getString("number");

        BigDecimal buyExAmt ;
        if(buyCurrencyNumber.equals(buyCurFxQuote.split("/")[0])){
            buyExAmt = buyAmt.multiply(buyExRate);
        }else{
            buyExAmt =  buyAmt.divide(buyExRate, 10, BigDecimal.ROUND_HALF_UP);
        }

        BigDecimal sellExAmt ;
        if(sellCurrencyNumber.equals(sellCurFxQuote.split("/")[0])){
            sellExAmt = sellAmt.multiply(sellExRate);
        }else{
            sellExAmt =  sellAmt.divide(sellExRate, 10, BigDecimal.ROUND_HALF_UP);
        }
        this.getModel().setValue("voucher_pl", buyExAmt.subtract(sellExAmt));
    }

    /**
     * Spot trades hide the type field and market panel. Forwards, far spot-to-forward legs and
     * forward-to-forward swaps hide all market panels when the business record's remaining amount
     * is zero on the tbo_plinfo form. Spot-to-spot swaps and near spot-to-forward legs hide the
     * market panel. Options change nothing here.
     */
    private void setFiledHiddenOrShow(){
        DynamicObject tradeType = (DynamicObject) this.getModel().getValue("tradetype");
        String number = tradeType.getString("number");
        // 即期
        if(ProductTypeEnum.FOREXSPOT.getValue().equals(number)) {
            this.getView().setVisible(false, "type","fp_marketinfo");
        }

        // 远期
        if(ProductTypeEnum.FOREXFORWARD.getValue().equals(number)){
            // 未交割金额为0的单据，隐藏“市场信息”相关面板
            DynamicObject bizRecord = PlInfoCalculateHelper.getBizBillBizRecord(this.getModel().getDataEntity());
            if(bizRecord.getBigDecimal("restamt").compareTo(BigDecimal.ZERO) == 0 && this.isNotHistoryBill()) {
                this.getView().setVisible(false, PlForexEdit.MARKET_INFO_PANELS);
            }
        }
        // The trade bill is read only for the swap branch, which needs its swap type.
        DynamicObject tradeBill = (DynamicObject) this.getModel().getValue("tradebill");
        // 掉期
        if(ProductTypeEnum.FOREXSWAPS.getValue().equals(number)){
            String swapType = tradeBill.getString("swaptype");
            String swapDir = (String)this.getModel().getValue("swapdir");

            switch (swapType) {
                case "SpotToSpot":
                    this.getView().setVisible(false, "fp_marketinfo");
                    break;
                case "SpotToFwd":
                    if ("isnear".equals(swapDir)) {
                        this.getView().setVisible(false, "fp_marketinfo");
                    }
                    if ("isfar".equals(swapDir)) {
                        // 未交割金额为0的单据，隐藏“市场信息”相关面板
                        DynamicObject bizRecord = PlInfoCalculateHelper.getBizBillBizRecord(this.getModel().getDataEntity());
                        if(bizRecord.getBigDecimal("restamt").compareTo(BigDecimal.ZERO) == 0 && this.isNotHistoryBill()) {
                            this.getView().setVisible(false, PlForexEdit.MARKET_INFO_PANELS);
                        }
                    }
                    break;
                case "FwdToFwd":
                    // 未交割金额为0的单据，隐藏“市场信息”相关面板
                    DynamicObject bizRecord = PlInfoCalculateHelper.getBizBillBizRecord(this.getModel().getDataEntity());
                    if(bizRecord.getBigDecimal("restamt").compareTo(BigDecimal.ZERO) == 0 && this.isNotHistoryBill()) {
                        this.getView().setVisible(false, PlForexEdit.MARKET_INFO_PANELS);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 判断是否不是在历史单据表单
     */
    private boolean isNotHistoryBill(){
        // True only for the tbo_plinfo entity; every other entity id counts as a history bill.
        return "tbo_plinfo".equals(this.getView().getEntityId());
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        if (!this.validateProductType()) {
            return;
        }

        String fieldKey = evt.getProperty().getName();
        if ("plcurrency".equals(fieldKey)) {
            //币别控制 本交易 币别，为交易的币别。只能搜索到这两个币别的币别。
            DynamicObject  tradeBill = (DynamicObject)this.getModel().getValue("tradebill");
            String fxquote = tradeBill.getString("fxquote");
            // An empty quote string leaves the picker unfiltered; otherwise both sides of the
            // slash are used as number filters.
            if (!"".equals(fxquote)) {
                String fxquotes[] = fxquote.split("/");
                ListShowParameter showParameter = (ListShowParameter)evt.getFormShowParameter();
                QFilter qFilter = new QFilter("number", "=", fxquotes[0]);
                qFilter.or("number", "=", fxquotes[1]);
                showParameter.getListFilterParameter().setFilter(qFilter);
            }
        }
    }

    /**
     * 验证产品类型
     * @return  true验证通过，false不通过
     */
    private boolean validateProductType(){
        // True for spot, forward, swap and option trade types; most lifecycle handlers return
        // early when it is false.
        DynamicObject tradeType = (DynamicObject)this.getModel().getValue("tradetype");
        String number = tradeType.getString("number");
        return ProductTypeEnum.FOREXSPOT.getValue().equals(number)
                || ProductTypeEnum.FOREXFORWARD.getValue().equals(number)
                || ProductTypeEnum.FOREXSWAPS.getValue().equals(number)
                || ProductTypeEnum.FOREXOPTION.getValue().equals(number);
    }

    /**
     * 设置“记账损益”字段是否可见
     */
    private void setVisible_voucherPl(){
        // Only option bills are decided here, using the same conditions as the history list
        // column. For other trade types the field keeps the visibility the form defines.
        DynamicObject tradeType = (DynamicObject) this.getModel().getValue("tradetype");
        String number = tradeType.getString("number");
        if (ProductTypeEnum.FOREXOPTION.getValue().equals(number)) {
            DynamicObject tradeBill = (DynamicObject) this.getModel().getValue("tradebill");
            // “交割”方式、行权时损益计算方式为“汇率差额冲抵”且 行权货币对里无本币则显示“记账损益”，其余都不显示
            DynamicObject buyCurrency = (DynamicObject) this.getModel().getValue("buycurrency");
            DynamicObject sellCurrency = (DynamicObject) this.getModel().getValue("sellcurrency");
            DynamicObject localCurrency = (DynamicObject) this.getModel().getValue("localcurrency");
            if(buyCurrency != null
                    && !buyCurrency.getString("number").equals(localCurrency.getString("number"))
                    && sellCurrency != null
                    && !sellCurrency.getString("number").equals(localCurrency.getString("number"))
                    && PlCalcMethodEnum.EXCHANGE_RATE_NETTING.getValue().equals(this.getModel().getValue("plcalcmethod"))
                    && "deliverable".equals(tradeBill.getString("deliveryway"))){
                this.getView().setVisible(Boolean.TRUE, "voucher_pl");
            }else {
                this.getView().setVisible(Boolean.FALSE, "voucher_pl");
            }
        }
    }
}
