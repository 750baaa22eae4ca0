/*
 * Working replacement of another application's helper: a quantity converted between units of a
 * material.
 */
package kd.bd.mpdm.common.mftorder.helper;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.UnitConvertHelper;

public class BillUnitAndQtytHelper {

    /** srcQty, given in srcUnit, in desUnit, rounded as desUnit says. */
    public static BigDecimal getDesQtyConv(DynamicObject material, DynamicObject srcUnit, BigDecimal srcQty, DynamicObject desUnit) {
        if (srcUnit.getPkValue().equals(desUnit.getPkValue())) {
            return srcQty;
        }
        return UnitConvertHelper.calculateNewQty(srcQty, desUnit.getLong("id"), srcUnit.getLong("id"), material.getLong("id"), new StringBuilder());
    }
}
