/*
 * Stand-in of the host platform's operation service. No operation of another application runs
 * here: a call is logged and kept in CALLS, and its result names the bills found in the data store.
 */
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.DataStore;

public class OperationServiceHelper {

    private static final Log logger = LogFactory.getLog(OperationServiceHelper.class);

    /** Each call as "operation entity [pks]". */
    public static final List<String> CALLS = new ArrayList<>();

    public static OperationResult executeOperate(String operation, String entityName, Object[] pks, OperateOption option) {
        String call = operation + " " + entityName + " " + Arrays.toString(pks);
        logger.info("executeOperate " + call);
        CALLS.add(call);
        OperationResult result = new OperationResult();
        for (Object pk : pks) {
            if (DataStore.get(entityName, pk) != null) {
                result.getSuccessPkIds().add(pk);
            }
        }
        return result;
    }
}
