// Stand-in for the platform's query filter, evaluated against the rows of the stand-in store.
// and/or chain on the receiver and return it; the chain is evaluated left to right.
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter implements Predicate<DynamicObject> {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> chain = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        chain.add(new Object[]{true, filter});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        chain.add(new Object[]{false, filter});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    @Override
    public boolean test(DynamicObject row) {
        boolean result = matches(row.get(property));
        for (Object[] link : chain) {
            boolean next = ((QFilter) link[1]).test(row);
            result = (Boolean) link[0] ? result && next : result || next;
        }
        return result;
    }

    /** Whether a row passes every filter of the array (null entries and a null array pass). */
    public static boolean testAll(QFilter[] filters, DynamicObject row) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.test(row)) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean matches(Object actual) {
        switch (cp) {
            case "=":
                return same(actual, value);
            case "!=":
            case "<>":
                return !same(actual, value);
            case "in":
                return values(value).stream().anyMatch(one -> same(actual, one));
            case "not in":
                return values(value).stream().noneMatch(one -> same(actual, one));
            case "like":
                return actual != null && Pattern.compile(Pattern.quote(String.valueOf(value))
                        .replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q"), Pattern.DOTALL)
                        .matcher(String.valueOf(actual)).matches();
            default:
                if (actual == null || value == null) {
                    return false;
                }
                int order = compare(actual, value);
                return ">".equals(cp) ? order > 0 : ">=".equals(cp) ? order >= 0 : "<".equals(cp) ? order < 0 : order <= 0;
        }
    }

    private static List<Object> values(Object value) {
        List<Object> list = new ArrayList<>();
        if (value instanceof Collection) {
            list.addAll((Collection<?>) value);
        } else if (value != null && value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(Array.get(value, i));
            }
        } else {
            list = Collections.singletonList(value);
        }
        return list;
    }

    static boolean same(Object left, Object right) {
        left = plain(left);
        right = plain(right);
        if (left == null || right == null) {
            return left == right;
        }
        if (left instanceof Boolean || right instanceof Boolean) {
            return bool(left) == bool(right);
        }
        BigDecimal leftNumber = number(left);
        BigDecimal rightNumber = number(right);
        if (leftNumber != null && rightNumber != null) {
            return leftNumber.compareTo(rightNumber) == 0;
        }
        return left.toString().equals(right.toString());
    }

    /** Loose ordering: numbers by value, dates by time, anything else by its text. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static int compare(Object left, Object right) {
        left = plain(left);
        right = plain(right);
        if (left == null || right == null) {
            return left == right ? 0 : left == null ? -1 : 1;
        }
        BigDecimal leftNumber = number(left);
        BigDecimal rightNumber = number(right);
        if (leftNumber != null && rightNumber != null) {
            return leftNumber.compareTo(rightNumber);
        }
        if (left instanceof Comparable && left.getClass() == right.getClass()) {
            return ((Comparable) left).compareTo(right);
        }
        return left.toString().compareTo(right.toString());
    }

    private static Object plain(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        return value instanceof Date ? ((Date) value).getTime() : value;
    }

    private static boolean bool(Object value) {
        return value instanceof Boolean ? (Boolean) value : "1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString());
    }

    private static BigDecimal number(Object value) {
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        try {
            return value instanceof String ? new BigDecimal((String) value) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
