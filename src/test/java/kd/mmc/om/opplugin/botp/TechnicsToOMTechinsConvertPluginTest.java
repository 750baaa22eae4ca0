/*
 * Checks that technics conversion sets manufactureorderid on each resulting bill from its own
 * source row, so the two bills get different values, 9101 and 9201.
 */
package kd.mmc.om.opplugin.botp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import host.Main;
import kd.bos.dataentity.entity.DynamicObject;

class TechnicsToOMTechinsConvertPluginTest {

    @Test
    void eachBillTakesTheEntrySequenceOfItsSourceRow() {
        List<DynamicObject> bills = Main.technicsToOmTechnics();
        assertEquals(9101L, bills.get(0).get("manufactureorderid"));
        assertEquals(9201L, bills.get(1).get("manufactureorderid"));
    }
}
