/*
 * Stand-in of the host platform's entry collection: the rows of one entry of a bill, or the rows
 * of a query result.
 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private static final long serialVersionUID = 1L;
}
