package kd.mmc.om.opplugin.stockchange.botp;

import static host.Data.ref;
import static host.Main.toIssueBills;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Data;
import host.Host;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.UnitConvertHelper;

class InvOuterBotpPluginTest {

    @BeforeEach
    void load() {
        Data.load();
    }

    @Test
    void issueBillsGetMinimumBatchUnitsHeaderAndBookDate() {
        DynamicObject bill = toIssueBills(ref(Data.ORG, 1), 6501).get(0);
        DynamicObject entry = bill.getDynamicObjectCollection("billentry").get(0);
        assertEquals(0, new BigDecimal(30).compareTo(entry.getBigDecimal("qty")));
        assertEquals(0, new BigDecimal("2.3").compareTo(entry.getBigDecimal("qtyunit2nd")));
        assertEquals(12L, entry.getLong("unit"));
        assertEquals(12L, entry.getLong("unit2nd"));
        assertEquals(1L, bill.getLong("supplyowner"));
        assertEquals(21L, bill.getLong("settlecurrency"));
        assertEquals(Data.date("2026-12-01"), bill.get("bookdate"));
    }

    /** Each bill rounds 23 bolts once, with the manufacturing info of its own org. */
    @Test
    void eachBillRoundsWithTheMinimumBatchOfItsOrg() {
        Data.save("bd_materialmftinfo", 352, "masterid", 301L, "minbatchnum", new BigDecimal(4), "minbatchunit", 11L, "createorg", 2L);
        List<DynamicObject> bills = new ArrayList<>();
        Map<DynamicObject, DynamicObject> sourceOf = new LinkedHashMap<>();
        for (long orgId = 1; orgId <= 2; orgId++) {
            DynamicObject bill = Data.obj("im_mdc_omproorder", 0, "org", ref(Data.ORG, orgId), "bizorg", ref(Data.ORG, orgId), "billentry",
                    Data.rows(Data.obj("billentry", 0, "material", ref(Data.MATERIAL, 401), "baseunit", ref(UnitConvertHelper.MEASURE_UNIT, 11),
                    "qty", new BigDecimal(23))));
            bills.add(bill);
            sourceOf.put(bill, ref("om_componentlist", 6501));
        }
        Host.convert(new InvOuterBotpPlugin(), "om_componentlist", "im_mdc_omproorder", "billentry", bills, sourceOf);
        assertEquals(0, new BigDecimal(30).compareTo(bills.get(0).getDynamicObjectCollection("billentry").get(0).getBigDecimal("qty")));
        assertEquals(0, new BigDecimal(24).compareTo(bills.get(1).getDynamicObjectCollection("billentry").get(0).getBigDecimal("qty")));
    }

    @Test
    void aListWithoutOrderOrWithAnOpenUnauditedOrderAborts() {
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
        KDException e = assertThrows(KDException.class, () -> toIssueBills(null, 6502));
        assertEquals(KDException.class, e.getClass());
        assertEquals(KDBizException.class, e.getCause().getClass());
    }
}
