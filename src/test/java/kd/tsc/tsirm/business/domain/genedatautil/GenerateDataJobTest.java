/*
 * Runs GenerateDataJob once with arguments 3 and 6 on a store that holds only one organization. It
 * then checks that three positions and three position-management records were saved. Organization
 * 100000 named HQ is seeded because the positions take it as both creating org and admin org.
 */
package kd.tsc.tsirm.business.domain.genedatautil;

import static kd.tsc.tsirm.StoreRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class GenerateDataJobTest {

    @Test
    void savesOnePositionAndOneManagementRecordPerIndex() {
        // Clears the shared static store so only this test's rows are counted.
        MemoryStore.restore(new HashMap<>());
        save("bos_org", "id", 100000L, "name", "HQ");

        new GenerateDataJob(3, 6).run();

        DynamicObject[] positions = new HRBaseServiceHelper("tsirm_position").query(null);
        DynamicObject[] managements = new HRBaseServiceHelper("tsirm_positionmanage").query(null);
        // The first argument, 3, matches the number of positions and management records saved.
        assertEquals(3, positions.length);
        assertEquals(3, managements.length);
        assertEquals("HQ", positions[0].getString("createorg.name"));
        // The admin org is stored as a multi-value base-data entry whose fbasedataid holds the org
        // id.
        assertEquals(100000L, positions[0].getDynamicObjectCollection("adminorgs").get(0).getLong("fbasedataid"));
        for (DynamicObject management : managements) {
            // Every management record's position carries the responsibility text 开发.
            assertEquals("开发", management.getDynamicObject("position").getString("posrespon"));
        }
    }
}
