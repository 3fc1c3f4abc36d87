/*
 * Keeps the near-leg and far-leg settlement fields of a swap trade bill consistent while the user
 * edits it: delays, offsets, terms, raw dates and adjusted dates. propertyChanged is the hub: a
 * change to the overnight flag or the swap type rebuilds the fields through initBySwapType, and
 * any other change goes to the handler for the current swap type. That handler recomputes the
 * dependent fields and reports whether setControl must recompute the date pickers' limits and
 * enabled states. Every business-day shift goes through TradeBusinessHelper with the bill's work
 * calendar and date adjust method, using forward when no method is set. verifyInput checks posted
 * values before they reach the model, cancelling the post and redrawing the field when a rule
 * fails.
 */
package kd.tmc.tm.formplugin.swaps;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.DateEdit;
import kd.tmc.fbp.common.enums.AdjustMethodEnum;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.helper.business.TradeBusinessHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.common.util.TcDateUtils;
import kd.tmc.fbp.common.util.TermUtils;
import kd.tmc.fbp.formplugin.edit.AbstractTmcBillEdit;

/**
 * 进行交割信息填写的插件类
 */
public class SettleAdjustFarPlugin extends AbstractTmcBillEdit {

    /**
     * Serves as the open upper limit for date pickers that have no real maximum. verifyInput also
     * uses it as a shared anchor so that two term strings can be compared by the dates they
     * produce.
     */
    private final static Date MAX_DATE = TcDateUtils.stringToDate("2099-12-31", "yyyy-MM-dd");



    /**
     * A copied bill gets its settlement fields rebuilt from its swap type and the current business
     * date, work calendar and adjust method, instead of keeping the copied dates.
     */
    @Override
    public void afterCopyData(EventObject e) {
        // The picker limits and enabled states are not touched here; afterBindData applies them
        // when the form is bound.
        initBySwapType();
    }

    /**
     * Runs after the base class has bound the data. It restricts the swap type combo to match the
     * overnight flag, then applies picker limits for editable forms.
     */
    @Override
    public void afterBindData(EventObject e) {

        super.afterBindData(e);

        // 初始化交易类型
        initSwapType();

        // 如果是录入状态，进行控件显示的控制
        if ((OperationStatus.ADDNEW.getValue() ==  getView().getFormShowParameter().getStatus().getValue()
             || OperationStatus.EDIT.getValue() == getView().getFormShowParameter().getStatus().getValue())
            && EmptyUtil.isEmpty(getModel().getValue("reqnoteno"))) {
            // Limits and enabled states are applied only when the form opens in add-new or edit
            // status and reqnoteno is empty. Any other form keeps the control state it was bound
            // with.
            setControl();
        }
    }

    /**
     * Changes to isovernight and swaptype re-initialise the fields. Every other field is handled
     * by the handler for the current swap type, and a swap type outside the three known values
     * gets no follow-up at all.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {

        // Letting the base class react first means the handlers below read model values it may
        // already have updated.
        super.propertyChanged(args);

        String name = args.getProperty().getName();
        // Only the default branch uses this flag. The two named cases call setControl themselves
        // where they need it.
        boolean isRefreshControl = false;

        switch(name) {
            // SpotToFwd is the only type offered both with and without the overnight flag, so any
            // other selected type is cleared when the flag flips. A SpotToFwd selection instead
            // has its dates re-derived under the new overnight rule.
            case "isovernight":

                // 当前交易类型进行重新初始化与赋值
                if (!"SpotToFwd".equals(getModel().getValue("swaptype"))) {
                    // The value is cleared through the model's own setValue, not the helper used
                    // for derived fields elsewhere in this plugin.
                    getModel().setValue("swaptype", null);
                } else {

                    // 是否隔夜，对当前交易类型进行重新初始化
                    initBySwapType();
                    setControl();
                }
                // This runs in both branches, so the combo list always matches the new flag value.
                initSwapType();
                break;
            // A new swap type replaces all derived settlement fields with that type's defaults,
            // then refreshes which fields may be edited.
            case "swaptype":
                // 交易类型，对当前交易类型进行初始化
                initBySwapType();
                setControl();
                break;
            // The handlers recompute derived fields only for the keys they list, and return false
            // for everything else.
            default:

                // 根据交易类型进行字段联动
                if ("SpotToSpot".equals(getModel().getValue("swaptype"))) {
                    isRefreshControl = propertyChanged_spotToSpot(name);
                } else if ("SpotToFwd".equals(getModel().getValue("swaptype"))) {
                    isRefreshControl = propertyChanged_spotToFwd(name);
                } else if ("FwdToFwd".equals(getModel().getValue("swaptype"))) {
                    isRefreshControl = propertyChanged_fwdToFwd(name);
                }

                // 是否进行控件的刷新
                if (isRefreshControl) {
                    // The picker limits depend on bizdate, the calendar, the adjust method and the
                    // near date, so they are recomputed whenever a handler changed any of these.
                    setControl();
                }
                break;
        }
    }

    /**
     * 交易类型，初始化界面上的数据
     */
    private void initBySwapType() {

        // 获取交易类型
        Object swapType = getModel().getValue("swaptype");

        // 根据交易类型，进行相应的初始化
        if ("SpotToSpot".equals(swapType)) {
            // Each init method writes the delay, offset or terms first, then the raw dates read
            // them back, and the adjusted dates are derived last.
            init_spotToSpot();
        } else if ("SpotToFwd".equals(swapType)) {
            init_spotToFwd();
        } else if ("FwdToFwd".equals(swapType)) {
            init_fwdToFwd();
        } else {

            // 当前交易类型为空时/数据非法时，进行所有字段的初始化操作
            TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "settledelay", 0);
            TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "offset", 0);
            TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "term", "");
            TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "term_far", "");
            TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "settledate", null);
            TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "settledate_far", null);
            TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "adjustsettledate", null);
            TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "adjustsettledate_far", null);
        }
    }

    /**
     * 即期-即期交易时
     */
    private void init_spotToSpot() {

        // 交割延期/交割日期
        TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "settledelay", 0);
        // SpotToSpot starts with zero delay and offset, so the near date is bizdate itself.
        TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "offset", 0);
        TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "settledate", getModel().getValue("bizdate"));
        // The far leg sits one business day after the near leg. offset_far records that fixed gap
        // of 1.
        TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "offset_far", 1);
        // The shift starts from the settledate just written, so this call must follow the line
        // above.
        setDateByOffSet("settledate", 1, "settledate_far");

        // 调整后交割日
        setAdjDate("settledate", "adjustsettledate");
        // setAdjDate reads the raw date from the model, so the adjusted dates are computed only
        // after both raw dates are stored.
        setAdjDate("settledate_far", "adjustsettledate_far");
    }

    /**
     * 即期-远期交易时
     */
    private void init_spotToFwd() {

        // 是否隔夜
        if ((Boolean)getModel().getValue("isovernight")) {

            // 交割延期/交割日期
            TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "settledelay", 2);
            // In overnight mode the delay and offset are fixed at 2. The near date is bizdate
            // shifted 2 business days, and the far date is one business day after that.
            TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "offset", 2);
            setDateByOffSet("bizdate", 2, "settledate");
            TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "offset_far", 1);
            setDateByOffSet("settledate", 1, "settledate_far");

            // 调整后交割日
            setAdjDate("settledate", "adjustsettledate");
            setAdjDate("settledate_far", "adjustsettledate_far");
        } else {

            // 近端起息日
            TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "settledelay", 2);
            // In the non-overnight case the near term is fixed at "0d" and the far term starts at
            // "1d".
            TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "term", "0d");
            // settledelay is read back from the model, so the line writing 2 above must run first.
            // The result equals bizdate shifted by 2.
            setDateByOffSet("bizdate", (int)getModel().getValue("settledelay"), "settledate");
            // The far date comes from applying term_far to the spot date (bizdate shifted 2
            // business days), not to settledate. The two differ only if the user later changes the
            // delay.
            TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "term_far", "1d");

            // 远端起息日
            TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "settledate_far",
                    TermUtils.getDateByTerm((String) getModel().getValue("term_far"),
                            getDateByOffSet("bizdate", 2)));

            // 调整后起息日
            setAdjDate("settledate", "adjustsettledate");
            // Both adjusted dates are refreshed after both raw dates exist.
            setAdjDate("settledate_far", "adjustsettledate_far");
        }
    }

    /**
     * 远期-远期交易时
     */
    private void init_fwdToFwd() {

        // 交割延期/交割表达式/交割日期
        TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "settledelay", 2);
        // FwdToFwd measures both legs from the spot date (bizdate shifted 2 business days). The
        // near term "1d" and the far term "2d" keep the far leg one day beyond the near leg.
        TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "term", "1d");
        // The term is read back from the model, so it must be written on the line above first.
        setDateByOffSetAndTerm("bizdate", 2, (String)getModel().getValue("term"), "settledate");
        TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "term_far", "2d");

        // 远端起息日
        setDateByOffSetAndTerm("bizdate", 2, (String)getModel().getValue("term_far"),
                "settledate_far");

        // 调整后起息日
        setAdjDate("settledate", "adjustsettledate");
        // setAdjDate returns early when dateadjustmethod is empty, leaving the adjusted fields as
        // they were.
        setAdjDate("settledate_far", "adjustsettledate_far");
    }

    /**
     * 根据交易类型进行控件显示的控制
     */
    private void setControl() {

        // 获取交易类型
        Object swapType = getModel().getValue("swaptype");

        // Only the three known swap types change any control. With an empty type, all pickers and
        // enabled states keep their previous settings.
        if ("SpotToSpot".equals(swapType)) {

            // 交割日期，根据业务日期来调整
            setMinDate("bizdate", 0, null, "settledate");
            // Together with the minimum on the line above, this bounds the near date between
            // bizdate and bizdate shifted one business day. That matches the rule in verifyInput
            // that the delay may only be 0 or 1.
            setMaxDate("bizdate", 1, null, "settledate");

            // 即期-即期时，偏移与远端交割日不可编辑，交割延期/交割日期可编辑
            getView().setEnable(false, "offset", "offset_far", "settledate_far");
            // The far date and both offsets are always derived in SpotToSpot, so only the delay
            // and the near date stay editable.
            getView().setEnable(true, "settledelay", "settledate");
        } else if ("SpotToFwd".equals(swapType)) {

            // In overnight mode every date field follows from bizdate alone, so the delay, the
            // offsets and both dates are locked.
            if ((Boolean)getModel().getValue("isovernight")) {

                // 交割延期/交割日期控制
                getView().setEnable(false, "settledelay", "offset", "settledate",
                        "offset_far", "settledate_far");
            } else {

                // 近端起息日，根据业务日期来调整
                setMinDate("bizdate", 0, null, "settledate");

                // 近端起息日的最大时间=T+2日
                setMaxDate("bizdate", 2, null, "settledate");

                // 远端起息日最小为近端起息日与T+2中较晚者再加1d
                ((DateEdit) getControl("settledate_far")).setMinDate(TermUtils.getDateByTerm("1d",
                        getMaxDate((Date)getModel().getValue("settledate"),
                                getDateByOffSet("bizdate", 2))));
                ((DateEdit) getControl("settledate_far")).setMaxDate(MAX_DATE);

                // 近端起息期限不可编辑
                getView().setEnable(false, "term");

                // 近端起息日可编辑
                getView().setEnable(true, "settledelay", "settledate",
                        "term_far", "settledate_far");
            }
        } else if ("FwdToFwd".equals(swapType)) {

            // 近端起息日最小为T+2日加1d，远端起息日最小为T+2日加2d
            setMinDate("bizdate", 2, "1d", "settledate");
            ((DateEdit) getControl("settledate")).setMaxDate(MAX_DATE);
            // The minimums are the spot date plus the initial terms: "1d" for the near leg and
            // "2d" for the far leg. Neither leg has a practical upper limit.
            setMinDate("bizdate", 2, "2d", "settledate_far");
            ((DateEdit) getControl("settledate_far")).setMaxDate(MAX_DATE);

            // 近端起息延期不可编辑
            getView().setEnable(false, "settledelay");

            // 近端起息日可编辑
            getView().setEnable(true, "term", "settledate",
                    "term_far", "settledate_far");
        }
    }

    /**
     * 即期-即期交易下，所需要进行联动的字段供监听调用
     *
     * @param name 字段key
     * @return 是否需要刷新控件
     */
    private boolean propertyChanged_spotToSpot(String name) {

        // Returns true whenever it recomputed the dates, because the picker limits in setControl
        // depend on them.
        boolean isRefreshControl = false;
        switch(name) {
            // A change to the base date or to the shifting rules moves the whole chain: near date,
            // then far date, then both adjusted dates.
            case "bizdate":
            case "workcalendar":
            case "dateadjustmethod":

                // 交割日期
                TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "settledate",
                        getModel().getValue("bizdate"));
                // This overwrites the value just set: the near date ends up as bizdate shifted by
                // the current settledelay. That value is 0 or 1 under verifyInput.
                setDateByOffSet("bizdate", (int)getModel().getValue("settledelay"),
                        "settledate");

                // 远端交割日为交割日期后1个交割日
                setDateByOffSet("settledate", 1, "settledate_far");

                // 调整后交割日
                setAdjDate("settledate", "adjustsettledate");
                setAdjDate("settledate_far", "adjustsettledate_far");
                // The near date's min and max are measured from bizdate, so they must be
                // recomputed.
                isRefreshControl = true;
                break;
            // The offset mirrors the delay one to one before the dates are re-derived from the new
            // delay.
            case "settledelay":

                // 交割日期，交割延期
                TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "offset",
                        getModel().getValue("settledelay"));
                setDateByOffSet("bizdate", (int)getModel().getValue("settledelay"),
                        "settledate");

                // 远端交割日为交割日期后1个交割日
                setDateByOffSet("settledate", 1, "settledate_far");

                // 调整后交割日
                setAdjDate("settledate", "adjustsettledate");
                setAdjDate("settledate_far", "adjustsettledate_far");
                isRefreshControl = true;
                break;
            // This works backwards from an edited near date to the delay. For example, if the date
            // equals bizdate the result is 0, and if it equals bizdate shifted one business day
            // the result is 1. A result of -1 leaves the delay and offset untouched.
            case "settledate":

                // 交割日期，根据偏移，计算交割延期
                int offSet = calcOffSet((Date)getModel().getValue("bizdate"),
                        (Date)getModel().getValue("settledate"));
                if (offSet >= 0) {
                    TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "settledelay",
                            offSet);
                    TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "offset",
                            offSet);
                }

                // 远端交割日为交割日期后1个交割日
                setDateByOffSet("settledate", 1, "settledate_far");

                // 调整后交割日
                setAdjDate("settledate", "adjustsettledate");
                setAdjDate("settledate_far", "adjustsettledate_far");
                isRefreshControl = true;
                break;
            default:
                break;
        }

        return isRefreshControl;
    }

    /**
     * 即期-远期交易下，所需要进行联动的字段供监听调用
     *
     * @param name 字段key
     * @return 是否需要刷新控件
     */
    private boolean propertyChanged_spotToFwd(String name) {

        // In overnight mode only the three base inputs trigger a recalculation, since every date
        // field there is locked.
        boolean isRefreshControl = false;

        // 是否隔夜
        if ((Boolean)getModel().getValue("isovernight")) {
            switch(name) {
                case "bizdate":
                case "workcalendar":
                case "dateadjustmethod":

                    // 交割日期
                    setDateByOffSet("bizdate", 2, "settledate");

                    // 远端交割日为交割日期后1个交割日
                    setDateByOffSet("settledate", 1, "settledate_far");

                    // 调整后交割日
                    setAdjDate("settledate", "adjustsettledate");
                    setAdjDate("settledate_far", "adjustsettledate_far");
                    isRefreshControl = true;
                    break;
                default:
                    break;
            }

        } else {
            // The non-overnight legs are linked only through the spot date, so each key below
            // refreshes just the leg it affects.
            switch(name) {
                case "bizdate":
                case "workcalendar":
                case "dateadjustmethod":

                    // 近端起息日
                    setDateByOffSet("bizdate", (int)getModel().getValue("settledelay"), "settledate");

                    // 远端起息日
                    TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "settledate_far",
                            TermUtils.getDateByTerm((String) getModel().getValue("term_far"),
                                    getDateByOffSet("bizdate", 2)));

                    // 调整后起息日
                    setAdjDate("settledate", "adjustsettledate");
                    setAdjDate("settledate_far", "adjustsettledate_far");

                    isRefreshControl = true;
                    break;
                // The far date is anchored to the spot date, not to settledate, so a new delay
                // moves only the near leg.
                case "settledelay":

                    // 近端起息日
                    setDateByOffSet("bizdate", (int)getModel().getValue("settledelay"), "settledate");
                    setAdjDate("settledate", "adjustsettledate");
                    isRefreshControl = true;
                    break;
                // The delay is stored only when the new near date lies 0 to 2 business days after
                // bizdate. Otherwise the old delay stays, so it can disagree with the date.
                case "settledate":

                    // 近端起息日
                    int offSet = calcOffSet((Date)getModel().getValue("bizdate"),
                            (Date)getModel().getValue("settledate"));
                    if (offSet >= 0) {
                        TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "settledelay",
                                offSet);
                    }
                    setAdjDate("settledate", "adjustsettledate");
                    isRefreshControl = true;
                    break;
                // The far date is the term applied to the spot date. For example, a term of "1d"
                // gives the day after bizdate shifted 2.
                case "term_far":

                    // 远端起息日
                    TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "settledate_far",
                            TermUtils.getDateByTerm((String)getModel().getValue("term_far"),
                                    getDateByOffSet("bizdate", 2)));
                    setAdjDate("settledate_far", "adjustsettledate_far");
                    isRefreshControl = true;
                    break;
                // This is the inverse of the term_far case: the term becomes the year, month and
                // day difference from the spot date to the chosen far date.
                case "settledate_far":

                    // 远端起息期限
                    TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "term_far",
                            TcDateUtils.getDiffYMD(getDateByOffSet("bizdate", 2),
                                    (Date)getModel().getValue("settledate_far")));
                    setAdjDate("settledate_far", "adjustsettledate_far");
                    isRefreshControl = true;
                    break;
                default:
                    break;
            }
        }

        return isRefreshControl;
    }

    /**
     * 远期-远期交易下，所需要进行联动的字段供监听调用
     *
     * @param name 字段key
     * @return 是否需要刷新控件
     */
    private boolean propertyChanged_fwdToFwd(String name) {

        // Both legs are always measured from the spot date, bizdate shifted 2 business days, plus
        // their own term.
        boolean isRefreshControl = false;
        switch (name) {
            case "bizdate":
            case "workcalendar":
            case "dateadjustmethod":

                // 近端起息日
                setDateByOffSetAndTerm("bizdate", 2, (String)getModel().getValue("term"),
                        "settledate");

                // 远端起息日
                setDateByOffSetAndTerm("bizdate", 2, (String)getModel().getValue("term_far"),
                        "settledate_far");

                // 调整后起息日
                setAdjDate("settledate", "adjustsettledate");
                setAdjDate("settledate_far", "adjustsettledate_far");
                isRefreshControl = true;
                break;
            // Only the near leg moves. Whether the near term is smaller than the far term is
            // checked in verifyInput before the value is posted.
            case "term":

                // 近端起息日
                setDateByOffSetAndTerm("bizdate", 2, (String)getModel().getValue("term"),
                        "settledate");
                setAdjDate("settledate", "adjustsettledate");
                isRefreshControl = true;
                break;
            // The term is rebuilt from bizdate shifted by settledelay. settledelay is 2 from init
            // and is locked for this type, so this is the same spot date used for the forward
            // direction.
            case "settledate":

                // 根据近端起息日来调整近端起息期限
                TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "term",
                        TcDateUtils.getDiffYMD(getDateByOffSet("bizdate",
                                (Integer)getModel().getValue("settledelay")),
                                (Date)getModel().getValue("settledate")));
                setAdjDate("settledate", "adjustsettledate");
                isRefreshControl = true;
                break;
            // The far date moves alone. The near leg and its term are unaffected.
            case "term_far":

                // 远端起息日
                setDateByOffSetAndTerm("bizdate", 2, (String)getModel().getValue("term_far"),
                        "settledate_far");
                setAdjDate("settledate_far", "adjustsettledate_far");
                isRefreshControl = true;
                break;
            // The far term is recomputed from the same spot anchor, so entering a date and
            // entering a term give the same result.
            case "settledate_far":

                // 远端起息期限
                TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "term_far",
                        TcDateUtils.getDiffYMD(getDateByOffSet("bizdate",
                                        (Integer)getModel().getValue("settledelay")),
                                (Date)getModel().getValue("settledate_far")));
                setAdjDate("settledate_far", "adjustsettledate_far");
                isRefreshControl = true;
                break;
            default:
                break;
        }

        // The caller calls setControl only when this value is true.
        return isRefreshControl;
    }

    /**
     * 根据起息日的两个日期，即刻计算该date2相较于date1，偏移多少交割日，是未超过两个交割日的
     *
     * @param date1 早交割日
     * @param date2 晚交割日
     * @return 偏移值/非法返回-1
     */
    private int calcOffSet(Date date1, Date date2) {

        // 日期相同，返回0
        if (date1.compareTo(date2) == 0) {
            // Both dates must be non-null; compareTo requires exact equality, including the time
            // of day.
            return 0;
        }

        // 调整date2，调整后与date1相同，返回0
        DynamicObjectCollection wc = (DynamicObjectCollection) getModel().getValue("workcalendar");
        // The date is rolled backward on the work calendar whatever the form's adjust method. A
        // near date that falls on a non-business day and rolls back onto date1 therefore counts as
        // a zero offset.
        Date adjDate2 = TradeBusinessHelper.callAdjustSettleDate(wc, date2, AdjustMethodEnum.backward);
        if (date1.compareTo(adjDate2) == 0) {
            return 0;
        }

        // 遍历date1+1和2，一致时返回偏移值
        if(getDateByOffSet(date1, 1).compareTo(date2) == 0) {
            return 1;
        }

        if(getDateByOffSet(date1, 2).compareTo(date2) == 0) {
            return 2;
        }

        // 其余，返回非法
        return -1;
    }

    /**
     * 获取比较最大的日期
     *
     * @param d1 日期1
     * @param d2 日期2
     * @return 两个日期中比较大的日期
     */
    private Date getMaxDate(Date d1, Date d2) {
        // If either date is null the other one is returned, so the result is null only when both
        // are null.
        if (d1 == null) {
            return d2;
        } else if (d2 == null) {
            return d1;
        } else {
            // Both dates are first normalised with getDataFormat. The result is d2 only when
            // getDiffDays on the pair is positive; otherwise, including ties, it is d1.
            return TcDateUtils.getDiffDays(TcDateUtils.getDataFormat(d1, true),
                    TcDateUtils.getDataFormat(d2,true)) > 0 ? d2 : d1;
        }
    }

    /**
     * 设置交割日期的最大能选日期
     *
     * @param dateProp 依赖日期的字段key
     * @param offSet 向后偏移的日期（顺延）
     * @param term 距离依赖日期的期限（加日）
     * @param targetDateProp 目标日期控件的字段key
     */
    private void setMaxDate(String dateProp, int offSet, String term, String targetDateProp) {

        // With a zero offset the calendar is skipped and the raw field value is used. An empty
        // term leaves the date as the offset produced. For example, offset 1 and term null give
        // bizdate shifted one business day.
        Date date = (Date)getModel().getValue(dateProp);
        if (offSet != 0) {
            date = TradeBusinessHelper.callDelayAdjustSettleDate(
                    (DynamicObjectCollection)getModel().getValue("workcalendar"),
                    date,
                    offSet,
                    EmptyUtil.isNoEmpty(getModel().getValue("dateadjustmethod")) ?
                            AdjustMethodEnum.valueOf((String) getModel().getValue("dateadjustmethod")) :
                            AdjustMethodEnum.forward);
        }
        if (EmptyUtil.isNoEmpty(term)) {
            date = TermUtils.getDateByTerm(term, date);
        }

        ((DateEdit) getControl(targetDateProp)).setMaxDate(date);
    }

    /**
     * 设置交割日期的最小能选日期
     *
     * @param dateProp 依赖日期的字段key
     * @param offSet 向后偏移的日期（顺延）
     * @param term 距离依赖日期的期限（加日）
     * @param targetDateProp 目标日期控件的字段key
     */
    private void setMinDate(String dateProp, int offSet, String term, String targetDateProp) {

        // This follows the same steps as setMaxDate but sets the picker's lower limit. For
        // example, bizdate with offset 2 and term "1d" gives the day after the spot date.
        Date date = (Date)getModel().getValue(dateProp);
        if (offSet != 0) {
            date = TradeBusinessHelper.callDelayAdjustSettleDate(
                    (DynamicObjectCollection)getModel().getValue("workcalendar"),
                    date,
                    offSet,
                    EmptyUtil.isNoEmpty(getModel().getValue("dateadjustmethod")) ?
                            AdjustMethodEnum.valueOf((String) getModel().getValue("dateadjustmethod")) :
                            AdjustMethodEnum.forward);
        }
        if (EmptyUtil.isNoEmpty(term)) {
            date = TermUtils.getDateByTerm(term, date);
        }

        ((DateEdit) getControl(targetDateProp)).setMinDate(date);
    }

    /**
     * 根据起息日中某一日期字段，向后偏移几个交割日
     *
     * @param dateProp 依赖日期字段key
     * @param offSet 向后偏移几个交割日
     * @param targetDateProp 目标日期字段key
     */
    private void setDateByOffSet(String dateProp, int offSet, String targetDateProp) {
        // A non-empty dateadjustmethod is converted with AdjustMethodEnum.valueOf, so the stored
        // string must match a constant name exactly, otherwise valueOf throws. An empty method
        // falls back to forward.
        Date newDate = TradeBusinessHelper.callDelayAdjustSettleDate(
                (DynamicObjectCollection) getModel().getValue("workcalendar"),
                (Date) getModel().getValue(dateProp),
                offSet,
                EmptyUtil.isNoEmpty(getModel().getValue("dateadjustmethod")) ?
                        AdjustMethodEnum.valueOf((String) getModel().getValue("dateadjustmethod")) :
                        AdjustMethodEnum.forward);
        // Only the target field is written. Its adjusted counterpart is the caller's job, through
        // setAdjDate.
        TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), targetDateProp, newDate);
    }

    /**
     * 根据起息日中某一日期字段，向后偏移几个交割日
     *
     * @param dateProp 依赖日期字段key
     * @param offSet 向后偏移几个交割日
     * @return 偏移后日期
     */
    private Date getDateByOffSet(String dateProp, int offSet) {
        // This returns the shifted date without writing it, so callers can use the spot date as an
        // anchor for terms and differences.
        return TradeBusinessHelper.callDelayAdjustSettleDate(
                (DynamicObjectCollection) getModel().getValue("workcalendar"),
                (Date) getModel().getValue(dateProp),
                offSet,
                EmptyUtil.isNoEmpty(getModel().getValue("dateadjustmethod")) ?
                        AdjustMethodEnum.valueOf((String) getModel().getValue("dateadjustmethod")) :
                        AdjustMethodEnum.forward);
    }

    /**
     * 根据起息日中某一日期，向后偏移几个交割日
     *
     * @param date 依赖的起息日
     * @param offSet 向后偏移几个交割日
     * @return 偏移后日期
     */
    private Date getDateByOffSet(Date date, int offSet) {
        // This is the same shift as the overload above, but for a date the caller already holds,
        // such as calcOffSet's date1.
        return TradeBusinessHelper.callDelayAdjustSettleDate(
                (DynamicObjectCollection) getModel().getValue("workcalendar"),
                date,
                offSet,
                EmptyUtil.isNoEmpty(getModel().getValue("dateadjustmethod")) ?
                        AdjustMethodEnum.valueOf((String) getModel().getValue("dateadjustmethod")) :
                        AdjustMethodEnum.forward);
    }

    /**
     * 根据起息日中某一日期字段，向后偏移几个交割日
     *
     * @param dateProp 依赖日期字段key
     * @param offSet 向后偏移几个交割日
     * @param term 该日期的期限
     * @param targetDateProp 目标日期字段key
     */
    private void setDateByOffSetAndTerm(String dateProp, int offSet,
                                        String term, String targetDateProp) {
        // 根据交割延期偏移日先生成一个日期
        Date offSetDate = TradeBusinessHelper.callDelayAdjustSettleDate(
                (DynamicObjectCollection) getModel().getValue("workcalendar"),
                (Date) getModel().getValue(dateProp),
                offSet,
                EmptyUtil.isNoEmpty(getModel().getValue("dateadjustmethod")) ?
                        AdjustMethodEnum.valueOf((String) getModel().getValue("dateadjustmethod")) :
                        AdjustMethodEnum.forward);
        // The term is applied after the business-day shift. For example, offset 2 with term "2d"
        // gives the spot date plus the two days TermUtils derives from the term.
        Date termDate = TermUtils.getDateByTerm(term, offSetDate);

        TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), targetDateProp, termDate);
    }

    /**
     * 根据是否隔夜，动态调控交易类型下拉中可选项
     */
    private void initSwapType() {

        // Unboxing the value means isovernight must be non-null here.
        boolean isOverNight = (Boolean)getModel().getValue("isovernight");
        ComboEdit comboEdit = (ComboEdit) getControl("swaptype");
        // The list always holds exactly two items, which is why the capacity is 2.
        List<ComboItem> data = new ArrayList<>(2);

        // Overnight offers SpotToSpot and SpotToFwd; otherwise SpotToFwd and FwdToFwd. Only the
        // choices change, and the stored swaptype value is not touched here.
        if (isOverNight) {
            data.add(new ComboItem(new LocaleString(ResManager.loadKDString("即期-即期",
                    "ForexSwapsEdit_1", "tmc-tm-formplugin")),
                    "SpotToSpot"));

            data.add(new ComboItem(new LocaleString(ResManager.loadKDString("即期-远期",
                    "ForexSwapsEdit_2", "tmc-tm-formplugin")),
                    "SpotToFwd"));

            comboEdit.setComboItems(data);
        } else {
            data.add(new ComboItem(new LocaleString(ResManager.loadKDString("即期-远期",
                    "ForexSwapsEdit_2", "tmc-tm-formplugin")),
                    "SpotToFwd"));

            data.add(new ComboItem(new LocaleString(ResManager.loadKDString("远期-远期",
                    "ForexSwapsEdit_3", "tmc-tm-formplugin")),
                    "FwdToFwd"));

            comboEdit.setComboItems(data);
        }

    }

    /**
     * 设置调整后交割日
     *
     * @param dateProp 原交割日字段key
     * @param adjDateProp 调整后交割日字段key
     */
    private void setAdjDate(String dateProp, String adjDateProp) {

        // 待调整日
        Date settleDate = (Date)getModel().getValue(dateProp);
        // 交易日历
        DynamicObjectCollection wc = (DynamicObjectCollection)getModel().getValue("workcalendar");
        // 日期调整方式
        String adjMtd = (String)getModel().getValue("dateadjustmethod");

        // If the raw date or the adjust method is empty, the method returns and the adjusted field
        // keeps its previous value.
        if (EmptyUtil.isAnyoneEmpty(settleDate, adjMtd)) {
            return;
        }

        AdjustMethodEnum adjMtdEnum = AdjustMethodEnum.valueOf(adjMtd);
        Date adjDate = TradeBusinessHelper.callAdjustSettleDate(wc, settleDate, adjMtdEnum);

        // Unlike the derived fields set through TmcViewInputHelper, the adjusted date is written
        // with the model's own setValue.
        getModel().setValue(adjDateProp, adjDate);
    }

    /**
     * Posted values are checked in two stages. First, term and date keys need a valid value and a
     * chosen swap type. Then type-specific rules apply, and they run for any key.
     */
    @Override
    protected void verifyInput(String key, Object value, BeforeFieldPostBackEvent e) {

        // Base class checks run first, and the event may already be cancelled by the time the
        // checks below run.
        super.verifyInput(key, value, e);

        // This is read once, before the switch, so every check compares against the current swap
        // type.
        Object swapType = getModel().getValue("swaptype");

        switch (key) {
            case "term_far":
            case "term":

                // 期限的输入校验
                if (!TermUtils.isRightFormat(getModel(), getView(), value.toString())) {
                    // Cancelling keeps the bad term out of the model. updateView redraws the field
                    // so the rejected text is no longer shown.
                    e.setCancel(true);
                    getView().updateView(key);
                    return;
                }

                // 交易类型非空校验
                if (EmptyUtil.isEmpty(swapType)) {

                    // This check comes after the format check, so a malformed term is rejected
                    // before the user is asked for a swap type.
                    getView().showTipNotification(ResManager.loadKDString("请先录入%s。",
                                    "SettleAdjustFarPlugin_7",
                                    "tmc-tm-formplugin",
                                    getModel().getProperty("swaptype").getDisplayName().getLocaleValue()),
                            2000);
                    getView().updateView(key);
                    e.setCancel(true);
                    return;
                }

                break;
            case "bizdate":
            case "settledate":
            case "settledate_far":

                // 空非空校验
                if (EmptyUtil.isEmpty(value)) {

                    // Clearing bizdate or either settlement date is refused, because every date
                    // calculation above needs them.
                    getView().showTipNotification(ResManager.loadKDString("%s不能为空。",
                                    "SettleAdjustFarPlugin_3",
                                    "tmc-tm-formplugin",
                                    getModel().getProperty(key).getDisplayName().getLocaleValue()),
                            2000);
                    getView().updateView(key);
                    e.setCancel(true);
                    return;
                }

                // 交易类型非空校验
                if (EmptyUtil.isEmpty(swapType)) {

                    getView().showTipNotification(ResManager.loadKDString("请先录入%s。",
                                    "SettleAdjustFarPlugin_7",
                                    "tmc-tm-formplugin",
                                    getModel().getProperty("swaptype").getDisplayName().getLocaleValue()),
                            2000);
                    getView().updateView(key);
                    e.setCancel(true);
                    return;
                }

                break;
        }

        // 如果是当前交易类型是即期-即期，那么交割延期不能录入大于1的数
        if ("SpotToSpot".equals(swapType)) {

            if ("settledelay".equals(key)) {
                // The posted value arrives as a string. Empty counts as 0, and for example "2" is
                // parsed to 2 and rejected.
                int settleDelay = EmptyUtil.isEmpty(e.getValue()) ? 0 : Integer.parseInt((String) e.getValue());
                if (settleDelay > 1) {
                    getView().showTipNotification(ResManager.loadKDString("即期-即期掉期类型下，即期偏移只能录入0或1。",
                                    "SettleAdjustFarPlugin_1",
                                    "tmc-tm-formplugin"),
                            2000);
                    getView().updateView(key);
                    e.setCancel(true);
                }
            }
        } else if ("SpotToFwd".equals(swapType)) {

            // 远端期限，不可为0d
            if (!(Boolean)getModel().getValue("isovernight")) {
                // Without the overnight flag the far term cannot be "0d", since the near term is
                // already fixed at "0d".
                if ("term_far".equals(key) && "0d".equals(value)) {
                    getView().showTipNotification(ResManager.loadKDString("远端期限需大于近端期限。",
                                    "SettleAdjustFarPlugin_2",
                                    "tmc-tm-formplugin"),
                            2000);
                    getView().updateView(key);
                    e.setCancel(true);
                }
            }

        } else if ("FwdToFwd".equals(swapType)) {

            if ("settledate".equals(key)) {

                // 如果修改了近端交割日，需校验与远端交割日的大小关系
                Date settleDay = TcDateUtils.stringToDate((String)e.getValue(), "yyyy-MM-dd");
                Date settleDayFar = (Date)getModel().getValue("settledate_far");
                if (settleDayFar != null &&
                        settleDay.compareTo(TcDateUtils.truncateDate(settleDayFar)) >= 0) {
                    getView().showTipNotification(ResManager.loadKDString("近端交割日必须小于远端交割日。",
                                    "SettleAdjustFarPlugin_4",
                                    "tmc-tm-formplugin"),
                            2000);
                    getView().updateView(key);
                    e.setCancel(true);
                }
            }

            if ("settledate_far".equals(key)) {

                // 如果修改了远端交割日，需校验与近端交割日的大小关系
                Date settleDayFar = TcDateUtils.stringToDate((String)e.getValue(), "yyyy-MM-dd");
                Date settleDay = (Date)getModel().getValue("settledate");
                if (settleDay != null &&
                        settleDayFar.compareTo(TcDateUtils.truncateDate(settleDay)) <= 0) {
                    getView().showTipNotification(ResManager.loadKDString("远端交割日必须大于近端交割日。",
                                    "SettleAdjustFarPlugin_5",
                                    "tmc-tm-formplugin"),
                            2000);
                    getView().updateView(key);
                    e.setCancel(true);
                }
            }

            if ("term".equals(key)) {

                // Both terms are applied to the same MAX_DATE anchor, so their resulting dates can
                // be compared directly. For example, "3d" against a far term of "2d" gives a later
                // date and is rejected.
                if (TermUtils.getDateByTerm((String)e.getValue(), MAX_DATE).compareTo(
                        TermUtils.getDateByTerm((String)getModel().getValue("term_far"), MAX_DATE)) >= 0) {
                    getView().showTipNotification(ResManager.loadKDString("近端期限需小于远端期限。",
                                    "SettleAdjustFarPlugin_6",
                                    "tmc-tm-formplugin"),
                            2000);
                    getView().updateView(key);
                    e.setCancel(true);
                }

                // This check runs separately from the one above, so one posted value can trigger
                // both tips.
                if ("0d".equals(e.getValue())) {
                    getView().showTipNotification(ResManager.loadKDString("远期-远期掉期类型下，近端为远期交易，近端期限需大于等于1d。",
                                    "SettleAdjustFarPlugin_8",
                                    "tmc-tm-formplugin"),
                            2000);

                    getView().updateView(key);
                    e.setCancel(true);
                }
            }

            if ("term_far".equals(key)) {

                // This compares the same way as the near-term check, with the order reversed: the
                // new far term must give a strictly later date than the stored near term.
                if (TermUtils.getDateByTerm((String)e.getValue(), MAX_DATE).compareTo(
                        TermUtils.getDateByTerm((String)getModel().getValue("term"), MAX_DATE)) <= 0) {
                    getView().showTipNotification(ResManager.loadKDString("远端期限需大于近端期限。",
                                    "SettleAdjustFarPlugin_2",
                                    "tmc-tm-formplugin"),
                            2000);
                    getView().updateView(key);
                    e.setCancel(true);
                }
            }
        }
    }
}
