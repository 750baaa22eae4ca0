/*
 * Working replacement of another application's helper: the plan data (yield) of materials in an
 * organisation. A row of MATERIAL_PLAN holds one material's plan in one organisation.
 */
package kd.bd.mpdm.common.query.helper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class MaterialPlanQueryHelper {

    /** Material plans: material, createorg, yield. */
    public static final String MATERIAL_PLAN = "mpdm_materialplan";

    /** The plans of those materials in that organisation, by material id. */
    public static Map<Object, DynamicObject> getDataCacheByMaterialSet(Set<Long> materialIds, Long orgId) {
        Map<Object, DynamicObject> plans = new HashMap<>();
        for (DynamicObject plan : BusinessDataServiceHelper.loadFromCache(MATERIAL_PLAN, new QFilter[] {
                new QFilter("material", "in", materialIds), new QFilter("createorg", "=", orgId)}).values()) {
            plans.put(plan.getLong("material"), plan);
        }
        return plans;
    }
}
