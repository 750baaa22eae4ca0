/*
 * Checks the owner and keeper fields that conversion to outbound bills sets on each entry. Before
 * each test, Data.load runs and Main.toOutOwners produces fresh bills, and each test reads entries
 * by bill and row index.
 */
package kd.mmc.om.opplugin.botp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Data;
import host.Main;
import kd.bos.dataentity.entity.DynamicObject;

class OmStockOutOwnerBotpPluginTest {

    private List<DynamicObject> bills;

    @BeforeEach
    void convert() {
        Data.load();
        bills = Main.toOutOwners();
    }

    /**
     * Reads a row of the billentry collection of one bill. A missing collection reads as empty, so
     * a bad index throws IndexOutOfBoundsException instead of returning null.
     */
    private DynamicObject entry(int bill, int row) {
        return bills.get(bill).getDynamicObjectCollection("billentry").get(row);
    }

    @Test
    void anEntryTakesTheOwnerAndKeeperTypesOfItsInventoryType() {
        assertEquals("bos_org", entry(0, 0).get("outownertype"));
        assertEquals("bos_org", entry(0, 0).get("outkeepertype"));
        assertEquals(5L, entry(0, 0).getLong("outowner"));
        assertEquals("bd_supplier", entry(0, 1).get("outownertype"));
        assertEquals("bd_supplier", entry(0, 1).get("outkeepertype"));
    }

    @Test
    void anEmptySchemeRowLeavesTheEntryUnchanged() {
        assertNull(entry(0, 2).get("outownertype"));
        assertNull(entry(0, 2).get("outkeepertype"));
    }

    @Test
    void theOwnerIsResolvedOnlyForOrgOwnersFromRelationElseCompany() {
        // Row 1 of bill 0 has supplier owner types, so outowner stays unset, while the row of bill
        // 1 gets owner 3.
        assertNull(entry(0, 1).get("outowner"));
        assertEquals(3L, entry(1, 0).getLong("outowner"));
    }
}
