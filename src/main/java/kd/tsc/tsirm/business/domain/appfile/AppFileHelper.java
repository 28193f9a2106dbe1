/*
 * Reads application files (tsirm_appfile) by id and writes AI results onto them. Each writer uses
 * the passed object only for its key, reloads the stored file, sets the fields and saves it with
 * updateOne.
 */
package kd.tsc.tsirm.business.domain.appfile;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 应聘档案
 */
public class AppFileHelper {

    private static final HRBaseServiceHelper APP_FILE_HELPER = new HRBaseServiceHelper("tsirm_appfile");

    private AppFileHelper() {
    }

    public static DynamicObject queryOne(Long id) {
        return APP_FILE_HELPER.queryOne(id);
    }

    /**
     * The field list goes first and the id second in the helper's call.
     */
    public static DynamicObject queryOne(Long id, String properties) {
        return APP_FILE_HELPER.queryOne(properties, id);
    }

    /**
     * Stores the AI highlight and concern texts and their labels (one entry row per label) on the
     * application file; nothing happens when the file is not stored.
     */
    public static void updateAiHighLightAndConcern(DynamicObject appFile, String highLight, List<String> highLightLabels,
                                                   String concern, List<String> concernLabels) {
        // Only the reloaded copy is changed and saved; the caller's object is left as it was.
        DynamicObject stored = APP_FILE_HELPER.loadSingle(appFile.getPkValue());
        if (stored == null) {
            return;
        }
        stored.set("aihighlight", highLight);
        stored.set("aiconcern", concern);
        // Both label entries are replaced rather than merged, so earlier labels disappear.
        setLabels(stored.getDynamicObjectCollection("aihighlightlabel"), highLightLabels);
        setLabels(stored.getDynamicObjectCollection("aiconcernlabel"), concernLabels);
        APP_FILE_HELPER.updateOne(stored);
    }

    public static void updateInterviewerQuestion(DynamicObject appFile, String question) {
        // Loaded afresh by key as above, so that only aiquestion changes on the stored file.
        DynamicObject stored = APP_FILE_HELPER.loadSingle(appFile.getPkValue());
        if (stored == null) {
            return;
        }
        stored.set("aiquestion", question);
        APP_FILE_HELPER.updateOne(stored);
    }

    private static void setLabels(DynamicObjectCollection entry, List<String> labels) {
        // Clearing first leaves the entry holding exactly the given labels in list order:
        // ["a","b"] gives two rows, and an empty list leaves none.
        entry.clear();
        labels.forEach(label -> entry.addNew().set("label", label));
    }
}
