// Stand-in for the platform's per-entity data service, reading and writing the stand-in store.
// The selected property lists are ignored: every read gives whole rows, references resolved.
package kd.hr.hbp.business.servicehelper;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {

    private String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public static HRBaseServiceHelper create(String entityName) {
        return new HRBaseServiceHelper(entityName);
    }

    public String getEntityName() {
        return entityName;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(new DynamicObjectType(entityName));
    }

    public DynamicObject loadSingle(Object pk) {
        return MemoryStore.load(entityName, pk);
    }

    public DynamicObject queryOne(Object pk) {
        return loadSingle(pk);
    }

    public DynamicObject queryOne(String selectProperties, Object pk) {
        return loadSingle(pk);
    }

    public DynamicObject queryOne(String selectProperties, QFilter[] filters) {
        DynamicObject[] rows = query(selectProperties, filters, null, 1);
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject[] query(QFilter[] filters) {
        return query(null, filters, null, -1);
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        return query(selectProperties, filters, null, -1);
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters, String orderBy) {
        return query(selectProperties, filters, orderBy, -1);
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> rows = MemoryStore.select(entityName, row -> QFilter.testAll(filters, row));
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            rows.sort(order(orderBy));
        }
        return rows.stream().limit(top < 0 ? Long.MAX_VALUE : top).toArray(DynamicObject[]::new);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return query(filters);
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        return Arrays.stream(pks).map(this::loadSingle).filter(row -> row != null).toArray(DynamicObject[]::new);
    }

    public DynamicObject[] queryOriginalArray(String selectProperties, QFilter[] filters) {
        return query(selectProperties, filters);
    }

    public DynamicObject[] queryOriginalArray(String selectProperties, QFilter[] filters, String orderBy) {
        return query(selectProperties, filters, orderBy);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectProperties, QFilter[] filters) {
        return queryOriginalCollection(selectProperties, filters, null);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectProperties, QFilter[] filters, String orderBy) {
        DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType(entityName), null);
        rows.addAll(Arrays.asList(query(selectProperties, filters, orderBy)));
        return rows;
    }

    public int count(QFilter[] filters) {
        return query(filters).length;
    }

    public boolean isExists(QFilter[] filters) {
        return count(filters) > 0;
    }

    public Object saveOne(DynamicObject row) {
        return MemoryStore.save(entityName, row);
    }

    public Object[] save(DynamicObject[] rows) {
        Arrays.stream(rows).forEach(this::saveOne);
        return rows;
    }

    public void updateOne(DynamicObject row) {
        saveOne(row);
    }

    public void update(DynamicObject[] rows) {
        save(rows);
    }

    public void deleteOne(Object pk) {
        MemoryStore.delete(entityName, pk);
    }

    public void delete(Object[] pks) {
        Arrays.stream(pks).forEach(this::deleteOne);
    }

    public void deleteByFilter(QFilter[] filters) {
        Arrays.stream(query(filters)).forEach(row -> deleteOne(row.getPkValue()));
    }

    private static Comparator<DynamicObject> order(String orderBy) {
        Comparator<DynamicObject> comparator = (left, right) -> 0;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            Comparator<DynamicObject> next = (left, right) -> QFilter.compare(left.get(words[0]), right.get(words[0]));
            comparator = comparator.thenComparing(words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? next.reversed() : next);
        }
        return comparator;
    }
}
