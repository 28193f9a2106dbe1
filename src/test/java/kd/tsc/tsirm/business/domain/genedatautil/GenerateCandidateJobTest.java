/*
 * Runs GenerateCandidateJob against an emptied store and checks which employees become candidates
 * and what is written for each one. The records checked are the employee-CV relation, the CV, an
 * operation record, resumes, education rows and application files tied to the seeded position.
 * setUp clears the store, sets the request user to 9 and saves the target position. seedEmployee
 * saves an employee and its person-user link, so its status value, creation day and enable flag
 * decide whether the job will pick that employee.
 */
package kd.tsc.tsirm.business.domain.genedatautil;

import static kd.tsc.tsirm.StoreRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.orm.MemoryStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class GenerateCandidateJobTest {

    /**
     * Id of the position saved in setUp; the job receives it as a string.
     */
    private long positionId;

    @BeforeEach
    void setUp() {
        // The store is static and shared, and the job counts and selects across whole tables, so
        // rows left by an earlier test would change the results.
        MemoryStore.restore(new HashMap<>());
        // User 9 is what the job later stamps as the CV creator.
        RequestContext.get().setUserId("9");
        positionId = save("tsirm_position", "name", "Java工程师").getLong("id");
    }

    @Test
    void createsOneCandidatePerRoundAndEnabledUserEmployeePair() {
        // Both employees share status 1020, but only the first has an enabled user link.
        long employeeId = seedEmployee(1020L, 1L, true);
        long disabledId = seedEmployee(1020L, 2L, false);

        // Two rounds and one usable employee give 2 × 1 = 2 relations; the employee with the
        // disabled link yields nothing.
        new GenerateCandidateJob(2, String.valueOf(positionId), List.of(employeeId, disabledId)).run();

        DynamicObject[] rels = rows("tsirm_empcvrel");
        assertEquals(2, rels.length);
        for (DynamicObject rel : rels) {
            assertEquals(employeeId, rel.getLong("empid"));
            // Each relation points at its CV through the first row of its entry collection.
            long cvId = rel.getDynamicObjectCollection("entryentity").get(0).getLong("cvid");
            DynamicObject cv = new HRBaseServiceHelper("tsirm_empcv").loadSingle(cvId);
            assertEquals("E" + employeeId, cv.getString("employeenum"));
            // Creator 9 comes from the request context user set in setUp.
            assertEquals(9L, cv.getLong("creator"));
        }
        // One operation record per run, not one per candidate.
        assertEquals(1, rows("tsirm_operationmanage").length);
        DynamicObject[] resumes = rows("tsirm_srrsm");
        assertEquals(Set.of(employeeId), Arrays.stream(resumes).map(rsm -> rsm.getLong("empid")).collect(Collectors.toSet()));
        // The same employee gets a resume in each round, and the two resumes carry different full
        // names.
        assertEquals(2, Arrays.stream(resumes).map(rsm -> rsm.getString("fullname")).distinct().count());
        // The job sets delivery media 1050 on the resumes it creates.
        assertEquals(1050L, resumes[0].getLong("delivery.media"));
        Set<Long> resumeIds = Arrays.stream(resumes).map(rsm -> rsm.getLong("id")).collect(Collectors.toSet());
        // The set of resume ids that education rows point to equals the set of resumes, so every
        // resume has education data and no row points elsewhere.
        assertEquals(resumeIds, Arrays.stream(rows("tsirm_srrsmeduexp")).map(edu -> edu.getLong("rsm")).collect(Collectors.toSet()));
        DynamicObject[] appFiles = rows("tsirm_appfile");
        // Application files reference exactly the generated resumes through appres.
        assertEquals(resumeIds, Arrays.stream(appFiles).map(file -> file.getLong("appres.id")).collect(Collectors.toSet()));
        assertEquals("Java工程师", appFiles[0].getString("position.name"));
    }

    @Test
    void withoutEmployeeListPicksNewestCurrentEmployeesWithoutStandardResume() {
        // Four employees are seeded: days 1–3 with status 1020 and day 4 with status 1030, and day
        // 3 gets a standard resume. With one round the job takes day 2. Day 4 is newer but has the
        // other status, and day 3 already has a standard resume, so both rules filter the pool.
        seedEmployee(1020L, 1L, true);
        long newest = seedEmployee(1020L, 2L, true);
        long withStdRsm = seedEmployee(1020L, 3L, true);
        seedEmployee(1030L, 4L, true);
        save("tsirm_stdrsm", "empid", withStdRsm);

        // Without an employee list, the job chooses employees itself.
        new GenerateCandidateJob(1, String.valueOf(positionId)).run();

        DynamicObject[] resumes = rows("tsirm_srrsm");
        assertEquals(1, resumes.length);
        assertEquals(newest, resumes[0].getLong("empid"));
    }

    @Test
    void secondRunWithoutEmployeeListPicksNoneOfTheGeneratedEmployees() {
        // Only two employees exist, and each run asks for two rounds.
        long first = seedEmployee(1020L, 1L, true);
        long second = seedEmployee(1020L, 2L, true);

        new GenerateCandidateJob(2, String.valueOf(positionId)).run();
        new GenerateCandidateJob(2, String.valueOf(positionId)).run();

        // Two runs of two rounds leave four resumes in total.
        assertEquals(4, rows("tsirm_srrsm").length);
        for (DynamicObject file : rows("tsirm_appfile")) {
            // Each application file's standard resume is its own master row (mid equals id),
            // copies the resume's full name and has data status 1.
            assertEquals(file.getLong("stdrsm.id"), file.getLong("stdrsm.mid"));
            assertEquals(file.getString("appres.fullname"), file.getString("stdrsm.fullname"));
            assertEquals("1", file.getString("stdrsm.datastatus"));
        }
        // Standard resumes exist only for the two seeded employees.
        assertEquals(Set.of(first, second),
                Arrays.stream(rows("tsirm_stdrsm")).map(std -> std.getLong("empid")).collect(Collectors.toSet()));
    }

    /**
     * Saves a latest, current employee with the given labor-relation status. Its creation time is
     * createdDay days after the epoch, so a higher day is newer; day 2 gives 2 × 86,400,000 =
     * 172,800,000 ms. A person-user link is saved for user 100 + createdDay with the given enable
     * flag.
     */
    private long seedEmployee(long laborRelStatus, long createdDay, boolean enabledUser) {
        // A bare status object carrying only an id is enough for the employee's reference.
        DynamicObject status = new DynamicObject(new DynamicObjectType("hbss_laborrelstatus"));
        status.set("id", laborRelStatus);
        DynamicObject employee = save("hrpi_employee", "islatestrecord", true, "laborrelstatus", status,
                "iscurrentversion", true, "datastatus", "1", "createtime", new Date(createdDay * 86_400_000L));
        // The id exists only after the first save, so the employee number E plus id is set
        // afterwards and saved a second time.
        long employeeId = employee.getLong("id");
        employee.set("empnumber", "E" + employeeId);
        new HRBaseServiceHelper("hrpi_employee").saveOne(employee);
        save("hrpi_personuserrel", "user", 100L + createdDay, "employee", employeeId, "enable", enabledUser);
        return employeeId;
    }

    /**
     * A null filter reads every row of the entity, which the counts and set comparisons rely on.
     */
    private static DynamicObject[] rows(String entity) {
        return new HRBaseServiceHelper(entity).query(null);
    }
}
