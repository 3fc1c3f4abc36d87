/*
 * isEmpty applies one emptiness rule, checked by type in a fixed order. isNoEmpty negates it, and
 * isAnyoneEmpty reports whether any argument meets it.
 */
package kd.tmc.fbp.common.util;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Map;

/**
 * 判空工具：null、空白字符串、空集合、空数组以及数值 0 均视为空。
 */
public class EmptyUtil {

    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof CharSequence) {
            // Trimming makes a whitespace-only string empty.
            return obj.toString().trim().isEmpty();
        }
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return ((Map<?, ?>) obj).isEmpty();
        }
        if (obj instanceof Object[]) {
            return ((Object[]) obj).length == 0;
        }
        if (obj instanceof BigDecimal) {
            // signum ignores scale, so 0.00 is empty.
            return ((BigDecimal) obj).signum() == 0;
        }
        if (obj instanceof Number) {
            // Other numbers are compared as doubles, so 0 and -0.0 are empty but NaN is not.
            return ((Number) obj).doubleValue() == 0;
        }
        // Any other object, such as a DynamicObject, counts as not empty, even with no fields set.
        return false;
    }

    public static boolean isNoEmpty(Object obj) {
        return !isEmpty(obj);
    }

    /**
     * Stops at the first empty argument. An empty argument list returns false.
     */
    public static boolean isAnyoneEmpty(Object... objs) {
        for (Object obj : objs) {
            if (isEmpty(obj)) {
                return true;
            }
        }
        return false;
    }
}
