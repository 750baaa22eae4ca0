/*
 * Checks unauditing component lists: the linked collaborative lists are deleted through the
 * dispatched service. Main.unaudit returns null when the operation goes on. It returns the cancel
 * message when an order entry of a bill still has an audited list.
 */
package kd.mmc.om.opplugin.stock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Data;
import host.Main;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

class OmStockUnAuditOpTest {

    /**
     * The key under which DispatchServiceHelper.SERVICES holds the service; the last test swaps
     * the function stored under it.
     */
    private static final String SERVICE = "scm.pur.IBillGenericService.unAuditAndDeletePurModuleList";

    @BeforeEach
    void load() {
        Data.load();
    }

    @Test
    void theLinkedListsAreDeleted() {
        Main.audit(7001, 7002);
        assertNull(Main.unaudit(7001, 7002));
        // After the deletion, only one pur_modulelist row is left.
        assertEquals(1, QueryServiceHelper.query("pur_modulelist", "id", new QFilter[0]).size());
    }

    @Test
    void aBillWhoseOrderEntryDidNotGoThroughCancelsWithTheMessage() {
        assertEquals("反审核失败，存在关联的协同组件清单：audited lists of order entries [9103]。", Main.unaudit(7003, 7004));
    }

    @Test
    void aFailedResultThatNamesEveryBillDoesNotCancel() {
        // SERVICES is static and shared, so the original function is saved and put back in
        // finally, even if the assertion fails.
        Function<Object[], Object> service = DispatchServiceHelper.SERVICES.get(SERVICE);
        Map<String, Object> result = new HashMap<>();
        result.put("success", false);
        // A failed result whose ids cover both bills does not cancel, so unaudit returns null.
        result.put("ids", Arrays.asList("9103", "9201"));
        DispatchServiceHelper.SERVICES.put(SERVICE, args -> result);
        try {
            assertNull(Main.unaudit(7003, 7004));
        } finally {
            DispatchServiceHelper.SERVICES.put(SERVICE, service);
        }
    }
}
