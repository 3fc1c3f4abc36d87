/* Stand-in for the host form platform (not the real platform): in-memory, only what the plug-ins call. */
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.control.Control;

/** A value typed into a field, as text, before it reaches the model. */
public class BeforeFieldPostBackEvent extends EventObject {

    private final Object value;
    private boolean cancel;

    public BeforeFieldPostBackEvent(Control source, Object value) {
        super(source);
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
