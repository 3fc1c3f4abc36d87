/* Stand-in for the host form platform (not the real platform): in-memory, only what the plug-ins call. */
package kd.bos.bill;

import java.util.EventObject;

import kd.bos.entity.datamodel.DataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormView;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;

/** Base of a bill form plug-in; the host hands it the view and calls the hooks below. */
public abstract class AbstractBillPlugIn {

    private FormView view;

    public void setView(FormView view) {
        this.view = view;
    }

    public FormView getView() {
        return view;
    }

    public DataModel getModel() {
        return view.getModel();
    }

    public <T extends Control> T getControl(String key) {
        return view.getControl(key);
    }

    public void initialize() {
    }

    public void registerListener(EventObject e) {
    }

    public void afterBindData(EventObject e) {
    }

    public void afterCopyData(EventObject e) {
    }

    public void propertyChanged(PropertyChangedArgs e) {
    }

    public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
    }

    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
    }

    public void afterDoOperation(AfterDoOperationEventArgs args) {
    }
}
