/*
 * Working replacement of another application's helper: the quantities of a component list entry.
 */
package kd.bd.mpdm.common.mftorder.utils;

import java.math.BigDecimal;
import java.math.MathContext;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class MPDMMftGenStocksUtils {

    private static final BigDecimal HUNDRED = BigDecimal.valueOf(100);

    /**
     * The order entry's base quantity x qtynumerator / qtydenominator, plus scraprate percent of
     * it, plus fixscrap.
     */
    public static BigDecimal aculUseQty(DynamicObject entry, Long orderEntryId, DynamicObject transactionType, String orderEntity) {
        DynamicObjectCollection orderEntries = QueryServiceHelper.query(orderEntity, "treeentryentity.baseqty baseqty",
                new QFilter("treeentryentity.id", "=", orderEntryId).toArray());
        BigDecimal orderQty = orderEntries.isEmpty() ? BigDecimal.ZERO : orderEntries.get(0).getBigDecimal("baseqty");
        return orderQty.multiply(entry.getBigDecimal("qtynumerator"))
                .divide(entry.getBigDecimal("qtydenominator"), MathContext.DECIMAL64)
                .multiply(BigDecimal.ONE.add(entry.getBigDecimal("scraprate").divide(HUNDRED)))
                .add(entry.getBigDecimal("fixscrap"));
    }

    /** The quantity still to issue: useqty less actissueqty. */
    public static BigDecimal aculWIPQty(DynamicObject entry) {
        return entry.getBigDecimal("useqty").subtract(entry.getBigDecimal("actissueqty"));
    }
}
