/* Stand-in for the host form platform (not the real platform): in-memory, only what the plug-ins call. */
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

/** property = value conditions, joined by or(). */
public class QFilter {

    private final List<Object[]> conditions = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        or(property, cp, value);
    }

    public QFilter or(String property, String cp, Object value) {
        if (!"=".equals(cp)) {
            throw new IllegalArgumentException("only = is supported: " + cp);
        }
        conditions.add(new Object[] {property, value});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /** Whether the row meets one of the conditions; numbers compare by value, rows by their id. */
    public boolean test(DynamicObject row) {
        return conditions.stream().anyMatch(c -> same(row.get((String) c[0]), c[1]));
    }

    private static boolean same(Object a, Object b) {
        a = a instanceof DynamicObject ? ((DynamicObject) a).getPkValue() : a;
        b = b instanceof DynamicObject ? ((DynamicObject) b).getPkValue() : b;
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).longValue() == ((Number) b).longValue();
        }
        return Objects.equals(a, b) || a != null && b != null && a.toString().equals(b.toString());
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        for (Object[] c : conditions) {
            text.append(text.length() == 0 ? "" : " OR ").append(c[0]).append(" = ").append(c[1]);
        }
        return text.toString();
    }
}
