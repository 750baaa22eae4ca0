/*
 * The example's data set: what the host platform's database would hold for the ten plug-ins, put in
 * the stand-in's data store.
 */
package host;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bd.mpdm.business.helper.CloseDateHelper;
import kd.bd.mpdm.common.query.helper.MaterialPlanQueryHelper;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.DataStore;
import kd.bos.servicehelper.UnitConvertHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

/**
 * Static helpers that fill the in-memory DataStore with the example's entities and build
 * DynamicObjects from name/value pairs; load must run before any ref or entry lookup, since both
 * read only what the store holds.
 */
public final class Data {

    /**
     * Entity names that Main and the tests reuse when saving or looking up organisations, material
     * inventory info and inventory types.
     */
    public static final String ORG = "bos_org";
    public static final String MATERIAL = "bd_materialinventoryinfo";
    public static final String INV_TYPE = "bd_invtype";

    private Data() {
    }

    public static void load() {
        // Emptying the store first makes each call rebuild the same set from scratch, so tests can
        // call load before every case and add rows of their own, such as org 6 or manufacturing
        // info 352, without them reaching the next case.
        DataStore.clear();
        DynamicObject cny = save("bd_currency", 21, "number", "CNY");
        DynamicObject usd = save("bd_currency", 22, "number", "USD");
        // PCS is kept to whole numbers (precision 0) and BOX to two decimals, both rounding half
        // up.
        DynamicObject pcs = save(UnitConvertHelper.MEASURE_UNIT, 11, "number", "PCS", "precision", 0, "precisionaccount", BigDecimal.ROUND_HALF_UP);
        DynamicObject box = save(UnitConvertHelper.MEASURE_UNIT, 12, "number", "BOX", "precision", 2, "precisionaccount", BigDecimal.ROUND_HALF_UP);
        // Material 301, the bolt, converts from BOX (12) to PCS (11) at 10/1, so one box is ten
        // pieces; this is how the test's 30 PCS become 3 BOX. The nut has no conversion row.
        save(BaseDataServiceHelper.MU_CONV, 15, "material", 301L, "srcunit", 12L, "desunit", 11L, "numerator", 10, "denominator", 1);

        // The company is saved first because orgs 1 and 2 hold it as an object; orgs 3, 4 and 5
        // get no base currency.
        DynamicObject company = save(ORG, 3, "name", "Group company");
        save(ORG, 1, "name", "Plant A", "basecurrency", cny, "company", company);
        save(ORG, 2, "name", "Plant B", "basecurrency", usd, "company", company);
        save(ORG, 4, "name", "Purchasing");
        save(ORG, 5, "name", "Accounting A");
        // Relations name organisations by raw Long ids while other references hold loaded objects;
        // OMDyObjUtil.getDyObjId reads either form. Relation 61 leads from org 5 to org 1, and the
        // test expects org 1's outbound bill to take org 5 as supply owner, while org 2 is reached
        // only by relation 63, whose from-view type is another, and falls back to company 3.
        save(OrgUnitServiceHelper.ORG_RELATION, 61, "fromviewtype", "10", "fromorg", 5L, "toviewtype", "05", "toorg", 1L);
        save(OrgUnitServiceHelper.ORG_RELATION, 62, "fromviewtype", "02", "fromorg", 4L, "toviewtype", "05", "toorg", 1L);
        save(OrgUnitServiceHelper.ORG_RELATION, 63, "fromviewtype", "02", "fromorg", 4L, "toviewtype", "05", "toorg", 2L);
        // Only org 1 has a close account row; its outbound bills in the test get a book date one
        // day after this close date.
        save(CloseDateHelper.CLOSE_ACCOUNT, 71, "org", 1L, "closedate", date("2026-11-30"));

        // Only the bolt has an auxiliary unit (BOX) and a conversion direction; the test expects
        // its outbound entry's unit2nd to be BOX.
        DynamicObject bolt = save("bd_material", 301, "number", "Bolt", "baseunit", pcs, "auxptyunit", box, "unitconvertdir", "A");
        DynamicObject nut = save("bd_material", 302, "number", "Nut", "baseunit", pcs);
        // Inventory info rows 401 and 402 are what component entries reference as material; the
        // bolt is stocked in BOX, the nut in PCS.
        save(MATERIAL, 401, "masterid", bolt, "inventoryunit", box);
        save(MATERIAL, 402, "masterid", nut, "inventoryunit", pcs);
        // Minimum batch of 10 PCS for the bolt in org 1; for 23 PCS requested the test expects 30.
        save("bd_materialmftinfo", 351, "masterid", 301L, "minbatchnum", new BigDecimal(10), "minbatchunit", 11L, "createorg", 1L);
        // Planning yield of 0.9 for the nut in org 1.
        save(MaterialPlanQueryHelper.MATERIAL_PLAN, 451, "material", 402L, "createorg", 1L, "yield", new BigDecimal("0.9"));
        // BOM 481 with yield 0.98 is the one Main's bomChild entry carries.
        save("pdm_mftbom", 481, "yieldrate", new BigDecimal("0.98"));

        // Orders and their purchase orders: only the first supplier collaborates.
        DynamicObject collaborating = save("bd_supplier", 91, "name", "Collaborating supplier", "issuppcolla", "1");
        DynamicObject plain = save("bd_supplier", 92, "name", "Plain supplier", "issuppcolla", "0");
        // Tree entries are not saved on their own: they live in the collections of orders 9001 and
        // 9002, and the component lists below hold them directly as orderentryid.
        DynamicObject e9101 = obj("treeentryentity", 9101, "baseqty", new BigDecimal(100), "supplier", collaborating);
        DynamicObject e9103 = obj("treeentryentity", 9103, "baseqty", new BigDecimal(60), "supplier", collaborating);
        DynamicObject e9102 = obj("treeentryentity", 9102, "baseqty", new BigDecimal(40), "supplier", collaborating);
        DynamicObject e9201 = obj("treeentryentity", 9201, "baseqty", new BigDecimal(80), "supplier", plain);
        // Order 9001 holds entries 9101 and 9103, order 9002 entries 9102 and 9201; only 9201 is
        // from the plain supplier.
        save("om_mftorder", 9001, "treeentryentity", rows(e9101, e9103));
        save("om_mftorder", 9002, "treeentryentity", rows(e9102, e9201));
        // Purchase order 9301 covers entries 9101, 9102 and 9201 with billstatus C, while 9302
        // covers 9103 alone with billstatus A, so 9103's status differs from its siblings'.
        save("pm_purorderbill", 9301, "billstatus", "C", "billentry", rows(obj("billentry", 9311, "mftorderentryid", 9101L),
                obj("billentry", 9312, "mftorderentryid", 9102L), obj("billentry", 9313, "mftorderentryid", 9201L)));
        save("pm_purorderbill", 9302, "billstatus", "A", "billentry", rows(obj("billentry", 9321, "mftorderentryid", 9103L)));

        // Component lists of those order entries.
        save("om_mftstock", 7001, "isinitbill", true, "orderid", 9001L, "orderentryid", e9101, "stockentry", rows(
                obj("stockentry", 7101, "material", ref(MATERIAL, 401), "qtynumerator", 2, "qtydenominator", 1, "scraprate", 5, "fixscrap", 1,
                        "actissueqty", 30, "supplymode", "1", "considerminbatch", true, "baseqty", 23),
                obj("stockentry", 7102, "material", ref(MATERIAL, 402), "qtynumerator", 1, "qtydenominator", 4,
                        "supplymode", "1", "considerminbatch", false, "baseqty", 7)));
        // List 7002 belongs to entry 9102 and uses supply mode 2 with no minimum batch, unlike
        // list 7001's bolt entry.
        save("om_mftstock", 7002, "isinitbill", true, "orderid", 9002L, "orderentryid", e9102, "stockentry", rows(
                obj("stockentry", 7201, "material", ref(MATERIAL, 402), "qtynumerator", 3, "qtydenominator", 1,
                        "supplymode", "2", "considerminbatch", false, "baseqty", 12)));
        // Lists 7003 and 7004 are not initial lists; 7003's single entry has quantities but no
        // material, and Main's toOutOwners pushes it with no material to read.
        save("om_mftstock", 7003, "isinitbill", false, "orderid", 9001L, "orderentryid", e9103, "stockentry", rows(
                obj("stockentry", 7301, "useqty", 5, "wipqty", 5)));
        // List 7004 is saved without any stockentry collection.
        save("om_mftstock", 7004, "isinitbill", false, "orderid", 9002L, "orderentryid", e9201);
        // A collaborative list that the supplier has already audited.
        save("pur_modulelist", 9401, "orderentryid", 9103L, "billstatus", "C");

        // Component lists pushed to issue bills, and their outsourcing purchase orders.
        save("om_componentlist", 6501, "orderid", 9501L, "billno", "CL-0001", "considerminbatch", true);
        // Each component list points by orderid to one of the outsourcing purchase orders 9501 to
        // 9503, which differ in billstatus and closestatus; Main expects pushing CL-0003, whose
        // order is 9503, to be refused.
        save("om_componentlist", 6502, "orderid", 9502L, "billno", "CL-0002", "considerminbatch", false);
        save("om_componentlist", 6503, "orderid", 9503L, "billno", "CL-0003", "considerminbatch", false);
        save("pm_om_purorderbill", 9501, "billstatus", "C", "closestatus", "A");
        save("pm_om_purorderbill", 9502, "billstatus", "B", "closestatus", "B");
        save("pm_om_purorderbill", 9503, "billstatus", "A", "closestatus", "A");

        // The inventory scheme of outbound bills.
        DynamicObject ordinary = save(INV_TYPE, 41, "name", "Ordinary");
        DynamicObject consigned = save(INV_TYPE, 42, "name", "Consigned");
        DynamicObject unset = save(INV_TYPE, 43, "name", "Unset");
        DynamicObject available = save("bd_invstatus", 31, "name", "Available");
        // In scheme 801, type 41 is the default with org owner and keeper, type 42 uses supplier
        // owner and keeper, and type 43 sets neither; status 31 is the default, which the test
        // expects on outbound entries.
        save("im_invscheme", 801, "outownertype", "bos_org", "outinvtypeentry", rows(
                obj("outinvtypeentry", 811, "outinvtype", ordinary, "outownertype1", "bos_org", "outkeepertype1", "bos_org", "outinvtypeisdefault", true),
                obj("outinvtypeentry", 812, "outinvtype", consigned, "outownertype1", "bd_supplier", "outkeepertype1", "bd_supplier"),
                obj("outinvtypeentry", 813, "outinvtype", unset, "outownertype1", "", "outkeepertype1", "")),
                "outinvstatusentry", rows(obj("outinvstatusentry", 821, "outinvstatus", available, "outinvstatusisdefault", true)));
    }

    /** A new object of an entity, with its id and the given field values (name, value, ...). */
    public static DynamicObject obj(String entity, long id, Object... values) {
        // Values come in name/value pairs: an odd count throws ArrayIndexOutOfBoundsException on
        // the last name, and a name that is not a String throws ClassCastException. The id is set
        // before the pairs, so a pair named id would replace it.
        DynamicObject object = new DynamicObject(entity);
        object.set("id", id);
        for (int i = 0; i < values.length; i += 2) {
            object.set((String) values[i], values[i + 1]);
        }
        return object;
    }

    /** A new object stored in the data store. */
    public static DynamicObject save(String entity, long id, Object... values) {
        // Built through obj, then stored, and returned so callers can put the same object into
        // later rows.
        DynamicObject object = obj(entity, id, values);
        DataStore.save(object);
        return object;
    }

    /**
     * Looks up an object saved by load or by a test.
     */
    public static DynamicObject ref(String entity, long id) {
        return DataStore.get(entity, id);
    }

    /** A stored bill's entry row by its id. */
    public static DynamicObject entry(String entity, String entryKey, long id) {
        // Scans every stored bill of the entity and every row under entryKey, returning the first
        // row with the id, or null when none matches; Main's outBill and convertFromStock read the
        // result at once, so their ids must exist.
        for (DynamicObject bill : DataStore.all(entity)) {
            for (DynamicObject row : bill.getDynamicObjectCollection(entryKey)) {
                if (row.getLong("id") == id) {
                    return row;
                }
            }
        }
        return null;
    }

    public static DynamicObjectCollection rows(DynamicObject... rows) {
        DynamicObjectCollection collection = new DynamicObjectCollection();
        Collections.addAll(collection, rows);
        return collection;
    }

    /** Target objects each followed by its source row, as a map for Host.convert. */
    public static Map<DynamicObject, DynamicObject> links(DynamicObject... targetsAndSources) {
        // LinkedHashMap keeps the pairs in argument order, which Host.convert keeps when it
        // collects source rows; an odd count throws on the last target.
        Map<DynamicObject, DynamicObject> links = new LinkedHashMap<>();
        for (int i = 0; i < targetsAndSources.length; i += 2) {
            links.put(targetsAndSources[i], targetsAndSources[i + 1]);
        }
        return links;
    }

    public static Date date(String isoDate) {
        // The date is midnight in the system's default zone, so dates built here compare equal
        // with each other, as the test's book date check needs.
        return Date.from(LocalDate.parse(isoDate).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
