/*
 * Base bill edit plugin. Before each field posts back, it passes the source control's key and the
 * posted value to verifyInput, which subclasses override per field.
 */
package kd.tmc.fbp.formplugin.edit;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeFieldPostBackEvent;

/**
 * 资金单据编辑插件基类：字段回传前，把录入值交给 verifyInput 校验
 */
public abstract class AbstractTmcBillEdit extends AbstractBillPlugIn {

    @Override
    public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
        super.beforeFieldPostBack(e);
        // The super call runs first. The event source must be a Control for the key lookup.
        verifyInput(((Control) e.getSource()).getKey(), e.getValue(), e);
    }

    /**
     * 录入值校验，子类按字段实现；不通过时取消回传
     */
    protected void verifyInput(String key, Object value, BeforeFieldPostBackEvent e) {
        // 基类没有通用校验
    }
}
