/*
 * Stand-in of the host platform's organisation service. Relations between organisations are data:
 * a row of ORG_RELATION says that fromorg, in its function fromviewtype, serves toorg in its
 * function toviewtype.
 */
package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class OrgUnitServiceHelper {

    /** Organisation relations: fromviewtype, fromorg, toviewtype, toorg. */
    public static final String ORG_RELATION = "bos_org_relation";

    /** The organisations of function fromViewType that serve orgId in its function viewType. */
    public static List<Long> getFromOrgs(String viewType, Long orgId, String fromViewType) {
        List<Long> orgIds = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query(ORG_RELATION, "fromorg", new QFilter[] {
                new QFilter("toviewtype", "=", viewType), new QFilter("toorg", "=", orgId), new QFilter("fromviewtype", "=", fromViewType)})) {
            orgIds.add(row.getLong("fromorg"));
        }
        return orgIds;
    }
}
