/* Stand-in for the host form platform (not the real platform): in-memory, only what the plug-ins call. */
package kd.bos.entity.datamodel;

import java.math.BigDecimal;
import java.util.Objects;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.DataEntityType;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;

/**
 * The form's data: the bill's values. setValue fires the change listener only when the value
 * really changes, and never between beginInit and endInit.
 */
public class DataModel {

    private final DynamicObject dataEntity;
    private Consumer<PropertyChangedArgs> listener;
    private int initLevel;
    private boolean dataChanged;

    public DataModel(DataEntityType type) {
        this.dataEntity = new DynamicObject(type);
        type.getProperties().values().forEach(p -> dataEntity.set(p.getName(), ((DataEntityType.Field) p).convert(null)));
    }

    public void setListener(Consumer<PropertyChangedArgs> listener) {
        this.listener = listener;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public IDataEntityProperty getProperty(String key) {
        return dataEntity.getDataEntityType().getProperties().get(key);
    }

    public Object getValue(String key) {
        return dataEntity.get(key);
    }

    public DynamicObjectCollection getEntryEntity(String key) {
        return (DynamicObjectCollection) dataEntity.get(key);
    }

    public void setValue(String key, Object value) {
        DataEntityType.Field field = dataEntity.getDataEntityType().getField(key);
        if (field == null) {
            throw new IllegalArgumentException("no field " + key);
        }
        Object newValue = field.convert(value);
        Object oldValue = dataEntity.get(key);
        boolean same = oldValue instanceof BigDecimal && newValue instanceof BigDecimal
                ? ((BigDecimal) oldValue).compareTo((BigDecimal) newValue) == 0 : Objects.equals(oldValue, newValue);
        if (same) {
            return;
        }
        dataEntity.set(key, newValue);
        if (initLevel == 0) {
            dataChanged = true;
            if (listener != null) {
                listener.accept(new PropertyChangedArgs(field, oldValue, newValue));
            }
        }
    }

    public void beginInit() {
        initLevel++;
    }

    public void endInit() {
        initLevel--;
    }

    public boolean getDataChanged() {
        return dataChanged;
    }

    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
    }
}
