/*
 * Checks that converting stock records copies onto each resulting bill the order entry of its own
 * source row: bill 0 gets forderid 9101 and bill 1 gets 9102.
 */
package kd.mmc.om.opplugin.botp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import host.Main;
import kd.bos.dataentity.entity.DynamicObject;

class StockToOmStockConvertPluginTest {

    @Test
    void eachBillTakesTheOrderEntryOfItsSourceRow() {
        List<DynamicObject> bills = Main.stockToOmStock();
        assertEquals(9101L, bills.get(0).get("forderid"));
        assertEquals(9102L, bills.get(1).get("forderid"));
    }
}
