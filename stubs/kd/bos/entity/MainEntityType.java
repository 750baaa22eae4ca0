/*
 * Stand-in of the host platform's main entity type of a bill: known here by its name alone.
 */
package kd.bos.entity;

import java.util.Collections;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {

    public MainEntityType(String name) {
        super(name, Collections.emptyMap());
    }

    public String getExtendName() {
        return getName();
    }
}
