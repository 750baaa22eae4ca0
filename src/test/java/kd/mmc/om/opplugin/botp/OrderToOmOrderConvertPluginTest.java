/*
 * Checks the conversion of pom_mftorder orders into om_mftorder bills: entry ids and parent links,
 * purchase org, quantities, per-org bill numbers, receipt and report limits, and the estimated
 * scrap formula. Most tests read the bills that Main.orderToOmOrder returns after Data.load. One
 * test builds its own bill and runs Host.convert directly, and one calls the static
 * calEstscrapqty.
 */
package kd.mmc.om.opplugin.botp;

import static host.Data.obj;
import static host.Data.ref;
import static host.Data.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Data;
import host.Host;
import host.Main;
import kd.bos.dataentity.entity.DynamicObject;

class OrderToOmOrderConvertPluginTest {

    private List<DynamicObject> bills;
    private DynamicObject parent;

    @BeforeEach
    void convert() {
        Data.load();
        bills = Main.orderToOmOrder();
        // The first tree entry of the first bill; rows 1 and 2 of this bill are its children in
        // these data.
        parent = bills.get(0).getDynamicObjectCollection("treeentryentity").get(0);
    }

    /**
     * Compares by value with compareTo, so scale is ignored and "10" matches 10.00. An actual
     * value that is not a BigDecimal throws ClassCastException instead of failing the assertion.
     */
    private static void assertDecimal(String expected, Object actual) {
        assertEquals(0, new BigDecimal(expected).compareTo((BigDecimal) actual), expected + " <> " + actual);
    }

    @Test
    void entriesGetIdsAndChildrenPointAtTheirParentEntry() {
        List<DynamicObject> entries = bills.get(0).getDynamicObjectCollection("treeentryentity");
        assertNotEquals(0L, parent.getLong("id"));
        assertNotEquals(parent.getPkValue(), entries.get(1).getPkValue());
        assertEquals(parent.getPkValue(), entries.get(1).get("pid"));
        assertEquals(parent.getPkValue(), entries.get(2).get("pid"));
    }

    @Test
    void entriesGetPurchaseOrgQuantitiesAndBillNumber() {
        assertEquals(4L, parent.getLong("purorg"));
        assertEquals(bills.get(0).get("billno"), parent.get("headbillno"));
        assertDecimal("10", parent.get("qty"));
        assertDecimal("10", parent.get("planqty"));
        // The base quantity is not a copy of qty: 100 against a qty of 10.
        assertDecimal("100", parent.get("planbaseqty"));
        assertDecimal("0.5", parent.get("estscrapqty"));
    }

    @Test
    void billsOfOneOrgGetDifferentNumbersOfTheirOrg() {
        String first = bills.get(0).getString("billno");
        String second = bills.get(1).getString("billno");
        assertNotEquals(first, second);
        // Bills 0 and 1 share the prefix "1-" and still get different numbers, while bill 2 starts
        // with "2-".
        assertTrue(first.startsWith("1-") && second.startsWith("1-") && bills.get(2).getString("billno").startsWith("2-"));
    }

    @Test
    void receiptAndReportLimitsArePercentages() {
        assertDecimal("105", parent.get("inwarmax"));
        assertDecimal("97", parent.get("inwarmin"));
        assertDecimal("11", parent.get("repmaxqty"));
        assertDecimal("9", parent.get("repminqty"));
    }

    /** The second entry comes from no source entry (orderentryid 0): a top entry must not link to it. */
    @Test
    void aPidOfZeroKeepsNoParent() {
        DynamicObject top = obj("treeentryentity", 0, "orderentryid", 6101L);
        DynamicObject odd = obj("treeentryentity", 0, "orderentryid", 0L);
        DynamicObject bill = obj("om_mftorder", 8001, "org", ref(Data.ORG, 1), "treeentryentity", rows(top, odd));
        // Each target row is paired with its source row. The source of top has pid 0, and the
        // source of odd has pid 6101, which is the orderentryid of top. So odd becomes the child
        // of top, and top keeps a null pid instead of 0.
        Host.convert(new OrderToOmOrderConvertPlugin(), "pom_mftorder", "om_mftorder", "treeentryentity", Arrays.asList(bill), Data.links(
                top, obj("pom_mftorder", 6100, "pid", 0L), odd, obj("pom_mftorder", 6100, "pid", 6101L)));
        assertNull(top.get("pid"));
        assertEquals(top.getPkValue(), odd.get("pid"));
    }

    @Test
    void estimatedScrapComesFromEntryYieldElsePlanYieldWithoutBomElseBomYield() {
        DynamicObject plan = obj("mpdm_materialplan", 1, "yield", new BigDecimal("0.9"));
        DynamicObject bom = obj("pdm_mftbom", 1, "yieldrate", new BigDecimal("0.98"));
        BigDecimal qty = new BigDecimal(100);
        // With qty 100: an entry yieldrate of 0.95 gives 100 × (1 − 0.95) = 5. Without a yieldrate
        // or a bom, the plan yield 0.9 gives 10. A bom without an entry yieldrate uses its 0.98
        // and gives 2, ignoring the plan.
        assertDecimal("5", OrderToOmOrderConvertPlugin.calEstscrapqty(obj("e", 1, "qty", qty, "yieldrate", new BigDecimal("0.95"), "bomid", bom), plan));
        assertDecimal("10", OrderToOmOrderConvertPlugin.calEstscrapqty(obj("e", 1, "qty", qty), plan));
        assertDecimal("2", OrderToOmOrderConvertPlugin.calEstscrapqty(obj("e", 1, "qty", qty, "bomid", bom), plan));
    }
}
