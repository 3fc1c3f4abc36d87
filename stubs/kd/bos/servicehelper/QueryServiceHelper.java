/* Stand-in for the host form platform (not the real platform): in-memory, only what the plug-ins call. */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

/** Queries over the in-memory rows of each entity (basedata, quotes, calendars, parameters, bills). */
public class QueryServiceHelper {

    private static final Map<String, List<DynamicObject>> TABLES = new HashMap<>();

    public static void save(String entity, DynamicObject row) {
        TABLES.computeIfAbsent(entity, k -> new ArrayList<>()).add(row);
    }

    /**
     * selectFields is ignored in this stub, which returns whole stored rows, whereas the
     * platform's query returns only the listed fields.
     */
    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (DynamicObject row : TABLES.getOrDefault(entity, new ArrayList<>())) {
            boolean match = true;
            for (QFilter filter : filters) {
                match &= filter.test(row);
            }
            if (match) {
                rows.add(row);
            }
        }
        return rows;
    }

    public static DynamicObject queryOne(String entity, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entity, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static DynamicObject loadSingle(String entity, Object id) {
        DynamicObject row = queryOne(entity, "id", new QFilter("id", "=", id).toArray());
        if (row == null) {
            throw new IllegalArgumentException("no " + entity + " " + id);
        }
        return row;
    }
}
