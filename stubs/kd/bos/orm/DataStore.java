/*
 * The host platform stand-in's database: an in-memory store of data objects by entity name and
 * primary key, which the host (the example) fills and the query and load helpers read.
 */
package kd.bos.orm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class DataStore {

    private static final Map<String, Map<String, DynamicObject>> TABLES = new LinkedHashMap<>();

    public static void save(DynamicObject object) {
        TABLES.computeIfAbsent(object.getDataEntityType().getName(), k -> new LinkedHashMap<>())
                .put(String.valueOf(object.getPkValue()), object);
    }

    public static DynamicObject get(String entityName, Object pk) {
        return TABLES.getOrDefault(entityName, new LinkedHashMap<>()).get(String.valueOf(pk));
    }

    public static List<DynamicObject> all(String entityName) {
        return new ArrayList<>(TABLES.getOrDefault(entityName, new LinkedHashMap<>()).values());
    }

    public static void delete(String entityName, Object pk) {
        TABLES.getOrDefault(entityName, new LinkedHashMap<>()).remove(String.valueOf(pk));
    }

    public static void clear() {
        TABLES.clear();
    }
}
