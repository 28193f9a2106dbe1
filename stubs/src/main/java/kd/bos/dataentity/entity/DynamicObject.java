// Stand-in for the platform's data entity: a schemaless property map (see README, "Stand-ins").
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.orm.MemoryStore;

public class DynamicObject {

    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject() {
        this(new DynamicObjectType(null));
    }

    public DynamicObject(DynamicObjectType type) {
        this.type = type == null ? new DynamicObjectType(null) : type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public Map<String, Object> getValues() {
        return values;
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name);
    }

    /**
     * Any name is accepted and stored, so a misspelt field goes unnoticed here; the platform's
     * DynamicObject checks the name against its entity type and throws on an unknown property.
     */
    public void set(String name, Object value) {
        values.put(name, value);
    }

    /**
     * A name the object lacks gives null here instead of an error. A dotted path or a name ending
     * in _id is followed through the referenced object. On first read, a stored reference or a
     * bare id is swapped for the loaded row, and that row is kept.
     */
    public Object get(String name) {
        if (!values.containsKey(name) && name.contains(".")) {
            int dot = name.indexOf('.');
            Object head = get(name.substring(0, dot));
            return head instanceof DynamicObject ? ((DynamicObject) head).get(name.substring(dot + 1)) : null;
        }
        if (!values.containsKey(name) && name.endsWith("_id")) {
            DynamicObject reference = getDynamicObject(name.substring(0, name.length() - 3));
            return reference == null ? null : reference.getPkValue();
        }
        Object value = values.get(name);
        Object resolved = MemoryStore.resolve(type.getName(), name, value);
        if (resolved != value) {
            values.put(name, resolved);
        }
        return resolved;
    }

    public String getString(String name) {
        Object value = get(name);
        if (value == null) {
            return null;
        }
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
        }
        if (value instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) value).getPkValue());
        }
        return value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        return value == null || value.toString().trim().isEmpty() ? 0L : Long.parseLong(value.toString().trim());
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        return value == null ? BigDecimal.ZERO : new BigDecimal(value.toString());
    }

    public Date getDate(String name) {
        Object value = get(name);
        if (value == null || value instanceof Date) {
            return (Date) value;
        }
        String text = value.toString();
        try {
            return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(name + ": " + text, e);
        }
    }

    public DynamicObject getDynamicObject(String name) {
        Object value = get(name);
        if (value == null || value instanceof DynamicObject) {
            return (DynamicObject) value;
        }
        DynamicObject idOnly = new DynamicObject();
        idOnly.set("id", value);
        return idOnly;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = get(name);
        if (value == null) {
            value = new DynamicObjectCollection(new DynamicObjectType(type.getName() + "." + name), this);
            values.put(name, value);
        }
        return (DynamicObjectCollection) value;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DynamicObject) || getPkValue() == null) {
            return false;
        }
        DynamicObject that = (DynamicObject) other;
        return Objects.equals(type.getName(), that.type.getName()) && Objects.equals(getPkValue(), that.getPkValue());
    }

    @Override
    public int hashCode() {
        return getPkValue() == null ? System.identityHashCode(this) : Objects.hash(type.getName(), getPkValue());
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
