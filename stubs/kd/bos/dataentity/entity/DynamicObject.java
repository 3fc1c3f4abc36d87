/* Stand-in for the host form platform (not the real platform): in-memory, only what the plug-ins call. */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.DataEntityType;

/** A data row: field values by key, with the entity type of a form's bill (null for plain rows). */
public class DynamicObject {

    private final DataEntityType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DataEntityType type) {
        this.type = type;
    }

    public DataEntityType getDataEntityType() {
        return type;
    }

    public Object get(String key) {
        return values.get(key);
    }

    public void set(String key, Object value) {
        values.put(key, value);
    }

    public String getString(String key) {
        Object v = values.get(key);
        return v == null ? null : v.toString();
    }

    public Date getDate(String key) {
        return (Date) values.get(key);
    }

    public long getLong(String key) {
        Object v = values.get(key);
        return v == null ? 0L : ((Number) v).longValue();
    }

    public BigDecimal getBigDecimal(String key) {
        Object v = values.get(key);
        return v == null || v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString());
    }

    public DynamicObject getDynamicObject(String key) {
        return (DynamicObject) values.get(key);
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public Map<String, Object> getValues() {
        return values;
    }

    @Override
    public String toString() {
        Object number = values.get("number");
        return number != null ? number.toString() : String.valueOf(getPkValue());
    }
}
