/* Stand-in for the host form platform (not the real platform): in-memory, only what the plug-ins call. */
package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class PropertyChangedArgs {

    private final IDataEntityProperty property;
    private final ChangeData[] changeSet;

    public PropertyChangedArgs(IDataEntityProperty property, Object oldValue, Object newValue) {
        this.property = property;
        // The change set always holds exactly one change here, while the platform's change set can
        // hold several, one per changed entry row.
        this.changeSet = new ChangeData[] {new ChangeData(oldValue, newValue)};
    }

    public IDataEntityProperty getProperty() {
        return property;
    }

    public ChangeData[] getChangeSet() {
        return changeSet;
    }

    public static class ChangeData {

        private final Object oldValue;
        private final Object newValue;

        ChangeData(Object oldValue, Object newValue) {
            this.oldValue = oldValue;
            this.newValue = newValue;
        }

        public Object getOldValue() {
            return oldValue;
        }

        public Object getNewValue() {
            return newValue;
        }
    }
}
