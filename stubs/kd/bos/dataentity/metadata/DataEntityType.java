/* Stand-in for the host form platform (not the real platform): in-memory, only what the plug-ins call. */
package kd.bos.dataentity.metadata;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.servicehelper.QueryServiceHelper;

/** An entity's fields, read from the form metadata. */
public class DataEntityType {

    private final String name;
    private final Map<String, IDataEntityProperty> properties = new LinkedHashMap<>();

    public DataEntityType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Map<String, IDataEntityProperty> getProperties() {
        return properties;
    }

    public Field getField(String key) {
        return (Field) properties.get(key);
    }

    /** A field: its key, type (text, decimal, integer, long, date, boolean, combo, basedata, mulbasedata, entry) and name. */
    public static class Field implements IDataEntityProperty {

        private final String name;
        private final String type;
        private final String ref;
        private final LocaleString displayName;

        public Field(String name, String typeSpec, String displayName) {
            this.name = name;
            String[] parts = typeSpec.split(":", 2);
            this.type = parts[0];
            this.ref = parts.length > 1 ? parts[1] : null;
            this.displayName = new LocaleString(displayName);
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public LocaleString getDisplayName() {
            return displayName;
        }

        public String getType() {
            return type;
        }

        /** The referred entity of a basedata field, or the items of a combo field. */
        public String getRef() {
            return ref;
        }

        /** Turns a typed text or a stored value into this field's value type; empty gives the type's empty value. */
        public Object convert(Object v) {
            if (v instanceof String && ((String) v).trim().isEmpty()) {
                v = null;
            }
            switch (type) {
                case "decimal":
                    return v == null ? BigDecimal.ZERO : new BigDecimal(v.toString().trim());
                case "integer":
                    return v == null ? 0 : Integer.valueOf(v.toString().trim());
                case "long":
                    return v == null ? 0L : Long.valueOf(v.toString().trim());
                case "boolean":
                    return v != null && Boolean.parseBoolean(v.toString().trim());
                case "date":
                    return v == null || v instanceof Date ? v : parseDate(v.toString().trim());
                case "basedata":
                    return v == null || v instanceof DynamicObject ? v : QueryServiceHelper.loadSingle(ref, Long.valueOf(v.toString().trim()));
                case "mulbasedata":
                case "entry":
                    if (v instanceof DynamicObjectCollection) {
                        return v;
                    }
                    DynamicObjectCollection rows = new DynamicObjectCollection();
                    if (v instanceof DynamicObject) {
                        rows.add((DynamicObject) v);
                    } else if (v != null) {
                        Arrays.stream(v.toString().split(",")).forEach(id -> rows.add(QueryServiceHelper.loadSingle(ref, Long.valueOf(id.trim()))));
                    }
                    return rows;
                default:
                    return v == null ? null : v.toString();
            }
        }
    }

    public static Date parseDate(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + text);
        }
    }
}
