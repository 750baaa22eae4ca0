/*
 * Stand-in of the host platform's dispatch of calls to other applications' services: the three
 * services that the plug-ins call are stand-ins in kd.bos.servicehelper.remote; any other one throws.
 */
package kd.bos.servicehelper;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.remote.IBillGenericService;
import kd.bos.servicehelper.remote.MdcCheckMftorderService;
import kd.bos.servicehelper.remote.MftstockAutoPushService;

public class DispatchServiceHelper {

    /** The services by "cloud.app.service.method", as the host registers them. */
    public static final Map<String, Function<Object[], Object>> SERVICES = new HashMap<>();
    static {
        SERVICES.put("mmc.om.MftstockAutoPushService.mftstockAutoPushByOrderEntryIds",
                args -> MftstockAutoPushService.mftstockAutoPushByOrderEntryIds((Map) args[0]));
        SERVICES.put("scm.pur.IBillGenericService.unAuditAndDeletePurModuleList",
                args -> IBillGenericService.unAuditAndDeletePurModuleList((Map) args[0]));
        SERVICES.put("scmc.im.MdcCheckMftorderService.setProp",
                args -> MdcCheckMftorderService.setProp((String) args[0], (DynamicObject) args[1], (DynamicObjectCollection) args[2]));
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... args) {
        String name = cloudId + "." + appId + "." + serviceName + "." + methodName;
        Function<Object[], Object> service = SERVICES.get(name);
        if (service == null) {
            throw new KDException(new ErrorCode("invokeBizService", "no service " + name));
        }
        return service.apply(args);
    }
}
