/*
 * Working replacement of another application's helper for conversions into inventory bills: an
 * organisation's base currency (its field basecurrency) and the inventory schemes.
 */
package kd.bd.mpdm.business.helper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class InvBillBotpHelper {

    /** Holds baseCurrencyID, null when the organisation has no base currency. */
    public static Map<String, Long> getCurrencyAndExRateTable(Long orgId) {
        DynamicObject org = BusinessDataServiceHelper.loadSingleFromCache(orgId, "bos_org");
        DynamicObject currency = org == null ? null : org.getDynamicObject("basecurrency");
        Map<String, Long> table = new HashMap<>();
        table.put("baseCurrencyID", currency == null ? null : currency.getLong("id"));
        return table;
    }

    public static Map<Object, DynamicObject> getInvScheme(Set<Long> invSchemeIds) {
        return BusinessDataServiceHelper.loadFromCache("im_invscheme", new QFilter("id", "in", invSchemeIds).toArray());
    }
}
