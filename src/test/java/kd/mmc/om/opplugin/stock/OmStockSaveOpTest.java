/*
 * Checks the save operation on component lists. Initial bills get useqty and wipqty recalculated,
 * and their orders get one batched calmaterial call through OperationServiceHelper. A bill that is
 * not initial keeps its stored values and makes no call.
 */
package kd.mmc.om.opplugin.stock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Data;
import host.Main;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.OperationServiceHelper;

class OmStockSaveOpTest {

    @BeforeEach
    void load() {
        Data.load();
        // CALLS is static and collects every call, so it is cleared to keep calls from earlier
        // tests out of the assertions.
        OperationServiceHelper.CALLS.clear();
    }

    @Test
    void initialBillsGetTheirQuantitiesAndTheirOrdersRecalculated() {
        DynamicObject[] bills = Main.save(7001, 7002);
        DynamicObject entry = bills[0].getDynamicObjectCollection("stockentry").get(0);
        assertEquals(0, new BigDecimal(211).compareTo(entry.getBigDecimal("useqty")));
        assertEquals(0, new BigDecimal(181).compareTo(entry.getBigDecimal("wipqty")));
        assertEquals(0, new BigDecimal(120).compareTo(bills[1].getDynamicObjectCollection("stockentry").get(0).getBigDecimal("useqty")));
        // The orders of both bills, 9001 and 9002, go in a single call instead of one call per
        // bill.
        assertEquals(Arrays.asList("calmaterial om_mftorder [9001, 9002]"), OperationServiceHelper.CALLS);
    }

    @Test
    void aBillThatIsNotInitialKeepsItsQuantitiesAndSendsNoOrder() {
        DynamicObject entry = Main.save(7003)[0].getDynamicObjectCollection("stockentry").get(0);
        // The stored Integer 5 is still there; a recalculated BigDecimal would not equal the int
        // 5.
        assertEquals(5, entry.get("useqty"));
        assertEquals(5, entry.get("wipqty"));
        assertTrue(OperationServiceHelper.CALLS.isEmpty());
    }
}
