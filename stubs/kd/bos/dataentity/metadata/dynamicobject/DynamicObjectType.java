/*
 * Stand-in of the host platform's data-object type: the entity name and the properties that an
 * object of it holds.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.Map;

public class DynamicObjectType {

    private final String name;
    private final Map<String, ?> properties;

    public DynamicObjectType(String name, Map<String, ?> properties) {
        this.name = name;
        this.properties = properties;
    }

    public String getName() {
        return name;
    }

    public Map<String, ?> getProperties() {
        return properties;
    }

    @Override
    public String toString() {
        return name;
    }
}
