/*
 * The start: plays the host platform on the example's data set. Each method below fires one plug-in
 * as the platform does, on bills that the host's field mapping made, and the main method prints what
 * came out, in numbered blocks.
 */
package host;

import static host.Data.MATERIAL;
import static host.Data.ORG;
import static host.Data.date;
import static host.Data.links;
import static host.Data.obj;
import static host.Data.ref;
import static host.Data.rows;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.UnitConvertHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.mmc.om.opplugin.botp.OMStockUnitBotpPlugin;
import kd.mmc.om.opplugin.botp.OmStockOutOwnerBotpPlugin;
import kd.mmc.om.opplugin.botp.OrderToOmOrderConvertPlugin;
import kd.mmc.om.opplugin.botp.StockToOmStockConvertPlugin;
import kd.mmc.om.opplugin.botp.TechnicsToOMTechinsConvertPlugin;
import kd.mmc.om.opplugin.stock.OmStockAuditOp;
import kd.mmc.om.opplugin.stock.OmStockSaveOp;
import kd.mmc.om.opplugin.stock.OmStockUnAuditOp;
import kd.mmc.om.opplugin.stock.validator.OmStockUnAuditValidator;
import kd.mmc.om.opplugin.stockchange.botp.InvOuterBotpPlugin;

/**
 * Drives the example: each public static method builds the target bills a field mapping would
 * make, hands them to Host with their source rows, and returns them for main or the tests to
 * inspect.
 */
public final class Main {

    private Main() {
    }

    /**
     * All blocks run on one Data.load, and the operation blocks fetch component lists from the
     * store, so later blocks see what earlier operations left on those shared objects.
     */
    public static void main(String[] args) {
        Data.load();

        block("1. Save component lists (OmStockSaveOp)");
        // Only lists 7001 to 7003 are saved; 7004 has no entries and is first used by the audit.
        for (DynamicObject bill : save(7001, 7002, 7003)) {
            for (DynamicObject entry : bill.getDynamicObjectCollection("stockentry")) {
                print("list %s (initial %s) entry %s: useqty %s, wipqty %s", bill.getPkValue(), bill.get("isinitbill"),
                        entry.getPkValue(), entry.get("useqty"), entry.get("wipqty"));
            }
        }
        // CALLS is printed after the saves to show which operations OperationServiceHelper was
        // asked to run.
        print("operations run: %s", OperationServiceHelper.CALLS);

        block("2. Audit component lists (OmStockAuditOp)");
        // The audit takes all four lists in one call; the module lists printed afterwards show
        // what it left there.
        audit(7001, 7002, 7003, 7004);
        printModuleLists();

        block("3. Unaudit component lists (OmStockUnAuditOp)");
        // The lists go in two batches: the initial lists 7001 and 7002 first, then the non-initial
        // 7003 and 7004, for entry 9103, which has module list 9401, and entry 9201, from the
        // plain supplier; each batch is reported as unaudited or with its cancel message.
        for (long[] bills : new long[][] {{7001, 7002}, {7003, 7004}}) {
            String message = unaudit(bills);
            print("lists %s: %s", Arrays.toString(bills), message == null ? "unaudited" : "cancelled: " + message);
        }
        printModuleLists();

        block("4. Stock to outsourcing stock (StockToOmStockConvertPlugin)");
        for (DynamicObject bill : stockToOmStock()) {
            print("om_mftstock %s: forderid %s", bill.getPkValue(), bill.get("forderid"));
        }

        block("5. Technics to outsourcing technics (TechnicsToOMTechinsConvertPlugin)");
        for (DynamicObject bill : technicsToOmTechnics()) {
            print("om_mroute %s: manufactureorderid %s", bill.getPkValue(), bill.get("manufactureorderid"));
        }

        // The outsourcing orders are converted once, before block 6's heading, because blocks 6
        // and 7 print two views of the same result.
        List<DynamicObject> omOrders = orderToOmOrder();
        block("6. Order to outsourcing order, tree (OrderToOmOrderConvertPlugin)");
        // Only bill 8001 has child entries, so only its tree is printed; pid shows how each target
        // entry points to its parent.
        for (DynamicObject entry : omOrders.get(0).getDynamicObjectCollection("treeentryentity")) {
            print("entry %s (from %s): pid %s", entry.getPkValue(), entry.get("orderentryid"), entry.get("pid"));
        }

        block("7. Order to outsourcing order, values (OrderToOmOrderConvertPlugin)");
        for (DynamicObject bill : omOrders) {
            print("om_mftorder %s of %s", bill.get("billno"), bill.get("org.name"));
            for (DynamicObject entry : bill.getDynamicObjectCollection("treeentryentity")) {
                print("  entry from %s: purorg %s, headbillno %s, qty %s, planqty %s, planbaseqty %s, inwarmax %s, inwarmin %s,"
                        + " repmaxqty %s, repminqty %s, estscrapqty %s", entry.get("orderentryid"), entry.get("purorg.name"),
                        entry.get("headbillno"), entry.get("qty"), entry.get("planqty"), entry.get("planbaseqty"), entry.get("inwarmax"),
                        entry.get("inwarmin"), entry.get("repmaxqty"), entry.get("repminqty"), entry.get("estscrapqty"));
            }
        }

        block("8. Component list to outsourcing outbound bills (OMStockUnitBotpPlugin)");
        // Org 1's bill carries entries 7101 and 7102 and org 2's carries 7201, so currency, supply
        // owner and book date are worked out per organisation.
        for (DynamicObject bill : toOutBills("im_mdc_omoutbill", outBill(1, "2026-11-20", 7101, 7102), outBill(2, "2026-12-10", 7201))) {
            print("im_mdc_omoutbill of %s: settlecurrency %s, supplyownertype %s, supplyowner %s, bookdate %tF", bill.get("org.name"),
                    bill.get("settlecurrency.number"), bill.get("supplyownertype"), bill.get("supplyowner.name"), bill.get("bookdate"));
            for (DynamicObject entry : bill.getDynamicObjectCollection("billentry")) {
                print("  entry from %s: unit %s, baseunit %s, unit2nd %s, baseqty %s, qty %s, qtyunit2nd %s, outownertype %s, outinvstatus %s",
                        entry.get("srcbillentryid"), entry.get("unit.number"), entry.get("baseunit.number"), entry.get("unit2nd.number"),
                        entry.get("baseqty"), entry.get("qty"), entry.get("qtyunit2nd"), entry.get("outownertype"), entry.get("outinvstatus.name"));
            }
        }

        block("9. Component list to outsourcing issue bills (InvOuterBotpPlugin)");
        // Lists CL-0001 and CL-0002 are both pushed for org 1; the printed source is the list
        // number each bill was built from.
        for (DynamicObject bill : toIssueBills(ref(ORG, 1), 6501, 6502)) {
            print("im_mdc_omproorder from %s: supplyowner %s, settlecurrency %s, bookdate %tF", bill.get("source"),
                    bill.get("supplyowner.name"), bill.get("settlecurrency.number"), bill.get("bookdate"));
            for (DynamicObject entry : bill.getDynamicObjectCollection("billentry")) {
                print("  entry: material %s, unit %s, unit2nd %s, qty %s, baseqty %s, qtyunit2nd %s", entry.get("material.masterid.number"),
                        entry.get("unit.number"), entry.get("unit2nd.number"), entry.get("qty"), entry.get("baseqty"), entry.get("qtyunit2nd"));
            }
        }
        // CL-0003 is pushed alone, and the KDException it is expected to raise is caught so block
        // 10 still runs.
        try {
            toIssueBills(ref(ORG, 1), 6503);
        } catch (KDException e) {
            print("list CL-0003 refused: %s", e.getMessage());
        }

        block("10. Outbound owners (OmStockOutOwnerBotpPlugin)");
        for (DynamicObject bill : toOutOwners()) {
            for (DynamicObject entry : bill.getDynamicObjectCollection("billentry")) {
                print("bill of %s, entry from %s, type %s: outownertype %s, outkeepertype %s, outowner %s", bill.get("org.name"),
                        entry.get("srcbillentryid"), entry.get("outinvtype.name"), entry.get("outownertype"), entry.get("outkeepertype"),
                        entry.get("outowner.name"));
            }
        }
    }

    /** Saves component lists. */
    public static DynamicObject[] save(long... billIds) {
        // The stored objects are returned, so the caller prints their state after the operation.
        DynamicObject[] bills = stocks(billIds);
        Host.operate(new OmStockSaveOp(), "om_mftstock", bills);
        return bills;
    }

    /** Audits component lists. */
    public static void audit(long... billIds) {
        // The result of operate is dropped, so a cancelled audit is not reported here.
        Host.operate(new OmStockAuditOp(), "om_mftstock", stocks(billIds));
    }

    /** Unaudits component lists; null when it went through, else the message it was cancelled with. */
    public static String unaudit(long... billIds) {
        // The validator is called with no bills, before the operation, and its result is not used.
        new OmStockUnAuditValidator().validate();
        OmStockUnAuditOp unaudit = new OmStockUnAuditOp();
        // operate returns false when the plug-in cancelled before its transaction, and only then
        // is the plug-in's operation result read for a message.
        return Host.operate(unaudit, "om_mftstock", stocks(billIds)) ? null : unaudit.getOperationResult().getMessage();
    }

    private static DynamicObject[] stocks(long... billIds) {
        // Each id must name a stored om_mftstock; the array keeps the order of the ids.
        return Arrays.stream(billIds).mapToObj(id -> ref("om_mftstock", id)).toArray(DynamicObject[]::new);
    }

    /** Two production component lists pushed to outsourcing ones. */
    public static List<DynamicObject> stockToOmStock() {
        // The two source rows carry orderentryid 9101 and 9102, tree entries of orders 9001 and
        // 9002.
        return headerPush(new StockToOmStockConvertPlugin(), "pom_mftstock", "om_mftstock", "orderentryid", 9101L, 9102L);
    }

    /** Two production routes pushed to outsourcing ones. */
    public static List<DynamicObject> technicsToOmTechnics() {
        // The source rows carry mftentryseq 9101 and 9201, tree entries of orders 9001 and 9002.
        return headerPush(new TechnicsToOMTechinsConvertPlugin(), "pom_mroute", "om_mroute", "mftentryseq", 9101L, 9201L);
    }

    /** One target bill, numbered from 1, for each source row holding field with one of the values. */
    private static List<DynamicObject> headerPush(AbstractConvertPlugIn plugIn, String srcEntity, String tgtEntity, String field, long... values) {
        // Target ids run from 1 and each source row takes the same id, read after the add: values
        // 9101 and 9102 give target 1 with source 1 holding 9101, and target 2 with source 2
        // holding 9102. With entryKey null, Host passes only the bill headers.
        List<DynamicObject> bills = new ArrayList<>();
        Map<DynamicObject, DynamicObject> sourceOf = new LinkedHashMap<>();
        for (long value : values) {
            DynamicObject bill = obj(tgtEntity, bills.size() + 1);
            bills.add(bill);
            sourceOf.put(bill, obj(srcEntity, bills.size(), field, value));
        }
        Host.convert(plugIn, srcEntity, tgtEntity, null, bills, sourceOf);
        return bills;
    }

    /**
     * Three production orders pushed to outsourcing orders, the first a parent entry with two
     * children, two of them in organisation 1.
     */
    public static List<DynamicObject> orderToOmOrder() {
        // Units are looked up in the store rather than built anew, so the entries reference the
        // stored base data.
        DynamicObject pcs = ref(UnitConvertHelper.MEASURE_UNIT, 11);
        DynamicObject box = ref(UnitConvertHelper.MEASURE_UNIT, 12);
        // The parent bolt entry carries 100 PCS in BOX with quantity and report limits and a yield
        // of 0.95, the nut child 40 PCS, and the BOM child 50 PCS of bolt with BOM 481, whose
        // yield is 0.98.
        DynamicObject parent = obj("treeentryentity", 0, "orderentryid", 6101L, "material", ref(MATERIAL, 401), "unit", box, "baseunit", pcs,
                "baseqty", new BigDecimal(100), "iscontrolqty", true, "rcvinhighlimit", 5, "rcvinlowlimit", 3,
                "isconreportqty", true, "repmaxrate", 10, "repminrate", 10, "yieldrate", new BigDecimal("0.95"));
        DynamicObject child = obj("treeentryentity", 0, "orderentryid", 6102L, "material", ref(MATERIAL, 402), "unit", pcs, "baseunit", pcs,
                "baseqty", new BigDecimal(40));
        DynamicObject bomChild = obj("treeentryentity", 0, "orderentryid", 6103L, "material", ref(MATERIAL, 401), "unit", box, "baseunit", pcs,
                "baseqty", new BigDecimal(50), "bomid", ref("pdm_mftbom", 481));
        DynamicObject second = obj("treeentryentity", 0, "orderentryid", 6201L, "material", ref(MATERIAL, 402), "unit", pcs, "baseunit", pcs,
                "baseqty", new BigDecimal(10));
        DynamicObject third = obj("treeentryentity", 0, "orderentryid", 6301L, "material", ref(MATERIAL, 402), "unit", pcs, "baseunit", pcs,
                "baseqty", new BigDecimal(20));
        // Bills 8001 and 8002 belong to org 1 and 8003 to org 2, and each entry maps to its own
        // source row.
        List<DynamicObject> bills = Arrays.asList(obj("om_mftorder", 8001, "org", ref(ORG, 1), "treeentryentity", rows(parent, child, bomChild)),
                obj("om_mftorder", 8002, "org", ref(ORG, 1), "treeentryentity", rows(second)),
                obj("om_mftorder", 8003, "org", ref(ORG, 2), "treeentryentity", rows(third)));
        // In the source rows pid 0 marks a top entry, while 6102 and 6103 name 6101 as parent;
        // every target entry has id 0, so only orderentryid tells them apart in the output.
        Host.convert(new OrderToOmOrderConvertPlugin(), "pom_mftorder", "om_mftorder", "treeentryentity", bills, links(
                parent, orderRow(6100, 6101, 0), child, orderRow(6100, 6102, 6101), bomChild, orderRow(6100, 6103, 6101),
                second, orderRow(6200, 6201, 0), third, orderRow(6300, 6301, 0)));
        return bills;
    }

    private static DynamicObject orderRow(long billId, long entryId, long pid) {
        // The entry id sits under the dotted name treeentryentity.id on the source row, next to
        // its pid.
        return obj("pom_mftorder", billId, "treeentryentity.id", entryId, "pid", pid);
    }

    /** A bill that the field mapping made from component list entries, with its organisation and business date. */
    public static DynamicObject outBill(long orgId, String biztime, long... stockEntryIds) {
        // Each entry starts with qty equal to the source list's baseqty; for entry 7101 that is
        // 23, and the test expects qty 3 BOX once the plug-in has run.
        DynamicObjectCollection entries = new DynamicObjectCollection();
        for (long stockEntryId : stockEntryIds) {
            // Every stock entry id must be in a stored list, since the result is read without a
            // null check.
            DynamicObject source = Data.entry("om_mftstock", "stockentry", stockEntryId);
            entries.add(obj("billentry", 0, "srcbillentryid", stockEntryId, "material", source.get("material"),
                    "baseqty", source.get("baseqty"), "qty", source.get("baseqty")));
        }
        return obj("im_mdc_omoutbill", 0, "org", ref(ORG, orgId), "bizorg", ref(ORG, orgId), "invscheme", ref("im_invscheme", 801),
                "biztime", date(biztime), "billentry", entries);
    }

    /** Component list entries pushed to inventory bills of the target entity. */
    public static List<DynamicObject> toOutBills(String tgtEntity, DynamicObject... bills) {
        return convertFromStock(new OMStockUnitBotpPlugin(), tgtEntity, bills);
    }

    /** Outbound bills, their entries of inventory types 41, 42, 43 and 41. */
    public static List<DynamicObject> toOutOwners() {
        // The first bill, of org 1, gets entries 7101, 7102 and 7201; the second, of org 2, gets
        // 7301, which has no material.
        DynamicObject first = outBill(1, "2026-12-10", 7101, 7102, 7201);
        DynamicObject second = outBill(2, "2026-12-10", 7301);
        long[] invTypes = {41, 42, 43, 41};
        // i runs across both bills' entries in order, so invTypes must hold one type per entry,
        // four in all: 7101 gets 41, 7102 42, 7201 43 and 7301 41.
        int i = 0;
        for (DynamicObject bill : Arrays.asList(first, second)) {
            for (DynamicObject entry : bill.getDynamicObjectCollection("billentry")) {
                entry.set("outinvtype", ref(Data.INV_TYPE, invTypes[i++]));
            }
        }
        return convertFromStock(new OmStockOutOwnerBotpPlugin(), "im_mdc_omoutbill", first, second);
    }

    private static List<DynamicObject> convertFromStock(AbstractConvertPlugIn plugIn, String tgtEntity, DynamicObject... bills) {
        // Every target entry is mapped to the stock entry named by its srcbillentryid; the bills
        // themselves get no source, so Host gives each bill the distinct rows of its entries.
        Map<DynamicObject, DynamicObject> sourceOf = new LinkedHashMap<>();
        for (DynamicObject bill : bills) {
            for (DynamicObject entry : bill.getDynamicObjectCollection("billentry")) {
                sourceOf.put(entry, Data.entry("om_mftstock", "stockentry", entry.getLong("srcbillentryid")));
            }
        }
        Host.convert(plugIn, "om_mftstock", tgtEntity, "billentry", Arrays.asList(bills), sourceOf);
        return Arrays.asList(bills);
    }

    /** Each component list pushed to an issue bill of the organisation, with 23 bolts and 5 nuts. */
    public static List<DynamicObject> toIssueBills(DynamicObject org, long... listIds) {
        // The same organisation is repeated once per list.
        return toIssueBillsOfOrgs(Collections.nCopies(listIds.length, org), listIds);
    }

    /** The same with an organisation per list: list i is pushed to a bill of orgs.get(i). */
    public static List<DynamicObject> toIssueBillsOfOrgs(List<DynamicObject> orgs, long... listIds) {
        // orgs.get(i) is read for each list id, so an orgs list shorter than listIds throws
        // IndexOutOfBoundsException.
        DynamicObject pcs = ref(UnitConvertHelper.MEASURE_UNIT, 11);
        List<DynamicObject> bills = new ArrayList<>();
        Map<DynamicObject, DynamicObject> sourceOf = new LinkedHashMap<>();
        for (int i = 0; i < listIds.length; i++) {
            long listId = listIds[i];
            DynamicObject org = orgs.get(i);
            // Every bill gets the same two entries, 23 PCS of bolt and 5 PCS of nut, and the
            // list's billno as its source.
            DynamicObject bill = obj("im_mdc_omproorder", 0, "org", org, "bizorg", org, "biztime", date("2026-11-25"),
                    "source", ref("om_componentlist", listId).get("billno"), "billentry", rows(
                    obj("billentry", 0, "material", ref(MATERIAL, 401), "baseunit", pcs, "qty", new BigDecimal(23), "baseqty", new BigDecimal(23)),
                    obj("billentry", 0, "material", ref(MATERIAL, 402), "baseunit", pcs, "qty", new BigDecimal(5), "baseqty", new BigDecimal(5))));
            bills.add(bill);
            // Only the bill is mapped to its component list, so its two entries share that source
            // row.
            sourceOf.put(bill, ref("om_componentlist", listId));
        }
        Host.convert(new InvOuterBotpPlugin(), "om_componentlist", "im_mdc_omproorder", "billentry", bills, sourceOf);
        return bills;
    }

    private static void printModuleLists() {
        // An empty filter array reads every module list row, with its id, orderentryid and
        // billstatus.
        for (DynamicObject list : QueryServiceHelper.query("pur_modulelist", "id,orderentryid,billstatus", new QFilter[0])) {
            print("pur_modulelist %s: order entry %s, status %s", list.get("id"), list.get("orderentryid"), list.get("billstatus"));
        }
    }

    private static void block(String title) {
        System.out.println();
        System.out.println("== " + title + " ==");
    }

    private static void print(String format, Object... args) {
        System.out.println(String.format(format, args));
    }
}
