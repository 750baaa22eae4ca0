/*
 * Working replacement of another application's helper: the purchase organisation that serves an
 * organisation, from the organisation relations.
 */
package kd.bd.mpdm.common.mftorder.helper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

public class OrgHelper {

    /** Function codes of the organisation relations: purchase, and inventory. */
    public static final String PURCHASE_VIEW = "02";
    public static final String INVENTORY_VIEW = "05";

    public static DynamicObject getPurchaseOrg(long orgId, boolean includeSelf, boolean onlyDefault) {
        List<Long> purchaseOrgIds = OrgUnitServiceHelper.getFromOrgs(INVENTORY_VIEW, orgId, PURCHASE_VIEW);
        return purchaseOrgIds.isEmpty() ? null : BusinessDataServiceHelper.loadSingleFromCache(purchaseOrgIds.get(0), "bos_org");
    }
}
