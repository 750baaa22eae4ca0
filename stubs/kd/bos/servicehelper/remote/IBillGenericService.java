/*
 * Stand-in of the purchase application's generic bill service: unaudits and deletes the
 * collaborative component lists of order entries, working on the stand-in's data store.
 */
package kd.bos.servicehelper.remote;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class IBillGenericService {

    /**
     * Deletes the lists of the given order entry ids; the lists of an entry with an audited (C) list
     * are refused. "ids" are the order entry ids that went through.
     */
    public static Map<String, Object> unAuditAndDeletePurModuleList(Map<String, Object> param) {
        String entityName = (String) param.get("entityName");
        List<String> done = new ArrayList<>();
        List<String> refused = new ArrayList<>();
        for (String orderEntryId : (List<String>) param.get("ids")) {
            DynamicObjectCollection lists = QueryServiceHelper.query(entityName, "id,billstatus",
                    new QFilter("orderentryid", "=", orderEntryId).toArray());
            if (lists.stream().anyMatch(list -> "C".equals(list.getString("billstatus")))) {
                refused.add(orderEntryId);
                continue;
            }
            for (DynamicObject list : lists) {
                DataStore.delete(entityName, list.getPkValue());
            }
            done.add(orderEntryId);
        }
        Map<String, Object> result = new HashMap<>();
        result.put("success", refused.isEmpty());
        result.put("ids", done);
        result.put("message", refused.isEmpty() ? null : "audited lists of order entries " + refused);
        return result;
    }
}
