/*
 * Recalculates quantities and refreshes order kitting when an om_mftstock component list is saved.
 * Before the transaction, every stock entry of an initial bill (isinitbill true) gets useqty and
 * wipqty recomputed by MPDMMftGenStocksUtils from its order entry and transaction type. After the
 * transaction, the orders of those initial bills are collected. The calmaterial operation then
 * runs on om_mftorder to refresh their material kitting.
 */
package kd.mmc.om.opplugin.stock;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bd.mpdm.common.mftorder.utils.MPDMMftGenStocksUtils;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.mmc.om.common.utils.OMDyObjUtil;

/**
 * 委外组件清单保存服务操作
 *
 */
public class OmStockSaveOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // These fields must be loaded on the bill objects because both transaction hooks read
        // them.
        e.getFieldKeys().add("isinitbill");
        e.getFieldKeys().add("transactiontypeid");
        e.getFieldKeys().add("stockentry.useqty");
        e.getFieldKeys().add("stockentry.wipqty");
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {

        String name = this.billEntityType.getName();
        // Uses getName with an exact-case match, not the case-insensitive extended name used by
        // the audit and unaudit plug-ins.
        if("om_mftstock".equals(name)){
            DynamicObject[] dataEntities = e.getDataEntities();
            for (DynamicObject dataEntity : dataEntities) {
                boolean isinitbill = dataEntity.getBoolean("isinitbill");
                if(isinitbill){
                    Long orderentryid = OMDyObjUtil.getDyObjId(dataEntity.get("orderentryid"));
                    DynamicObject transactiontype = dataEntity.getDynamicObject("transactiontypeid");
                    DynamicObjectCollection entryColl = dataEntity.getDynamicObjectCollection("stockentry");
                    for(DynamicObject entry : entryColl){
                        // useqty is set on the entry before aculWIPQty is called, so that call
                        // sees the updated entry.
                        BigDecimal useQty = MPDMMftGenStocksUtils.aculUseQty(entry, orderentryid, transactiontype, "om_mftorder");
                        entry.set("useqty",useQty);
                        BigDecimal wipqty = MPDMMftGenStocksUtils.aculWIPQty(entry);
                        entry.set("wipqty",wipqty);
                    }
                }
            }
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);

        String name = this.billEntityType.getName();
        if(!"om_mftstock".equals(name)){
            return;
        }

        DynamicObject[] objs = e.getDataEntities();
        List<Object> updateOrder = new ArrayList<>(16);
        for(DynamicObject obj : objs) {// 修改委外订单物料齐套
            boolean isinitbill = obj.getBoolean("isinitbill");
            if(isinitbill){
                String orderidStr = obj.getString("orderid");
                // orderid is read as a string and parsed, so a non-numeric value throws
                // NumberFormatException. Two initial bills of one order add its ID twice.
                updateOrder.add(Long.valueOf(orderidStr));
            }
        }
        if (updateOrder != null && updateOrder.size() > 0) {
            OperateOption option = OperateOption.create();
            option.setVariableValue("ishasright", String.valueOf(true));
            // The result of executeOperate is not inspected, so a failing calmaterial does not
            // stop this save.
            OperationServiceHelper.executeOperate("calmaterial", "om_mftorder", updateOrder.toArray(), option);
        }
    }
}
