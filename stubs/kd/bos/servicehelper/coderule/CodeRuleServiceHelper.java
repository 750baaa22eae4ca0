/*
 * Stand-in of the host platform's numbering service: running numbers per entity and organisation,
 * such as "1-00001" for the first bill of organisation 1.
 */
package kd.bos.servicehelper.coderule;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class CodeRuleServiceHelper {

    private static final Map<String, Integer> LAST_NUMBERS = new HashMap<>();

    public static String[] getBatchNumber(String entityName, DynamicObject bill, String orgId, int count) {
        String[] numbers = new String[count];
        for (int i = 0; i < count; i++) {
            int number = LAST_NUMBERS.merge(entityName + "/" + orgId, 1, Integer::sum);
            numbers[i] = String.format("%s-%05d", orgId, number);
        }
        return numbers;
    }
}
