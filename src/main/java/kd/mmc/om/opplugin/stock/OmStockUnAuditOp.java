/*
 * Before an om_mftstock component list is unaudited, the scm pur IBillGenericService is asked to
 * unaudit and delete the linked pur_modulelist lists for the bills' order entry IDs. If the
 * service reports failure, the unaudit is cancelled with a message unless every bill's order entry
 * ID appears in the ids list the service returned.
 */
package kd.mmc.om.opplugin.stock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.servicehelper.DispatchServiceHelper;

public class OmStockUnAuditOp extends AbstractOperationServicePlugIn {
    
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // Needed because the IDs are read from the loaded bills.
        e.getFieldKeys().add("orderentryid.id");
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        if("om_mftstock".equalsIgnoreCase(this.billEntityType.getExtendName())){
            List<String> orderEntryIds = new ArrayList<>(16);
            for(DynamicObject stock : dataEntities) {
                // IDs are kept as strings so the later contains check against the returned ids
                // compares like with like.
                orderEntryIds.add(stock.getString("orderentryid.id"));
            }

            Map<String, Object> param = new HashMap<>();
            param.put("ids", orderEntryIds);
            param.put("entityName", "pur_modulelist");
            Map<String, Object> result = (Map<String, Object>) DispatchServiceHelper.invokeBizService("scm", "pur", "IBillGenericService",
                    "unAuditAndDeletePurModuleList", new Object[]{param});
            boolean isSuccess = (boolean) result.get("success");
            if(!isSuccess){
                // On failure the returned ids replace the request list. For example, request [5,
                // 6] with returned [5] cancels because 6 is absent, and a null list cancels on the
                // first bill.
                orderEntryIds = (List<String>) result.get("ids");
                String message = (String) result.get("message");
                for(DynamicObject stock : dataEntities) {
                    String orderentryid = stock.getString("orderentryid.id");
                    if(orderEntryIds == null || !orderEntryIds.contains(orderentryid)) {
                        String msg = String.format(ResManager.loadKDString("反审核失败，存在关联的协同组件清单：%1$s。",
                                "OmStockUnAuditValidator_0", "mmc-om-opplugin",
                                new Object[0]), message);
                        this.getOperationResult().setMessage(msg);
                        this.getOperationResult().setShowMessage(true);
                        // Cancelling stops the operation for all selected bills, and the loop
                        // breaks because one message suffices.
                        e.setCancel(true);
                        break;
                    }
                }
            }
        }
    }
}
