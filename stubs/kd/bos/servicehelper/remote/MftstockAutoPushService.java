/*
 * Stand-in of the outsourcing application's service that generates collaborative component lists
 * (pur_modulelist) from order entries, working on the stand-in's data store.
 */
package kd.bos.servicehelper.remote;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.DataStore;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class MftstockAutoPushService {

    /**
     * Stores one list in status A per order entry that has none; an entry whose list is already
     * audited (C) fails the push.
     */
    public static Map<String, Object> mftstockAutoPushByOrderEntryIds(Map<String, Set<Long>> param) {
        List<Long> failed = new ArrayList<>();
        for (Long orderEntryId : param.get("orderEntryIds")) {
            DynamicObjectCollection lists = QueryServiceHelper.query("pur_modulelist", "billstatus",
                    new QFilter("orderentryid", "=", orderEntryId).toArray());
            if (lists.isEmpty()) {
                DynamicObject list = new DynamicObject("pur_modulelist");
                list.set("id", ORM.create().genLongId(list.getDataEntityType()));
                list.set("orderentryid", orderEntryId);
                list.set("billstatus", "A");
                DataStore.save(list);
            } else if ("C".equals(lists.get(0).getString("billstatus"))) {
                failed.add(orderEntryId);
            }
        }
        Map<String, Object> result = new HashMap<>();
        result.put("isSuccess", failed.isEmpty());
        result.put("errorMsg", failed.isEmpty() ? null : "collaborative component lists already audited for order entries " + failed);
        return result;
    }
}
