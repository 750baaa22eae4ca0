/*
 * After an om_mftstock component list is audited, its outsourcing order entries are passed to the
 * om MftstockAutoPushService to generate collaborative component lists. The IDs taken from the
 * audited bills are first narrowed to entries whose supplier has issuppcolla set to "1". They are
 * then narrowed again to entries referenced by a purchase order in status "C". Only the entries
 * that pass both filters are sent, and a failed push raises a KDBizException carrying the
 * service's error message.
 */
package kd.mmc.om.opplugin.stock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class OmStockAuditOp extends AbstractOperationServicePlugIn {

    private static Log logger = LogFactory.getLog(OmStockAuditOp.class);


    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // Loads the order entry ID on each bill so afterExecuteOperationTransaction can read it
        // without another query.
        e.getFieldKeys().add("orderentryid.id");
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        // Only bills whose extended entity name equals om_mftstock, ignoring case, run the push
        // logic.
        if("om_mftstock".equalsIgnoreCase(this.billEntityType.getExtendName())){
            Set<Long> orderEntryIds = new HashSet<>(16);// 委外订单单表ID
            for(DynamicObject stock : e.getDataEntities()) {
                orderEntryIds.add(stock.getLong("orderentryid.id"));
            }

            // Replaces the set with the subset whose supplier supports collaboration; for example
            // audited entries {10, 11} with only 11's supplier flagged leave {11}.
            orderEntryIds = getIssuppcollaEntryIds(orderEntryIds);

            // 查询已审核采购订单关联的委外订单分录ID
            List<QFilter> filters = new ArrayList<>(2);
            filters.add(new QFilter("billentry.mftorderentryid", "in", orderEntryIds));
            // Only purchase orders with billstatus "C" count, so an entry linked solely to orders
            // in another status is left out of the push.
            filters.add(new QFilter("billstatus", "=", "C"));
            Set<Long> purOrderEntryIds = new HashSet<>(orderEntryIds.size());
            try (DataSet ds = QueryServiceHelper.queryDataSet("query-pm_purorderbill",
                    "pm_purorderbill", "billentry.mftorderentryid mftorderentryid", filters.toArray(new QFilter[2]), null)) {
                for (Row row : ds) {purOrderEntryIds.add(row.getLong("mftorderentryid"));}
            }
            logger.info("orderEntryids："+purOrderEntryIds);
            // 生成协同组件清单入参组件入口ID
            if(!purOrderEntryIds.isEmpty()) {
                // The service takes its argument as a map keyed "orderEntryIds", wrapped in a
                // one-element Object array for invokeBizService.
                Map<String, Set<Long>> orderEntryIdsMap = new HashMap<>();
                orderEntryIdsMap.put("orderEntryIds",purOrderEntryIds);
                Map<String, Object> pushResult = (Map<String, Object>) DispatchServiceHelper.invokeBizService(
                        "mmc", "om", "MftstockAutoPushService", "mftstockAutoPushByOrderEntryIds",
                        new Object[]{orderEntryIdsMap});
                // The isSuccess flag decides the outcome, and errorMsg is read only when it is
                // false.
                boolean isSuccess = (boolean) pushResult.get("isSuccess");
                if(!isSuccess){
                    String msg = String.format(
                            ResManager.loadKDString("委外组件清单对应的协同组件清单生成失败：%1$s",
                                    "OmStockAuditOp_0", "mmc-om-opplugin",
                                    new Object[0]), pushResult.get("errorMsg").toString());
                    // Throwing here aborts the operation with the localized failure message.
                    throw new KDBizException(msg);
                }
            }
        }
    }

    // 过滤出供应商支持协同的委外订单单身ID
    private Set<Long> getIssuppcollaEntryIds(Set<Long> orderEntryIds) {
        // Returns a new set, possibly empty, holding the input IDs whose om_mftorder tree entry
        // has a supplier with issuppcolla "1".
        Set<Long> issuppcollaEntryIds = new HashSet<>(orderEntryIds.size());
        String algoKey = "kd.mmc.om.opplugin.stock.OmStockAuditOp.getIssuppcollaEntryIds";
        List<QFilter> qfilters = new ArrayList<>(2);
        qfilters.add(new QFilter("treeentryentity.id", "in", orderEntryIds));
        qfilters.add(new QFilter("treeentryentity.supplier.issuppcolla", "=", "1"));
        try(DataSet dataSet = QueryServiceHelper.queryDataSet(algoKey, "om_mftorder",
                "treeentryentity.id id", qfilters.toArray(new QFilter[2]), null)) {
            for(Row row : dataSet) {
                issuppcollaEntryIds.add(row.getLong("id"));
            }
        }
        return issuppcollaEntryIds;
    }
}
