/*
 * The conversion rate between two units of a material.
 */
package kd.mmc.om.common.utils;

import java.math.BigDecimal;
import java.math.MathContext;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

public class UnitRateConvertUtil {

    /**
     * The rate so that a quantity in toUnitId is the quantity in fromUnitId x rate; zero when the
     * material has no conversion between the two units.
     */
    public static BigDecimal getUnitRateConvert(long materialId, long fromUnitId, long toUnitId) {
        DynamicObject muConv = BaseDataServiceHelper.getMUConv(materialId, fromUnitId, toUnitId);
        if (muConv == null) {
            return BigDecimal.ZERO;
        }
        return new BigDecimal(muConv.getInt("numerator")).divide(new BigDecimal(muConv.getInt("denominator")), MathContext.DECIMAL64);
    }
}
