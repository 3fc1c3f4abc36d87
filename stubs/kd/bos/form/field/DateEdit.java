/* Stand-in for the host form platform (not the real platform): in-memory, only what the plug-ins call. */
package kd.bos.form.field;

import java.util.Date;

import kd.bos.form.control.Control;

public class DateEdit extends Control {

    private Date minDate;
    private Date maxDate;

    public DateEdit(String key) {
        super(key);
    }

    public Date getMinDate() {
        return minDate;
    }

    public void setMinDate(Date minDate) {
        this.minDate = minDate;
    }

    public Date getMaxDate() {
        return maxDate;
    }

    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
    }
}
