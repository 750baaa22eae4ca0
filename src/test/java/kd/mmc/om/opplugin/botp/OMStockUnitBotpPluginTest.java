/*
 * Checks the fields OMStockUnitBotpPlugin fills on inventory bills pushed from component list
 * entries, driving it through Main's outBill and toOutBills. Data.load rebuilds the store before
 * every case, so rows a case adds, such as org 6 or manufacturing info 352, do not reach the next
 * one. Cases cover units, quantities and owner fields, minimum batch rounding by target entity and
 * by org, the base currency check and the choice of supply owner.
 */
package kd.mmc.om.opplugin.botp;

import static host.Main.outBill;
import static host.Main.toOutBills;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Data;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;

class OMStockUnitBotpPluginTest {

    @BeforeEach
    void load() {
        Data.load();
    }

    private static DynamicObject firstEntry(DynamicObject bill) {
        return bill.getDynamicObjectCollection("billentry").get(0);
    }

    private static void assertDecimal(String expected, Object actual) {
        // Compares with compareTo on values parsed from toString, so scale does not matter: 30 and
        // 30.00 match.
        assertEquals(0, new BigDecimal(expected).compareTo(new BigDecimal(actual.toString())), expected + " <> " + actual);
    }

    @Test
    void outboundBillsGetUnitsQuantitiesCurrencyOwnerAndBookDate() {
        // Entry 7101 asks 23 PCS of bolt; org 1's minimum batch of 10 lifts it to 30 PCS, which at
        // 10 PCS per BOX gives a qty and qtyunit2nd of 3 BOX; the book date is expected one day
        // after org 1's close date.
        DynamicObject bill = toOutBills("im_mdc_omoutbill", outBill(1, "2026-11-20", 7101)).get(0);
        DynamicObject entry = firstEntry(bill);
        assertEquals(12L, entry.getLong("unit"));
        assertEquals(11L, entry.getLong("baseunit"));
        assertEquals(12L, entry.getLong("unit2nd"));
        assertDecimal("3", entry.get("qty"));
        assertDecimal("3", entry.get("qtyunit2nd"));
        assertEquals("bos_org", entry.get("outownertype"));
        assertEquals(31L, entry.getLong("outinvstatus"));
        assertEquals(21L, bill.getLong("settlecurrency"));
        assertEquals("bos_org", bill.get("supplyownertype"));
        assertEquals(Data.date("2026-12-01"), bill.get("bookdate"));
    }

    @Test
    void minimumBatchRoundsUpAndSetsAuditAndUnpickQuantities() {
        DynamicObject bill = outBill(1, "2026-11-20", 7101);
        // With 1 BOX and 12 PCS already used out, the rounded 3 BOX and 30 PCS leave 2 and 18
        // unpicked.
        firstEntry(bill).set("useoutqty", 1);
        firstEntry(bill).set("useoutbaseqty", 12);
        DynamicObject entry = firstEntry(toOutBills("im_mdc_mftomreqapplybill", bill).get(0));
        assertDecimal("30", entry.get("baseqty"));
        assertDecimal("3", entry.get("auditqty"));
        assertDecimal("30", entry.get("auditbaseqty"));
        assertDecimal("2", entry.get("unpickqty"));
        assertDecimal("18", entry.get("unpickbaseqty"));
    }

    /** Each bill rounds once, with the manufacturing info of its own org. */
    @Test
    void eachBillRoundsWithTheMinimumBatchOfItsOrg() {
        // Org 2 gets a minimum batch of 4 PCS, so the same 23 PCS rounds to 24 there while org 1
        // stays at 30.
        Data.save("bd_materialmftinfo", 352, "masterid", 301L, "minbatchnum", new BigDecimal(4), "minbatchunit", 11L, "createorg", 2L);
        List<DynamicObject> bills = toOutBills("im_mdc_omoutbill", outBill(1, "2026-11-20", 7101), outBill(2, "2026-11-20", 7101));
        assertDecimal("30", firstEntry(bills.get(0)).get("baseqty"));
        assertDecimal("24", firstEntry(bills.get(1)).get("baseqty"));
    }

    @Test
    void anotherTargetKeepsItsQuantity() {
        // The return bill keeps entry 7101's 23 PCS with no rounding.
        assertDecimal("23", firstEntry(toOutBills("im_mdc_omreturnbill", outBill(1, "2026-11-20", 7101)).get(0)).get("baseqty"));
    }

    @Test
    void anOrgWithoutBaseCurrencyAborts() {
        // Org 6 has no base currency, so pushing a bill for it must throw KDBizException.
        Data.save(Data.ORG, 6, "name", "No currency");
        assertThrows(KDBizException.class, () -> toOutBills("im_mdc_omoutbill", outBill(6, "2026-11-20", 7102)));
    }

    @Test
    void theSupplyOwnerIsTheRelatedOrgElseTheCompany() {
        // Org 1 is the target of relation 61 from org 5 and takes it as supply owner; org 2 has no
        // matching relation and falls back to its company, org 3.
        List<DynamicObject> bills = toOutBills("im_mdc_omoutbill", outBill(1, "2026-11-20", 7102), outBill(2, "2026-11-20", 7201));
        assertEquals(5L, bills.get(0).getLong("supplyowner"));
        assertEquals(3L, bills.get(1).getLong("supplyowner"));
    }
}
