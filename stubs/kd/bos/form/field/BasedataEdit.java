/* Stand-in for the host form platform (not the real platform): in-memory, only what the plug-ins call. */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;

/** A basedata field; opening its picker (F7) lets the listeners set the list's filter. */
public class BasedataEdit extends Control {

    private final IDataEntityProperty property;
    private final List<BeforeF7SelectListener> listeners = new ArrayList<>();

    public BasedataEdit(IDataEntityProperty property) {
        super(property.getName());
        this.property = property;
    }

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        listeners.add(listener);
    }

    public ListShowParameter openPicker() {
        ListShowParameter parameter = new ListShowParameter();
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(property, parameter);
        listeners.forEach(l -> l.beforeF7Select(event));
        return parameter;
    }
}
