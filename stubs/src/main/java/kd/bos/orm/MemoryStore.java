// Stand-in internals: the one in-memory store behind every data service stand-in (see README).
// Rows are kept per entity name and keyed by id; what is read out is always a copy.
package kd.bos.orm;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.DynamicObjectType;

public final class MemoryStore {

    /** A stored reference to the row {@code id} of {@code entity} (entity may be unknown). */
    public static final class Ref {
        final String entity;
        final Object id;

        Ref(String entity, Object id) {
            this.entity = entity;
            this.id = id;
        }
    }

    private static final AtomicLong NEXT_ID = new AtomicLong(1_000_000_000_000L);
    private static final Properties REFS = new Properties();
    private static Map<String, Map<Object, DynamicObject>> tables = new HashMap<>();

    static {
        try (InputStream in = MemoryStore.class.getClassLoader().getResourceAsStream("entity-refs.properties")) {
            if (in != null) {
                REFS.load(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private MemoryStore() {
    }

    /**
     * Ids count up from a fixed start within this process only, unlike the platform's id service,
     * which hands out distributed ids.
     */
    public static long genId() {
        return NEXT_ID.incrementAndGet();
    }

    /** Resolves a stored reference, or a bare id whose field the reference metadata names. */
    public static Object resolve(String entity, String field, Object value) {
        String target = REFS.getProperty(entity + "." + field);
        if (value instanceof Ref) {
            Ref ref = (Ref) value;
            return loadOrIdOnly(ref.entity != null ? ref.entity : target, ref.id);
        }
        if (target != null && (value instanceof Number || value instanceof String && !((String) value).isEmpty())) {
            return loadOrIdOnly(target, value instanceof String ? Long.valueOf((String) value) : ((Number) value).longValue());
        }
        return value;
    }

    private static DynamicObject loadOrIdOnly(String entity, Object id) {
        DynamicObject row = entity == null ? null : load(entity, id);
        if (row == null) {
            row = new DynamicObject(new DynamicObjectType(entity));
            row.set("id", id);
        }
        return row;
    }

    public static synchronized DynamicObject load(String entity, Object id) {
        DynamicObject stored = table(entity).get(key(id));
        return stored == null ? null : copy(stored);
    }

    public static synchronized List<DynamicObject> select(String entity, Predicate<DynamicObject> test) {
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject stored : new ArrayList<>(table(entity).values())) {
            DynamicObject row = copy(stored);
            if (test.test(row)) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** Saves the row (an id is given where missing) and returns the object it was handed. */
    public static synchronized DynamicObject save(String entity, DynamicObject row) {
        if (row.getPkValue() == null || Long.valueOf(0L).equals(row.getPkValue())) {
            row.set("id", genId());
        }
        DynamicObject stored = new DynamicObject(new DynamicObjectType(entity));
        row.getValues().forEach((name, value) -> stored.set(name, toStored(value, false)));
        table(entity).put(key(row.getPkValue()), stored);
        return row;
    }

    public static synchronized boolean delete(String entity, Object id) {
        return table(entity).remove(key(id)) != null;
    }

    public static synchronized Map<String, Map<Object, DynamicObject>> snapshot() {
        Map<String, Map<Object, DynamicObject>> copy = new HashMap<>();
        tables.forEach((entity, rows) -> copy.put(entity, new LinkedHashMap<>(rows)));
        return copy;
    }

    /**
     * Replaces every table with the snapshot, so any save made after the snapshot, from any
     * caller, is lost; a database rollback undoes only the transaction's own writes.
     */
    public static synchronized void restore(Map<String, Map<Object, DynamicObject>> snapshot) {
        tables = snapshot;
    }

    private static Map<Object, DynamicObject> table(String entity) {
        return tables.computeIfAbsent(entity, name -> new LinkedHashMap<>());
    }

    private static Object key(Object id) {
        return id instanceof Number ? (Object) ((Number) id).longValue() : id;
    }

    private static Object toStored(Object value, boolean inEntry) {
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = (DynamicObjectCollection) value;
            DynamicObjectCollection stored = new DynamicObjectCollection(rows.getDynamicObjectType(), null);
            rows.forEach(row -> stored.add((DynamicObject) toStored(row, true)));
            return stored;
        }
        if (value instanceof DynamicObject) {
            DynamicObject object = (DynamicObject) value;
            if (!inEntry && object.getPkValue() != null) {
                return new Ref(object.getDynamicObjectType().getName(), object.getPkValue());
            }
            DynamicObject embedded = new DynamicObject(object.getDynamicObjectType());
            object.getValues().forEach((name, inner) -> embedded.set(name, toStored(inner, false)));
            return embedded;
        }
        return value;
    }

    private static DynamicObject copy(DynamicObject stored) {
        DynamicObject row = new DynamicObject(stored.getDynamicObjectType());
        stored.getValues().forEach((name, value) -> row.set(name, copyValue(value)));
        return row;
    }

    private static Object copyValue(Object value) {
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = (DynamicObjectCollection) value;
            DynamicObjectCollection copy = new DynamicObjectCollection(rows.getDynamicObjectType(), null);
            rows.forEach(row -> copy.add(copy(row)));
            return copy;
        }
        return value instanceof DynamicObject ? copy((DynamicObject) value) : value;
    }
}
