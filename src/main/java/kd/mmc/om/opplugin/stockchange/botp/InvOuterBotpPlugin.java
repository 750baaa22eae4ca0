/*
 * Turns outsourcing component lists into target inventory bills during a push-down conversion,
 * hooking the platform's convert events in the order they fire. The query stage adds the source
 * flag considerminbatch. Once source rows are loaded, two batched queries check the outsourcing
 * order linked to each list, and the first failing row aborts the whole conversion. After field
 * mapping, each entry gets its units and may have its qty raised to whole minimum batches. After
 * conversion, the auxiliary quantity is computed, header fields are filled from a remote scmc
 * service, and the book date is initialised.
 */
package kd.mmc.om.opplugin.stockchange.botp;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bd.mpdm.business.helper.CloseDateHelper;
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
import kd.bos.entity.botp.plugin.args.AfterGetSourceDataEventArgs;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.mmc.om.common.utils.UnitRateConvertUtil;

/** @description 委外组件清单下推转换插件：校验关联委外订单、按最小批量重算数量、设置辅助数量及单据头信息 */
public class InvOuterBotpPlugin extends AbstractConvertPlugIn {

    /**
     * Entity read in afterGetSourceData to find each source list's orderid and billno.
     */
    private static final String OM_COMPONENT_LIST = "om_componentlist";
    private static final String PM_OM_PUR_ORDER_BILL = "pm_om_purorderbill";

    /** 单据名称 **/
    private static Map<String,String> BILL_MAP = new HashMap<>();
    static {
        // Keys are target entity names and values are display names used only in error messages; a
        // target not listed here shows as an empty string in the message.
        BILL_MAP.put("im_mdc_omproorder", ResManager.loadKDString("委外领料单", "InvOuterBotpPlugin_4", "mmc-om-opplugin", new Object[0]));
        BILL_MAP.put("im_mdc_omreturnorder", ResManager.loadKDString("委外退料单", "InvOuterBotpPlugin_5", "mmc-om-opplugin", new Object[0]));
    }

    /**
     * The source field added here is what afterFieldMapping later reads through getFldProperties
     * to decide whether to round quantities to the minimum batch.
     */
    @Override
    public void afterBuildQueryParemeter(AfterBuildQueryParemeterEventArgs e) {
        super.afterBuildQueryParemeter(e);
        // 添加源单字段
        e.addSrcField("considerminbatch");
    }

    /**
     * Rejects the whole push when any source list lacks a linked order or the order is in a
     * disallowed state, before any target data is built.
     */
    @Override
    public void afterGetSourceData(AfterGetSourceDataEventArgs e) {
        super.afterGetSourceData(e);
        String name = this.getTgtMainType().getName();
        // 校验源单组件清单关联的委外订单是否存在且状态允许下推
        Set<Object> stockIds = e.getSourceRows().stream().filter(Objects::nonNull).map(t -> t.get("id")).collect(Collectors.toSet());
        Set<Long> orderIds = new HashSet<>();
        // 查询组件清单及其关联的委外订单
        Map<Long, Object[]> stockIdMap = new HashMap<>();
        // One batched query for all source ids keeps database calls constant; each list maps to
        // {orderid, billno} for lookup in the loop below.
        try (DataSet dataSet = QueryServiceHelper.queryDataSet("queryOmComponentList", OM_COMPONENT_LIST, "id, orderid, billno",
                new QFilter[] {new QFilter("id", "in", stockIds)}, null)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                stockIdMap.put(row.getLong("id"), new Object[] {row.getLong("orderid"), row.getString("billno")});
                orderIds.add(row.getLong("orderid"));
            }
        }
        // 根据委外订单id查询订单状态
        Map<Long, String[]> orderIdMap = new HashMap<>();
        // Orders are also fetched in one batch, keyed by id, as {closestatus, billstatus}.
        try (DataSet dataSet = QueryServiceHelper.queryDataSet("queryPmOmPurOrderBill", PM_OM_PUR_ORDER_BILL, "id, closestatus, billstatus",
                new QFilter[] {new QFilter("id", "in", orderIds)}, null)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                orderIdMap.put(row.getLong("id"), new String[] {row.getString("closestatus"), row.getString("billstatus")});
            }
        }
        for (DynamicObject object : e.getSourceRows()) {
            if (object == null) {
                continue;
            }
            Long orderid = (Long) stockIdMap.get(object.getLong("id"))[0];
            String billno = (String) stockIdMap.get(object.getLong("id"))[1];
            // An orderid with no row in the order query means the linked order does not exist, so
            // the conversion stops with that list's bill number.
            if (!orderIdMap.containsKey(orderid)) {
                String format = String.format(ResManager.loadKDString("委外组件清单%1$s缺少关联的委外订单，无法下推%2$s。", "InvOuterBotpPlugin_6", "mmc-om-opplugin", new Object[0]), billno, BILL_MAP.get(name) == null ? "" : BILL_MAP.get(name));
                ErrorCode ec = new ErrorCode("botp", format);
                throw new KDBizException(ec, new Object[0]);
            }
            String closestatus = orderIdMap.get(orderid)[0];
            String billstatus = orderIdMap.get(orderid)[1];
            // A row passes when closestatus is "B" or billstatus is "C"; any other combination
            // falls through to the exception below.
            if ("B".equals(closestatus) || "C".equals(billstatus)) {
                continue;
            }
            String format = String.format(ResManager.loadKDString("委外组件清单%1$s关联的委外订单不为审核，无法下推%2$s。", "InvOuterBotpPlugin_7", "mmc-om-opplugin", new Object[0]), billno, BILL_MAP.get(name) == null ? "" : BILL_MAP.get(name));
            ErrorCode ec = new ErrorCode("botp", format);
            throw new KDBizException(ec, new Object[0]);
        }

    }

    /**
     * Runs per target entry after mapping: sets the unit from the material's inventoryunit, may
     * recalculate qty, and sets unit2nd from the master data's auxptyunit when present.
     */
    public void afterFieldMapping(AfterFieldMappingEventArgs e) {
        // 查询目标单据的分录实体key为billentry的实体
        ExtendedDataEntity[] entities = e.getTargetExtDataEntitySet().FindByEntityKey("billentry");
        Map<String, DynamicProperty> fldProperties = e.getFldProperties();
        if (entities == null || entities.length == 0) {
            return;
        }
        // 遍历entities
        for (ExtendedDataEntity entity : entities) {
            DynamicObject dym = entity.getDataEntity();
            DynamicObject material = dym.getDynamicObject("material");
            if (material != null) {
                entity.getDataEntity().set("unit", material.getDynamicObject("inventoryunit"));
                DynamicObject masterId = material.getDynamicObject("masterid");
                if (masterId != null) {
                    DynamicProperty dynamicProperty = fldProperties.get("considerminbatch");
                    // The first source row linked to this entry supplies the considerminbatch
                    // value.
                    List<DynamicObject> srcRows = (List<DynamicObject>) entity.getValue("ConvertSource");
                    DynamicObject srcEntry = srcRows.get(0);
                    if (dynamicProperty != null) {
                        // A null stored value would fail on unboxing here, so the flag is expected
                        // to be set on every source row.
                        boolean considerMinBatch = (Boolean) dynamicProperty.getValue(srcEntry);
                        if (considerMinBatch) {
                            DynamicObject formEntity = (DynamicObject) dym.getParent();
                            reCalBaseqty(masterId, dym, formEntity);
                        }
                    }
                    if (masterId.getDynamicObject("auxptyunit") != null) {
                        entity.getDataEntity().set("unit2nd", masterId.getDynamicObject("auxptyunit"));
                    }
                }
            }
        }
    }

    /**
     * @description 按最小批量重算数量
     */
    private void reCalBaseqty(DynamicObject masterId, DynamicObject dym, DynamicObject formEntity) {
        //获取目标单据类型
        String tgtMainType = this.getTgtMainType().toString();
        // Recalculation applies only when the target is one of these two bill types; for any other
        // target the qty from mapping is kept.
        HashSet<String> billnames = new HashSet<>();
        billnames.add("im_mdc_omproorder");
        billnames.add("im_mdc_omfeedorder");
        if (!billnames.contains(tgtMainType)) {
            return;
        }
        Object masterIdPkValue = masterId.getPkValue();
        DynamicObject baseunit = dym.getDynamicObject("baseunit");
        // precision is the scale of the result, and precisionaccount is passed as the rounding
        // mode of the final divide.
        int precision = baseunit.getInt("precision");
        int precisionaccount = baseunit.getInt("precisionaccount");
        QFilter materialInfoFilter = new QFilter("masterid", "=", masterIdPkValue);
        // Manufacturing info rows for one master material; several may exist, one per createorg.
        try (DataSet dataSet = QueryServiceHelper.queryDataSet("query_bd_materialmftinfo", "bd_materialmftinfo",
            "minbatchnum,minbatchunit,createorg,masterid", materialInfoFilter.toArray(), null)) {
            String orgField  = "bizorg";
            Map<Long, Row> materialMap = new HashMap<>(8);
            while(dataSet.hasNext()) {
                Row next = dataSet.next();
                // A row created by the header's bizorg replaces any earlier entry, while rows from
                // other orgs are kept only if none is stored yet (putIfAbsent), so the bizorg row
                // wins over other orgs; qty is then rounded once, with the winning row.
                if (Objects.equals(next.getLong("createorg"), Long.parseLong(formEntity.getDynamicObject(orgField).getPkValue().toString()))) {
                    materialMap.put(next.getLong("masterid"), next);
                } else {
                    materialMap.putIfAbsent(next.getLong("masterid"), next);
                }
            }
            for (Row next : materialMap.values()) {
                // With no minbatchnum the batch is 1, and with no minbatchunit the master's base
                // unit is used, so the conversion below becomes base-to-base.
                BigDecimal minBatch = next.getBigDecimal("minbatchnum") == null ? BigDecimal.ONE : next.getBigDecimal("minbatchnum");
                Long minBatchUnit = next.getLong("minbatchunit") == null ? (Long) masterId.getDynamicObject("baseunit").getPkValue() : next.getLong("minbatchunit");
                DynamicObject muConv = BaseDataServiceHelper.getMUConv((Long) masterIdPkValue, minBatchUnit, (Long) baseunit.getPkValue());
                // 存在换算率
                if (muConv == null || muConv.getInt("numerator") == 0) {
                    continue;
                }
                BigDecimal qty = dym.getBigDecimal("qty");
                // Rounding up gives the smallest number of batches covering qty. Example: qty 7,
                // minBatch 5, numerator 1, denominator 1 gives 7/5 rounded up to 2.
                BigDecimal batchCount = qty.multiply(new BigDecimal(muConv.getInt("denominator"))).divide(minBatch.multiply(new BigDecimal(muConv.getInt("numerator"))), 0, BigDecimal.ROUND_CEILING);
                // Turns the batch count back into a quantity: 2 × 5 × 1 / 1 = 10, which is stored
                // as the new qty.
                BigDecimal newQty = batchCount.multiply(minBatch).multiply(new BigDecimal(muConv.getInt("numerator"))).divide(new BigDecimal(muConv.getInt("denominator")), precision, precisionaccount);
                dym.set("qty", newQty);
            }
        }
    }


    /**
     *  @description  转单后计算辅助数量，并设置单据头信息
     */
    @Override
    public void afterConvert(AfterConvertEventArgs e) {
        // The auxiliary quantity is worked out here, after conversion, so it uses the final
        // baseqty rather than the value at field-mapping time.
        ExtendedDataEntity[] entities = e.getTargetExtDataEntitySet().FindByEntityKey("billentry");
        for (ExtendedDataEntity entity : entities) {
            DynamicObject dym = entity.getDataEntity();
            DynamicObject material = dym.getDynamicObject("material");
            if (material != null) {
                DynamicObject masterId = material.getDynamicObject("masterid");
                if (masterId == null) {
                    continue;
                }
                // 判断物料主数据是否存在辅单位
                if (masterId.getDynamicObject("auxptyunit") != null) {
                    // 根据主数据id查询换算率
                    BigDecimal unitRateConvert = UnitRateConvertUtil.getUnitRateConvert(masterId.getLong("id"), masterId.getDynamicObject("baseunit").getLong("id"), masterId.getDynamicObject("auxptyunit").getLong("id"));
                    // qtyunit2nd = baseqty × rate from base unit to auxiliary unit; for example,
                    // baseqty 10 at rate 0.5 gives 5.
                    entity.getDataEntity().set("qtyunit2nd", entity.getDataEntity().getBigDecimal("baseqty").multiply(unitRateConvert));
                }
            }
        }

        // 获取目标单据类型
        String tgtMainType = this.getTgtMainType().toString();
        // 查询目标单据头的实体key为tgtMainType的实体
        ExtendedDataEntity[] billEntities = e.getTargetExtDataEntitySet().FindByEntityKey(tgtMainType);
        // Each target header is handled separately, with its own entries sent to the remote
        // service.
        for (int i=0;i<billEntities.length;i++) {
            ExtendedDataEntity entity = billEntities[i];
            DynamicObject obj = entity.getDataEntity();
            DynamicObjectCollection entrycols = obj.getDynamicObjectCollection("billentry");
            DynamicObject result = null;
            // The service is called only when the header has entries, so empty bills keep their
            // mapped header values.
            if (!entrycols.isEmpty()) {
                result = setProp(tgtMainType, obj, entrycols);
            }
            if (result != null) {
                // The header takes supplyowner, settlecurrency and the whole billentry collection
                // from the service result, replacing the mapped entries.
                obj.set("supplyowner", result.get("supplyowner"));
                obj.set("settlecurrency", result.get("settlecurrency"));
                obj.set("billentry", result.get("billentry"));
            }
            // 转单后初始化账簿日期
            CloseDateHelper.initBookDate(tgtMainType, obj, this.getSrcMainType());
        }
    }


    /**
     *  @description  调用MdcCheckMftorderService服务设置单据属性
     */
    private DynamicObject setProp(String tgtMainType, DynamicObject obj, DynamicObjectCollection entrycols) {
        try {
            // Remote call to the MdcCheckMftorderService setProp in the scmc/im service group; its
            // DynamicObject result is returned to afterConvert.
            return (DynamicObject) DispatchServiceHelper.invokeBizService("scmc", "im", "MdcCheckMftorderService", "setProp", new Object[] {tgtMainType, obj, entrycols});
        } catch (Exception ex) {
            // Any failure is rethrown as a KDException whose error text is the cause message, or
            // the exception's toString when there is no message, so the convert fails rather than
            // leaving the header unset.
            throw new KDException(ex, new ErrorCode("MdcCheckMftorderService", ex.getMessage() != null ? ex.getMessage() : ex.toString()), new Object[0]);
        }
    }

}
