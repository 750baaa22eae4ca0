/*
 * Stand-in of the host platform's query service, reading the stand-in's data store. The select list
 * is "path [alias]", comma separated. A path whose first part names an entry of the bill walks that
 * entry, and the query then gives one row per entry row; a referenced object comes out as its id.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        List<String[]> columns = new ArrayList<>();
        List<String> paths = new ArrayList<>();
        for (String field : selectFields.split(",")) {
            String[] pathAndAlias = field.trim().split("\\s+");
            columns.add(new String[] {pathAndAlias[0], pathAndAlias[pathAndAlias.length - 1]});
            paths.add(pathAndAlias[0]);
        }
        for (QFilter filter : filters) {
            paths.add(filter.getProperty());
        }
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (DynamicObject bill : DataStore.all(entityName)) {
            String entryKey = paths.stream().map(path -> path.split("\\.")[0])
                    .filter(key -> bill.get(key) instanceof DynamicObjectCollection).findFirst().orElse(null);
            List<DynamicObject> entries = entryKey == null ? Arrays.asList((DynamicObject) null) : bill.getDynamicObjectCollection(entryKey);
            for (DynamicObject entry : entries) {
                if (matches(bill, entryKey, entry, filters)) {
                    DynamicObject row = new DynamicObject(entityName);
                    for (String[] column : columns) {
                        row.set(column[1], value(bill, entryKey, entry, column[0]));
                    }
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy) {
        return new DataSet(query(entityName, selectFields, filters));
    }

    /** The bills of an entity that match all filters on their own fields. */
    static List<DynamicObject> find(String entityName, QFilter[] filters) {
        List<DynamicObject> bills = new ArrayList<>();
        for (DynamicObject bill : DataStore.all(entityName)) {
            if (matches(bill, null, null, filters)) {
                bills.add(bill);
            }
        }
        return bills;
    }

    private static boolean matches(DynamicObject bill, String entryKey, DynamicObject entry, QFilter[] filters) {
        for (QFilter filter : filters) {
            if (!filter.test(value(bill, entryKey, entry, filter.getProperty()))) {
                return false;
            }
        }
        return true;
    }

    private static Object value(DynamicObject bill, String entryKey, DynamicObject entry, String path) {
        boolean inEntry = entry != null && path.split("\\.")[0].equals(entryKey);
        String rest = inEntry ? path.substring(entryKey.length()).replaceFirst("^\\.", "") : path;
        Object value = inEntry ? entry : bill;
        if (!rest.isEmpty()) {
            value = ((DynamicObject) value).get(rest);
        }
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }
}
