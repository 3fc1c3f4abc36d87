/*
 * Two form helpers over a FormView and its DataModel. setValWithoutPropChgEvt wraps setValue in
 * beginInit and endInit and then refreshes the field's control. checkMustInput collects the
 * display names of the listed fields that EmptyUtil deems empty and reports them all in one
 * localized message, which it either throws or shows as a tip.
 */
package kd.tmc.fbp.common.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormView;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 界面录入辅助
 */
public class TmcViewInputHelper {

    /**
     * 赋值但不触发字段值变化事件
     */
    public static void setValWithoutPropChgEvt(FormView view, DataModel model, String key, Object value) {
        model.beginInit();
        try {
            model.setValue(key, value);
        } finally {
            // endInit sits in finally, so a setValue that throws still takes the model out of init
            // mode.
            model.endInit();
        }
        view.updateView(key);
    }

    /**
     * 必录校验：有字段为空时，提示（throwException 为 true 时抛出异常）空字段的名称并返回 false
     */
    public static boolean checkMustInput(FormView view, DataModel model, boolean throwException, String... keys) {
        List<String> names = new ArrayList<>();
        for (String key : keys) {
            // Emptiness follows EmptyUtil, so a numeric 0 or a blank string counts as missing,
            // just like null.
            if (EmptyUtil.isEmpty(model.getValue(key))) {
                // Each key must be a property of the model, because its display name is read from
                // that property.
                names.add(model.getProperty(key).getDisplayName().getLocaleValue());
            }
        }
        if (names.isEmpty()) {
            return true;
        }
        // Names are joined with a closing quote, a separator and an opening quote, so fields A and
        // B appear as “A”、“B” inside the template.
        String message = ResManager.loadKDString("请录入“%s”。", "TmcViewInputHelper_0", "tmc-fbp-common",
                String.join("”、“", names));
        if (throwException) {
            throw new KDBizException(message);
        }
        view.showTipNotification(message);
        return false;
    }
}
