/*
 * Stand-in of the host platform's property of a data object: reads the value of its field from a
 * row.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;

public class DynamicProperty {

    private final String name;

    public DynamicProperty(String name) {
        this.name = name;
    }

    public Object getValue(DynamicObject row) {
        return row.get(name);
    }
}
