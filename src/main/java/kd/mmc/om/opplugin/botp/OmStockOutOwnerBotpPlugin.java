/*
 * Fills outbound owner type, keeper type and outbound owner on the entries of converted target
 * bills from each header's inventory scheme. Scheme ids are collected per header, then the
 * schemes' outbound-type rows are read and keyed by scheme id and outbound type id. Each entry
 * picks the row matching its own outbound type. When the owner type is bos_org and no owner is
 * set, an owner org is resolved from the header org through the same lookup and caches as the
 * stock-unit plugin.
 */
package kd.mmc.om.opplugin.botp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bd.mpdm.common.utils.AcctOrgUtil;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

public class OmStockOutOwnerBotpPlugin extends AbstractConvertPlugIn {
    /** 组织缓存 */
    private final Map<Long, DynamicObject> orgIdDycMaps = new HashMap<>(16);
    /**
     * Maps an inventory org id to its getFromOrgs result for the life of this plugin instance, so
     * repeated orgs skip the service call.
     */
    private final Map<Long,List<Long>> orgAccountMap = new HashMap<>(16);


    /**
     * 补充出库所有者类型、出库保管者类型及出库所有者
     */
    @Override
    public void afterConvert(AfterConvertEventArgs e) {
        // 委外分录内码
        List<Long> stockEntryIds = new ArrayList<>(16);
        // <委外分录内码，供货模式>
        Map<Long,String> stockEntryIdAndSupplyMode = new HashMap<>(16);

        // <方案id_库存类型, <出库所有者类型, 出库保管者类型>>
        Map<String,Map<String,String>> invSchemeIdAndOutOwnerType = new HashMap<>(16);

        String tgtMainType = this.getTgtMainType().toString();
        ExtendedDataEntity[] mftProOrders = e.getTargetExtDataEntitySet().FindByEntityKey(tgtMainType);
        // Also fills the two local collections as a side effect; the returned ids feed the scheme
        // query.
        List<Object> invSchemeIds = assSupplyMode(stockEntryIds, stockEntryIdAndSupplyMode, mftProOrders);
        // The entry-level fields make the query return one flat row per outbound-type row of each
        // scheme, not one per scheme.
        DynamicObjectCollection invSchemeDynColl = QueryServiceHelper.query("im_invscheme",
                "id,outinvtypeentry.outinvtype,outinvtypeentry.outownertype1,outinvtypeentry.outkeepertype1",
                new QFilter[]{new QFilter("id", "in", invSchemeIds)});
        for (DynamicObject invSchemeDyn: invSchemeDynColl) {
            Object invSchemeId = invSchemeDyn.get("id");
            Map<String,String> tmpMap = new HashMap<>(16);
            Object outinvtype = invSchemeDyn.get("outinvtypeentry.outinvtype");
            tmpMap.put("outownertype1", invSchemeDyn.getString("outinvtypeentry.outownertype1"));
            tmpMap.put("outkeepertype1",invSchemeDyn.getString("outinvtypeentry.outkeepertype1"));
            // Key is scheme id, underscore, outbound type id, e.g. scheme 100 with type 200 gives
            // "100_200". A type that is neither a DynamicObject nor a Long becomes "null" in the
            // key.
            invSchemeIdAndOutOwnerType.put(invSchemeId+"_"+getDyObjId(outinvtype), tmpMap);
        }
        // 组织
        Set<Long> orgIds = new HashSet<>(mftProOrders.length);
        for (ExtendedDataEntity mftProOrder: mftProOrders) {
            DynamicObject mftProOrderDyn = mftProOrder.getDataEntity();
            if (mftProOrderDyn.getDynamicObject("org")!=null) {
                orgIds.add(mftProOrderDyn.getDynamicObject("org").getLong("id"));
            }
        }
        // 批量获取组织对应的公司
        Map<Long, Long> batchsupplyOwner = new HashMap<>(16);
        if(!orgIds.isEmpty()) {
            // Company per org, the fallback owner when the org list lookup is empty.
            batchsupplyOwner = AcctOrgUtil.getBatchCompanyByOrgAndCorporation(orgIds);
        }
        for (ExtendedDataEntity mftProOrder: mftProOrders) {
            DynamicObject mftProOrderDyn = mftProOrder.getDataEntity();
            DynamicObject invScheme = mftProOrderDyn.getDynamicObject("invscheme");
            Object invSchemeId = invScheme.get("id");
            DynamicObjectCollection billEntry = mftProOrderDyn.getDynamicObjectCollection("billentry");
            for (DynamicObject entry: billEntry) {
                Object entryOutinvType = entry.get("outinvtype");
                Long entryOutinvTypeId = getDyObjId(entryOutinvType);
                DynamicObjectCollection outInvTypeEntry = invScheme.getDynamicObjectCollection("outinvtypeentry");
                // Every outbound-type row of the scheme is checked against the entry's type; the
                // flat query result is looked up by the same key format as above.
                for (DynamicObject dyn:outInvTypeEntry) {
                    Object outinvtype = dyn.get("outinvtype");
                    Long dyObjId = getDyObjId(outinvtype);
                    Map<String, String> outInvTypeMap = invSchemeIdAndOutOwnerType.get(invSchemeId + "_" + dyObjId);
                    // A row whose key the query did not give, such as one with no type, is skipped.
                    if (outInvTypeMap == null) {
                        continue;
                    }
                    String outOwnerType = outInvTypeMap.get("outownertype1");
                    String outKeeperType = outInvTypeMap.get("outkeepertype1");
                    // Rows for other types, and rows whose owner or keeper type is an empty
                    // string, leave the entry unchanged.
                    if (dyObjId == null || !dyObjId.equals(entryOutinvTypeId) || "".equals(outOwnerType) || "".equals(outKeeperType)) {
                        continue;
                    }
                    // 出库所有者类型
                    entry.set("outownertype", outOwnerType);
                    // 出库保管者类型
                    entry.set("outkeepertype", outKeeperType);
                    // 出库所有者
                    DynamicObject outowner = entry.getDynamicObject("outowner");
                    DynamicObject org = mftProOrderDyn.getDynamicObject("org");
                    // An owner is only resolved for type bos_org, an empty outowner and a header
                    // with an org.
                    if ("bos_org".equals(outOwnerType) && outowner == null && org != null) {
                        // 库存组织
                        Long invorgId = (Long) org.getPkValue();
                        List<Long> idList = null;
                        if (orgAccountMap.containsKey(invorgId)) {
                            idList = orgAccountMap.get(invorgId);
                        } else {
                            idList = OrgUnitServiceHelper.getFromOrgs("05", invorgId, "10");
                            orgAccountMap.put(invorgId, idList);
                        }
                        // The first org from getFromOrgs wins over the company from the batch
                        // lookup; ids of zero or below leave outowner unset.
                        Long acctOrgByMftOrg = batchsupplyOwner.get(invorgId);
                        if (idList != null && !idList.isEmpty()) {
                            acctOrgByMftOrg = idList.get(0);
                        }
                        if (acctOrgByMftOrg != null && acctOrgByMftOrg > 0) {
                            DynamicObject account = this.orgIdDycMaps.get(acctOrgByMftOrg);
                            if (account == null) {
                                account = BusinessDataServiceHelper.loadSingleFromCache(acctOrgByMftOrg, "bos_org");
                                this.orgIdDycMaps.put(acctOrgByMftOrg, account);
                            }
                            entry.set("outowner", account);
                        }
                    }
                }
            }
        }
    }

    /**
     * Gathers each header's scheme id (in header order, duplicates kept) and every entry's source
     * entry id, then reads the supply mode of those source entries from om_mftstock into the given
     * map.
     */
    private List<Object> assSupplyMode(List<Long> stockEntryIds,
                                 Map<Long,String> stockEntryIdAndSupplyMode,
                                 ExtendedDataEntity[] mftProOrders) {

        List<Object> invSchemeIds = new ArrayList<>(16);

        for (ExtendedDataEntity mftStockOrder: mftProOrders) {
            DynamicObject mftStockOrderDyn = mftStockOrder.getDataEntity();
            Object invScheme = mftStockOrderDyn.get("invscheme");
            invSchemeIds.add(getDyObjId(invScheme));
            DynamicObjectCollection billentry = mftStockOrderDyn.getDynamicObjectCollection("billentry");
            for (DynamicObject entry: billentry) {
                Long srcBillEntryid = entry.getLong("srcbillentryid");
                stockEntryIds.add(srcBillEntryid);
            }
        }
        QFilter qFilter = new QFilter("stockentry.id", "in", stockEntryIds);
        DynamicObjectCollection mftStockDynColl = QueryServiceHelper.query("om_mftstock",
                "stockentry,stockentry.id, stockentry.supplymode", new QFilter[]{qFilter});
        for (DynamicObject mftStockDyn: mftStockDynColl) {
            Long stockEntryId = mftStockDyn.getLong("stockentry.id");
            String supplyMode = mftStockDyn.getString("stockentry.supplymode");
            stockEntryIdAndSupplyMode.put(stockEntryId,supplyMode);
        }

        return invSchemeIds;
    }

    /**
     * Accepts a loaded DynamicObject, using its id field, or a raw Long id; null and any other
     * type give null.
     */
    public static Long getDyObjId(Object dyObj) {
        if(dyObj==null){
            return null;
        }else if(dyObj instanceof DynamicObject) {
            return ((DynamicObject) dyObj).getLong("id");
        }else if(dyObj instanceof Long) {
            return (Long) dyObj;
        } else {
            return null;
        }
    }

}
