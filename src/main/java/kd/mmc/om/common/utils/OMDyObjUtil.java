/*
 * Reads the id of a data object value that may be a loaded DynamicObject or a raw Long id.
 */
package kd.mmc.om.common.utils;

import kd.mmc.om.opplugin.botp.OmStockOutOwnerBotpPlugin;

public class OMDyObjUtil {

    /**
     * The id of a loaded DynamicObject, a Long as is; null and any other type give null. The
     * out-owner plug-in holds the same rule.
     */
    public static Long getDyObjId(Object dyObj) {
        return OmStockOutOwnerBotpPlugin.getDyObjId(dyObj);
    }
}
