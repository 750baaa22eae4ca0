/*
 * Working replacement of another application's helper: the company of organisations (the
 * organisation's field company).
 */
package kd.bd.mpdm.common.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class AcctOrgUtil {

    /** Organisation id to its company's id, for the organisations that have one. */
    public static Map<Long, Long> getBatchCompanyByOrgAndCorporation(Set<Long> orgIds) {
        Map<Long, Long> companies = new HashMap<>();
        for (DynamicObject org : BusinessDataServiceHelper.loadFromCache("bos_org", new QFilter("id", "in", orgIds).toArray()).values()) {
            if (org.getDynamicObject("company") != null) {
                companies.put(org.getLong("id"), org.getLong("company"));
            }
        }
        return companies;
    }
}
