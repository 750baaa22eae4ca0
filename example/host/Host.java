/*
 * Plays the host platform's part: fires a plug-in's events in the platform's order, with the
 * arguments that the platform builds. The field mapping of a conversion is the caller's part.
 */
package host;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterBuildQueryParemeterEventArgs;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;
import kd.bos.entity.botp.plugin.args.AfterGetSourceDataEventArgs;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;

public final class Host {

    private Host() {
    }

    /**
     * Converts source rows into the target bills that the field mapping made. sourceOf gives the
     * source row of target bills and entries (under entryKey, null for none): a bill without one
     * carries the rows of its entries, an entry without one the rows of its bill.
     */
    public static void convert(AbstractConvertPlugIn plugIn, String srcEntity, String tgtEntity, String entryKey,
            List<DynamicObject> bills, Map<DynamicObject, DynamicObject> sourceOf) {
        plugIn.initialize(new MainEntityType(srcEntity), new MainEntityType(tgtEntity));
        AfterBuildQueryParemeterEventArgs query = new AfterBuildQueryParemeterEventArgs();
        plugIn.afterBuildQueryParemeter(query);
        Map<String, DynamicProperty> fldProperties = new HashMap<>();
        for (String field : query.getSrcFields()) {
            fldProperties.put(field, new DynamicProperty(field));
        }
        plugIn.afterGetSourceData(new AfterGetSourceDataEventArgs(new ArrayList<>(new LinkedHashSet<>(sourceOf.values()))));
        ExtendedDataEntitySet targets = new ExtendedDataEntitySet();
        for (DynamicObject bill : bills) {
            List<DynamicObject> entries = entryKey == null ? Collections.emptyList() : bill.getDynamicObjectCollection(entryKey);
            List<DynamicObject> billRows = sourceOf.containsKey(bill) ? Collections.singletonList(sourceOf.get(bill))
                    : entries.stream().map(sourceOf::get).distinct().collect(Collectors.toList());
            targets.add(tgtEntity, extended(bill, billRows));
            for (DynamicObject entry : entries) {
                targets.add(entryKey, extended(entry, sourceOf.containsKey(entry) ? Collections.singletonList(sourceOf.get(entry)) : billRows));
            }
        }
        plugIn.afterFieldMapping(new AfterFieldMappingEventArgs(targets, fldProperties));
        plugIn.afterConvert(new AfterConvertEventArgs(targets, fldProperties));
    }

    private static ExtendedDataEntity extended(DynamicObject target, List<DynamicObject> sourceRows) {
        ExtendedDataEntity extended = new ExtendedDataEntity(target);
        extended.setValue("ConvertSource", sourceRows);
        return extended;
    }

    /** Runs an operation on the bills; false when a plug-in cancelled it before its transaction. */
    public static boolean operate(AbstractOperationServicePlugIn plugIn, String entity, DynamicObject... bills) {
        plugIn.setBillEntityType(new MainEntityType(entity));
        plugIn.onPreparePropertys(new PreparePropertysEventArgs());
        BeforeOperationArgs before = new BeforeOperationArgs(bills);
        plugIn.beforeExecuteOperationTransaction(before);
        if (before.isCancel()) {
            return false;
        }
        plugIn.afterExecuteOperationTransaction(new AfterOperationArgs(bills));
        return true;
    }
}
