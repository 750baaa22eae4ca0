/*
 * Checks that auditing component lists pushes collaborative pur_modulelist rows for their order
 * entries. Entries whose supplier does not collaborate, or whose purchase order is unaudited, are
 * skipped. A failed push is turned into a KDBizException.
 */
package kd.mmc.om.opplugin.stock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Data;
import host.Main;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

class OmStockAuditOpTest {

    @BeforeEach
    void load() {
        Data.load();
    }

    /**
     * Renders every pur_modulelist row as orderentryid followed by billstatus, such as "9101A".
     * The rows are sorted so the comparison does not depend on query order.
     */
    private static String lists() {
        return QueryServiceHelper.query("pur_modulelist", "orderentryid,billstatus", new QFilter[0]).stream()
                .map(list -> list.get("orderentryid") + list.getString("billstatus")).sorted().collect(Collectors.toList()).toString();
    }

    @Test
    void collaborativeListsAreGeneratedForThePushedOrderEntries() {
        Main.audit(7001, 7002);
        // 9103C is present in both tests whatever is audited, so only 9101A and 9102A come from
        // this audit.
        assertEquals("[9101A, 9102A, 9103C]", lists());
    }

    /** 7003's purchase order is not audited, 7004's supplier does not collaborate. */
    @Test
    void entriesWithoutCollaboratingSupplierOrAuditedPurchaseOrderAreNotPushed() {
        Main.audit(7003, 7004);
        assertEquals("[9103C]", lists());
    }

    @Test
    void aFailedPushAbortsWithTheServiceMessage() {
        // An audited list that already exists for 9101 makes the push fail. The message is the
        // fixed prefix followed by the service's own text.
        Data.save("pur_modulelist", 9402, "orderentryid", 9101L, "billstatus", "C");
        KDBizException e = assertThrows(KDBizException.class, () -> Main.audit(7001));
        assertTrue(e.getMessage().startsWith("委外组件清单对应的协同组件清单生成失败："));
        assertTrue(e.getMessage().endsWith("already audited for order entries [9101]"));
    }
}
