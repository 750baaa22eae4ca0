/*
 * Stand-in of the inventory application's service that fills the header of an outsourcing
 * issue or return bill: the bill's organisation supplies, in its base currency.
 */
package kd.bos.servicehelper.remote;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;

public class MdcCheckMftorderService {

    public static DynamicObject setProp(String entityName, DynamicObject bill, DynamicObjectCollection entries) {
        DynamicObject org = bill.getDynamicObject("org");
        if (org == null) {
            throw new KDBizException(entityName + " has no organisation to supply it");
        }
        DynamicObject result = new DynamicObject(entityName);
        result.set("supplyowner", org);
        result.set("settlecurrency", org.getDynamicObject("basecurrency"));
        result.set("billentry", entries);
        return result;
    }
}
