/* Stand-in for the host form platform (not the real platform): in-memory, only what the plug-ins call. */
package kd.bos.form;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.datamodel.DataModel;
import kd.bos.form.control.Control;

/** The open form: its model, controls, hidden and disabled keys, notifications and page cache. */
public class FormView {

    private final FormShowParameter formShowParameter;
    private final String entityId;
    private final DataModel model;
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final Set<String> hidden = new HashSet<>();
    private final Set<String> disabled = new HashSet<>();
    private final List<String> notifications = new ArrayList<>();
    private final PageCache pageCache = new PageCache();

    public FormView(FormShowParameter formShowParameter, String entityId, DataModel model) {
        this.formShowParameter = formShowParameter;
        this.entityId = entityId;
        this.model = model;
    }

    public DataModel getModel() {
        return model;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public String getEntityId() {
        return entityId;
    }

    public Map<String, Control> getControls() {
        return controls;
    }

    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            if (visible) {
                hidden.remove(key);
            } else {
                hidden.add(key);
            }
        }
    }

    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            if (enable) {
                disabled.remove(key);
            } else {
                disabled.add(key);
            }
        }
    }

    public boolean isVisible(String key) {
        return !hidden.contains(key);
    }

    public boolean isEnable(String key) {
        return !disabled.contains(key);
    }

    public void showTipNotification(String message) {
        notifications.add("tip: " + message);
    }

    /**
     * This stub ignores the display time and records the tip like the one-argument form; the
     * platform shows the tip for the given milliseconds.
     */
    public void showTipNotification(String message, int milliseconds) {
        showTipNotification(message);
    }

    public void showErrorNotification(String message) {
        notifications.add("error: " + message);
    }

    /** The notifications shown since the last call, which clears them. */
    public List<String> takeNotifications() {
        List<String> shown = new ArrayList<>(notifications);
        notifications.clear();
        return shown;
    }

    public void updateView(String key) {
        // 界面由宿主按模型重绘，这里无需缓存
    }

    public PageCache getPageCache() {
        return pageCache;
    }
}
