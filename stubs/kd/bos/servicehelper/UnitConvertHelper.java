/*
 * Stand-in of the host platform's unit conversion of quantities, on the conversions of
 * BaseDataServiceHelper; the result is rounded as the wanted unit's precision and precisionaccount
 * say.
 */
package kd.bos.servicehelper;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

public class UnitConvertHelper {

    /** Measure units: precision (the scale) and precisionaccount (the rounding mode). */
    public static final String MEASURE_UNIT = "bd_measureunits";

    /** qty, given in srcUnitId, in desUnitId; zero, with a message, when there is no conversion. */
    public static BigDecimal calculateNewQty(BigDecimal qty, long desUnitId, long srcUnitId, long materialId, StringBuilder message) {
        DynamicObject conversion = BaseDataServiceHelper.getMUConv(materialId, srcUnitId, desUnitId);
        if (conversion == null) {
            message.append("no unit conversion from ").append(srcUnitId).append(" to ").append(desUnitId);
            return BigDecimal.ZERO;
        }
        DynamicObject desUnit = BusinessDataServiceHelper.loadSingleFromCache(desUnitId, MEASURE_UNIT);
        return qty.multiply(new BigDecimal(conversion.getInt("numerator")))
                .divide(new BigDecimal(conversion.getInt("denominator")), desUnit.getInt("precision"), desUnit.getInt("precisionaccount"));
    }
}
