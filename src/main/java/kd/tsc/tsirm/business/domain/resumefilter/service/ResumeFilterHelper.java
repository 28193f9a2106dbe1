/*
 * Reads resume-filter tasks and their candidates, which are standard resumes in tsirm_stdrsm.
 * Tasks are queried by id with the properties the caller names. getCandidateMap collects the
 * tasks' candidate ids, removes duplicates and loads those resumes in one query.
 */
package kd.tsc.tsirm.business.domain.resumefilter.service;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 简历筛选任务与其候选人（标准简历）的读取
 */
public class ResumeFilterHelper {

    /**
     * Public, unlike the resume helper, so other code can query tasks through it directly.
     */
    public static final HRBaseServiceHelper RESUME_FILTER_TASK_HELPER = new HRBaseServiceHelper("tsirm_resumefilter");

    private static final HRBaseServiceHelper STD_RSM_HELPER = new HRBaseServiceHelper("tsirm_stdrsm");

    private static final ResumeFilterHelper INSTANCE = new ResumeFilterHelper();

    private ResumeFilterHelper() {
    }

    public static ResumeFilterHelper getInstance() {
        return INSTANCE;
    }

    /**
     * The candidate (standard resume) by id; null when there is none.
     */
    public DynamicObject getRsmById(Long rsmId) {
        return STD_RSM_HELPER.loadSingle(rsmId);
    }

    /**
     * The candidates of the tasks by id; a task whose candidate is missing has no entry.
     */
    public Map<Long, DynamicObject> getCandidateMap(DynamicObject[] tasks) {
        // distinct keeps each candidate id once in the filter. Tasks that share a candidate
        // resolve to the same resume.
        List<Long> candidateIds = Arrays.stream(tasks).map(task -> task.getLong("candidate")).distinct().collect(Collectors.toList());
        // Keyed by the resume's id, not the task's, so callers look up an entry with a task's
        // candidate value.
        return Arrays.stream(STD_RSM_HELPER.query(new QFilter("id", "in", candidateIds).toArray()))
                .collect(Collectors.toMap(candidate -> candidate.getLong("id"), Function.identity()));
    }

    public static DynamicObject[] queryResumeFilterTasks(List<Long> taskIds, String... properties) {
        // The properties are joined into one select list; for example, "id" and "candidate" become
        // "id,candidate".
        return RESUME_FILTER_TASK_HELPER.query(String.join(",", properties), new QFilter("id", "in", taskIds).toArray());
    }
}
