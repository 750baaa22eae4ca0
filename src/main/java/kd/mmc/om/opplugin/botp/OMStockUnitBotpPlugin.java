/*
 * Completes target bills produced by a conversion from source rows. Before the source query, two
 * source fields are requested. After field mapping, each entry takes its units from the material.
 * After conversion, entries flagged for minimum batch get their base quantity rounded up to whole
 * batches, and quantities are re-derived from it. Each header then gets a settlement currency from
 * its org's base currency, and owner types, owner and default stock status from its inventory
 * scheme. The org-lookup caches are instance fields, so they carry over between afterConvert calls
 * on the same plugin instance.
 */
package kd.mmc.om.opplugin.botp;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bd.mpdm.business.helper.CloseDateHelper;
import kd.bd.mpdm.business.helper.InvBillBotpHelper;
import kd.bd.mpdm.common.mftorder.helper.BillUnitAndQtytHelper;
import kd.bd.mpdm.common.utils.AcctOrgUtil;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterBuildQueryParemeterEventArgs;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.UnitConvertHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

import org.apache.commons.collections4.CollectionUtils;

public class OMStockUnitBotpPlugin extends AbstractConvertPlugIn {

    private static final Log logger = LogFactory.getLog(OMStockUnitBotpPlugin.class);

    /**
     * Maps an inventory org id to the list from OrgUnitServiceHelper.getFromOrgs, so each org is
     * queried once per plugin instance; an empty or null result is cached too.
     */
    private final Map<Long,List<Long>> orgAccountMap = new HashMap<>(16);

    /** 组织缓存 */
    private final Map<Long, DynamicObject> orgIdDycMaps = new HashMap<>(16);

    /**
     * 增加源单查询字段
     */
    @Override
    public void afterBuildQueryParemeter(AfterBuildQueryParemeterEventArgs e) {
        // considerminbatch and baseqty are not otherwise read from the source, and afterConvert
        // reads both through getFldProperties from the first source row.
        super.afterBuildQueryParemeter(e);
        e.addSrcField("considerminbatch");
        e.addSrcField("baseqty");
    }

    /**
     * Replaces whatever mapping put into unit and baseunit: unit becomes the material's inventory
     * unit and baseunit the master's base unit. unit2nd is only overwritten when the master has an
     * auxiliary unit, otherwise the mapped value stays.
     */
    @Override
    public void afterFieldMapping(AfterFieldMappingEventArgs e) {
        ExtendedDataEntity[] entities = e.getTargetExtDataEntitySet().FindByEntityKey("billentry");

        if(entities == null || entities.length == 0) {
            return;
        }

        for (ExtendedDataEntity entity : entities) {
            DynamicObject material = entity.getDataEntity().getDynamicObject("material");
            if(material != null) {
                entity.getDataEntity().set("unit", material.getDynamicObject("inventoryunit"));
                final DynamicObject masterId = material.getDynamicObject("masterid");
                if (masterId != null) {
                    final DynamicObject baseunit = masterId.getDynamicObject("baseunit");
                    entity.getDataEntity().set("baseunit", baseunit);
                    // 辅助单位
                    if (masterId.getDynamicObject("auxptyunit") != null) {
                        entity.getDataEntity().set("unit2nd", masterId.getDynamicObject("auxptyunit"));
                    }
                }
            }
        }
    }

    /**
     * 按最小批量重新计算基本数量
     * */
    private void reCalBaseqty(DynamicObject masterId, DynamicObject dym, DynamicObject formEntity) {

        // 重取基本数量
        String tgtMainType = this.getTgtMainType().toString();
        HashSet<String> billnames = new HashSet<>();
        String field = "baseqty";
        String unit = "baseunit";

        billnames.add("im_mdc_mftomreqapplybill");
        billnames.add("im_mdc_omoutbill");
        billnames.add("im_mdc_omfeedbill");

        // Only the requisition-apply, outbound and feed bills are recalculated; other targets
        // return without touching any quantity.
        if (!billnames.contains(tgtMainType)) {
            return;
        }

        Object masterIdPkValue = masterId.getPkValue();
        DynamicObject useUnit = dym.getDynamicObject(unit);
        // precision becomes the result scale and precisionaccount the rounding mode in the final
        // division below.
        int precision = useUnit.getInt("precision");
        int precisionaccount = useUnit.getInt("precisionaccount");

        // Every manufacturing-info row for the material master is read, since one may exist per
        // creating org.
        QFilter materialInfoFilter = new QFilter("masterid", "=", masterIdPkValue);
        DataSet dataSet = QueryServiceHelper.queryDataSet("query_bd_materialmftinfo", "bd_materialmftinfo",
            "minbatchnum,minbatchunit,createorg,masterid", materialInfoFilter.toArray(), null);

        try {
            Set<String> bizOrgBillnames = new HashSet<>(4);
            bizOrgBillnames.add("im_mdc_omreturnbill");
            bizOrgBillnames.add("im_mdc_omoutbill");
            bizOrgBillnames.add("im_mdc_omfeedbill");
            String orgField = "org";
            // Return, outbound and feed bills keep their org in bizorg; other targets use org.
            if (bizOrgBillnames.contains(tgtMainType)) {
                orgField = "bizorg";
            }

            Map<Long, Row> materialMap = new HashMap<>(8);

            while(dataSet.hasNext()) {
                Row next = dataSet.next();
                // A row whose createorg equals the bill's org always replaces the stored row;
                // otherwise only the first row seen for that master is kept. The rounding below
                // then runs once, with the row that wins.
                if (Objects.equals(next.getLong("createorg"), Long.parseLong(formEntity.getDynamicObject(orgField).getPkValue().toString()))) {
                    materialMap.put(next.getLong("masterid"), next);
                } else {
                    materialMap.putIfAbsent(next.getLong("masterid"), next);
                }
            }
            for (Row next : materialMap.values()) {
                // No minimum batch means a batch of 1, and no batch unit means the entry's base
                // unit, so the conversion below is then between base units.
                BigDecimal minBatch = next.getBigDecimal("minbatchnum") == null ? BigDecimal.ONE: next.getBigDecimal("minbatchnum");
                Long minBatchUnit = next.getLong("minbatchunit") == null ? (Long)dym.getDynamicObject("baseunit").getPkValue() : next.getLong("minbatchunit");
                DynamicObject muConv = BaseDataServiceHelper.getMUConv((Long)masterIdPkValue, minBatchUnit, (Long)useUnit.getPkValue());
                // With no conversion or a zero numerator the base quantity stays as mapped.
                if (muConv != null && muConv.getInt("numerator") != 0) {
                    BigDecimal qty = dym.getBigDecimal(field);
                    // Number of batches, rounded up. Example: baseqty 23, minbatch 10, numerator 1,
                    // denominator 1 gives 23/10 rounded up to 3.
                    BigDecimal batchCount = qty.multiply(new BigDecimal(muConv.getInt("denominator"))).divide(minBatch.multiply(new BigDecimal(muConv.getInt("numerator"))), 0, BigDecimal.ROUND_CEILING);
                    // Batches back to a quantity in the use unit: 3 × 10 × 1 / 1 = 30, scaled to
                    // precision with precisionaccount rounding.
                    BigDecimal newBaseQty = batchCount.multiply(minBatch).multiply(new BigDecimal(muConv.getInt("numerator"))).divide(new BigDecimal(muConv.getInt("denominator")), precision, precisionaccount);
                    dym.set(field, newBaseQty);
                }

            }
        } finally {
            if (dataSet != null) {
                dataSet.close();
            }

        }
        // qty follows the new baseqty: converted when unit differs from baseunit, copied when they
        // match; skipped if either unit is missing.
        if (dym.getDynamicObject("unit") != null && dym.getDynamicObject("baseunit") != null) {

            if (!dym.getDynamicObject("unit").getPkValue().equals(dym.getDynamicObject("baseunit").getPkValue())) {
                dym.set("qty", BillUnitAndQtytHelper.getDesQtyConv(masterId, dym.getDynamicObject("baseunit"), dym.getBigDecimal("baseqty"), dym.getDynamicObject("unit")));
            } else {
                dym.set("qty", dym.getBigDecimal("baseqty"));
            }
        }
        BigDecimal useoutqty;
        BigDecimal useoutbaseqty;
        // For the requisition-apply bill the audited quantities equal the recalculated ones, and
        // unpicked = audited minus already used-out, where a missing used-out counts as zero.
        // Example: auditqty 30, useoutqty 12 gives unpickqty 18.
        if ("im_mdc_mftomreqapplybill".equals(tgtMainType)) {
            dym.set("auditqty", dym.getBigDecimal("qty"));
            dym.set("auditbaseqty", dym.getBigDecimal("baseqty"));
            useoutqty = dym.getBigDecimal("useoutqty") == null ? BigDecimal.ZERO : dym.getBigDecimal("useoutqty");
            useoutbaseqty = dym.getBigDecimal("useoutbaseqty") == null ? BigDecimal.ZERO : dym.getBigDecimal("useoutbaseqty");
            dym.set("unpickqty", dym.getBigDecimal("auditqty").subtract(useoutqty));
            dym.set("unpickbaseqty", dym.getBigDecimal("auditbaseqty").subtract(useoutbaseqty));
        }

    }

    /**
     * Runs in two passes. The first walks entries to apply minimum-batch rounding and the
     * auxiliary quantity. The second walks headers to set currency, owner data and book date. Both
     * passes depend on baseqty and units set during field mapping.
     */
    @Override
    public void afterConvert(AfterConvertEventArgs e) {
        ExtendedDataEntity[] entities = e.getTargetExtDataEntitySet().FindByEntityKey("billentry");

        Map<String, DynamicProperty> fldProperties = e.getFldProperties();

        for (ExtendedDataEntity entity : entities) {
            DynamicObject dym = entity.getDataEntity();
            DynamicObject material = entity.getDataEntity().getDynamicObject("material");
            if (material != null) {
                DynamicObject masterId = material.getDynamicObject("masterid");
                if (masterId != null) {
                    final DynamicProperty dynamicProperty = fldProperties.get("considerminbatch");
                    final DynamicProperty baseqtyProperty = fldProperties.get("baseqty");

                    // ConvertSource holds the source rows merged into this entry; only the first
                    // is used to read the source flags.
                    List<DynamicObject> srcRows = (List<DynamicObject>)entity.getValue("ConvertSource");
                    DynamicObject srcEntry = srcRows.get(0);

                    if (dynamicProperty != null) {
                        boolean considerMinBatch = (boolean)dynamicProperty.getValue(srcEntry);
                        if (considerMinBatch) {
                            // 按最小批量重算基本数量
                            DynamicObject formEntity = (DynamicObject) dym.getParent();
                            reCalBaseqty(masterId, dym, formEntity);
                        }
                    }

                    // 计算辅单位数量
                    if (masterId.getDynamicObject("auxptyunit") != null) {
                        String unitConvertDir = masterId.getString("unitconvertdir");
                        // Only directions A and C get an auxiliary quantity, computed from the
                        // final baseqty, so it follows any minimum-batch rounding above.
                        if ("A".equals(unitConvertDir) || "C".equals(unitConvertDir)) { // 依据转换率
                            BigDecimal baseQty = entity.getDataEntity().getBigDecimal("baseqty");
                            long auxptyUnitId = masterId.getDynamicObject("auxptyunit").getLong("id");
                            long baseUnitId = masterId.getDynamicObject("baseunit").getLong("id");
                            long id = masterId.getLong("id");
                            entity.getDataEntity().set("qtyunit2nd",
                                    UnitConvertHelper.calculateNewQty(baseQty, auxptyUnitId, baseUnitId, id, new StringBuilder()));
                        }
                    }
                }
            }
        }

        String tgtMainType = this.getTgtMainType().toString();
        ExtendedDataEntity[] billEntities = e.getTargetExtDataEntitySet().FindByEntityKey(tgtMainType);
        // 组织
        Set<Long> orgIds = new HashSet<>(billEntities.length);
        // 库存事务方案
        Set<Long> invSchemeIds = new HashSet<>(billEntities.length);
        for (int i = 0; i < billEntities.length; i++) {
            DynamicObject obj = billEntities[i].getDataEntity();
            if (obj.getDynamicObject("org") != null) {
                orgIds.add(obj.getDynamicObject("org").getLong("id"));
            }
            // Header types without an invscheme property are skipped here and in the owner step
            // below.
            if (obj.getDynamicObjectType().getProperties().containsKey("invscheme")) {
                if (obj.getDynamicObject("invscheme") != null) {
                    invSchemeIds.add(obj.getDynamicObject("invscheme").getLong("id"));
                }
            }
        }
        // 批量获取组织对应的公司
        Map<Long, Long> batchsupplyOwner = new HashMap<>(16);
        if (!orgIds.isEmpty()) {
            // Company per org, used below as the fallback supply owner.
            batchsupplyOwner = AcctOrgUtil.getBatchCompanyByOrgAndCorporation(orgIds);
        }
        // 获取核算组织本位币
        Map<Long, Long> currencyMap = new HashMap<>(128);
        if (CollectionUtils.isNotEmpty(orgIds)) {
            for (Long orgId : orgIds) {
                // The baseCurrencyID entry of each org's currency table; it can be null when none
                // is configured.
                currencyMap.put(orgId, InvBillBotpHelper.getCurrencyAndExRateTable(orgId).get("baseCurrencyID"));
            }
        }
        if (entities.length == 0) {
            return;
        }
        // 本位币
        Set<Long> baseCurrencyIds = new HashSet<>(currencyMap.values());
        // Any org without a base currency aborts the whole conversion with the localized message.
        boolean anyNull = baseCurrencyIds.stream().anyMatch(Objects::isNull);
        if (anyNull) {
            String errorMsg = ResManager.loadKDString("委外组件清单指定的供货组织所属的核算组织未进行本位币设置，请在“基础服务云→基础资料→财务数据→核算组织本位币设置”中进行设置。",
                    "OMStockUnitBotpPlugin_0", "mmc-om-opplugin", new Object[0]);
            throw new KDBizException(errorMsg);
        }
        QFilter filter = new QFilter("id", "in", baseCurrencyIds);
        // Currencies are loaded once by id and shared by all headers with the same org currency.
        Map<Object, DynamicObject> bdCurrency = BusinessDataServiceHelper.loadFromCache("bd_currency", new QFilter[]{filter});

        // 查询库存事务方案
        Map<Object, DynamicObject> invSchemeMap = InvBillBotpHelper.getInvScheme(invSchemeIds);
        for (int i = 0; i < billEntities.length; i++) {
            ExtendedDataEntity entity = billEntities[i];
            DynamicObject obj = entity.getDataEntity();
            DynamicObject org = obj.getDynamicObject("org");
            if (org != null) {
                Long currencyId = currencyMap.get(org.getLong("id"));
                obj.set("settlecurrency", bdCurrency.get(currencyId));
            }
            // 设置所有者类型、所有者
            if (obj.getDynamicObjectType().getProperties().containsKey("invscheme") && obj.getDynamicObject("invscheme") != null) {
                DynamicObjectCollection billEntry = obj.getDynamicObjectCollection("billentry");
                DynamicObject invScheme = invSchemeMap.get(obj.getDynamicObject("invscheme").getPkValue());
                // The header's supply owner type always comes from the scheme's outownertype,
                // overwriting the mapped value.
                obj.set("supplyownertype", invScheme.get("outownertype"));
                DynamicObject supplyowner = obj.getDynamicObject("supplyowner");
                // A supply owner is only filled when the type is bos_org, none is set yet and the
                // header has an org.
                if ("bos_org".equals(obj.getString("supplyownertype")) && supplyowner == null && org != null) {
                    // 库存组织
                    Long invorgId = (Long) org.getPkValue();
                    List<Long> idList = null;
                    if (orgAccountMap.containsKey(invorgId)) {
                        idList = orgAccountMap.get(invorgId);
                    } else {
                        idList = OrgUnitServiceHelper.getFromOrgs("05", invorgId, "10");
                        orgAccountMap.put(invorgId, idList);
                    }
                    Long acctOrgByMftOrg = batchsupplyOwner.get(org.getPkValue());
                    // The first org from getFromOrgs takes precedence; the company from the batch
                    // lookup is used only when that list is null or empty.
                    if (idList != null && !idList.isEmpty()) {
                        acctOrgByMftOrg = idList.get(0);
                    }
                    // Ids of zero or below are ignored, leaving supplyowner empty; loaded org
                    // objects are cached in orgIdDycMaps.
                    if (acctOrgByMftOrg != null && acctOrgByMftOrg > 0) {
                        DynamicObject account = this.orgIdDycMaps.get(acctOrgByMftOrg);
                        if (account == null) {
                            account = BusinessDataServiceHelper.loadSingleFromCache(acctOrgByMftOrg, "bos_org");
                            this.orgIdDycMaps.put(acctOrgByMftOrg, account);
                        }
                        obj.set("supplyowner", account);
                    }
                }
                DynamicObjectCollection outInvTypeEntry = invScheme.getDynamicObjectCollection("outinvtypeentry");
                List<DynamicObject> outinvtypeisdefault = outInvTypeEntry.stream().filter(row -> row.getBoolean("outinvtypeisdefault")).collect(Collectors.toList());
                DynamicObjectCollection outInvStatusEntry = invScheme.getDynamicObjectCollection("outinvstatusentry");
                List<DynamicObject> outinvstatusisdefault = outInvStatusEntry.stream().filter(row -> row.getBoolean("outinvstatusisdefault")).collect(Collectors.toList());
                // Every entry takes the scheme's owner type; the stock status is set only when the
                // scheme has a default status row, taking the first one.
                for (DynamicObject dynamicObject : billEntry) {
                    // 所有者类型
                    dynamicObject.set("outownertype", invScheme.get("outownertype"));
                    if (CollectionUtils.isNotEmpty(outinvstatusisdefault)) {
                        // 库存状态
                        dynamicObject.set("outinvstatus", outinvstatusisdefault.get(0).get("outinvstatus"));
                    }
                }
            }
            // 初始化关账日期
            CloseDateHelper.initBookDate(tgtMainType, obj, this.getSrcMainType());
        }

    }

}
