/*
 * Checks the conversion of component lists into issue bills through Main.toIssueBills. It covers
 * quantities rounded up to the minimum batch of the bill's org, units, and the supply owner,
 * settle currency and book date on the header. It also covers the checks on the linked order that
 * abort with a KDBizException, and a failing header service wrapped in a plain KDException.
 */
package kd.mmc.om.opplugin.stockchange.botp;

import static host.Data.ref;
import static host.Main.toIssueBills;
import static host.Main.toIssueBillsOfOrgs;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Data;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;

class InvOuterBotpPluginTest {

    @BeforeEach
    void load() {
        Data.load();
    }

    @Test
    void issueBillsGetMinimumBatchUnitsHeaderAndBookDate() {
        // toIssueBills takes the org first and then the component list ids; 6501 is a single list
        // here.
        DynamicObject bill = toIssueBills(ref(Data.ORG, 1), 6501).get(0);
        DynamicObject entry = bill.getDynamicObjectCollection("billentry").get(0);
        assertEquals(0, new BigDecimal(30).compareTo(entry.getBigDecimal("qty")));
        assertEquals(0, new BigDecimal("2.3").compareTo(entry.getBigDecimal("qtyunit2nd")));
        assertEquals(12L, entry.getLong("unit"));
        assertEquals(12L, entry.getLong("unit2nd"));
        // supplyowner equals the id of the org passed in, ref(Data.ORG, 1).
        assertEquals(1L, bill.getLong("supplyowner"));
        assertEquals(21L, bill.getLong("settlecurrency"));
        // CloseDateHelper sets bookdate to biztime. If the org's close date reaches biztime, it
        // sets bookdate to the day after the close date.
        assertEquals(Data.date("2026-12-01"), bill.get("bookdate"));
    }

    /** Each bill rounds 23 bolts once, with the manufacturing info of its own org. */
    @Test
    void eachBillRoundsWithTheMinimumBatchOfItsOrg() {
        // Org 2 gets its own manufacturing info with minimum batch 4. Its bill rounds 23 up to 24
        // (6 × 4), while the bill of org 1 keeps 30.
        Data.save("bd_materialmftinfo", 352, "masterid", 301L, "minbatchnum", new BigDecimal(4), "minbatchunit", 11L, "createorg", 2L);
        List<DynamicObject> bills = toIssueBillsOfOrgs(Arrays.asList(ref(Data.ORG, 1), ref(Data.ORG, 2)), 6501, 6501);
        assertEquals(0, new BigDecimal(30).compareTo(bills.get(0).getDynamicObjectCollection("billentry").get(0).getBigDecimal("qty")));
        assertEquals(0, new BigDecimal(24).compareTo(bills.get(1).getDynamicObjectCollection("billentry").get(0).getBigDecimal("qty")));
    }

    @Test
    void aListWithoutOrderOrWithAnOpenUnauditedOrderAborts() {
        // List 6504 points at order 9999, which no record holds, so the push aborts and the
        // message names the list's billno.
        Data.save("om_componentlist", 6504, "orderid", 9999L, "billno", "CL-0004", "considerminbatch", false);
        assertEquals("委外组件清单CL-0004缺少关联的委外订单，无法下推委外领料单。",
                assertThrows(KDBizException.class, () -> toIssueBills(ref(Data.ORG, 1), 6504)).getMessage());
        assertEquals("委外组件清单CL-0003关联的委外订单不为审核，无法下推委外领料单。",
                assertThrows(KDBizException.class, () -> toIssueBills(ref(Data.ORG, 1), 6503)).getMessage());
    }

    @Test
    void aClosedOrderPasses() {
        assertEquals(1L, toIssueBills(ref(Data.ORG, 1), 6502).get(0).getLong("supplyowner"));
    }

    /** The header service refuses a bill without an organisation. */
    @Test
    void aFailingHeaderServiceBecomesAKDException() {
        // assertThrows also accepts subclasses, so the exact class is checked to tell the wrapping
        // KDException from the KDBizException it holds as its cause.
        KDException e = assertThrows(KDException.class, () -> toIssueBills(null, 6502));
        assertEquals(KDException.class, e.getClass());
        assertEquals(KDBizException.class, e.getCause().getClass());
    }
}
