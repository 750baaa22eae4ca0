/*
 * Stand-in of the host platform's base-data service: the unit conversion of a material. A conversion
 * row of MU_CONV says that a quantity in srcunit is worth quantity x numerator / denominator in
 * desunit; it serves the reverse direction too.
 */
package kd.bos.servicehelper.basedata;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class BaseDataServiceHelper {

    /** Unit conversions: material, srcunit, desunit, numerator, denominator. */
    public static final String MU_CONV = "bd_multimeasureunit";

    /** The conversion from srcUnitId to desUnitId for the material, or null when there is none. */
    public static DynamicObject getMUConv(Long materialId, Long srcUnitId, Long desUnitId) {
        if (srcUnitId.equals(desUnitId)) {
            return conversion(1, 1);
        }
        for (DynamicObject row : QueryServiceHelper.query(MU_CONV, "srcunit,desunit,numerator,denominator",
                new QFilter("material", "=", materialId).toArray())) {
            if (row.getLong("srcunit") == srcUnitId && row.getLong("desunit") == desUnitId) {
                return row;
            }
            if (row.getLong("srcunit") == desUnitId && row.getLong("desunit") == srcUnitId) {
                return conversion(row.getInt("denominator"), row.getInt("numerator"));
            }
        }
        return null;
    }

    private static DynamicObject conversion(int numerator, int denominator) {
        DynamicObject conversion = new DynamicObject(MU_CONV);
        conversion.set("numerator", numerator);
        conversion.set("denominator", denominator);
        return conversion;
    }
}
