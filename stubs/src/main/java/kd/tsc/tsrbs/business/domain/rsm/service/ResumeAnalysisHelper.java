// Stand-in for the sibling app's resume analysis: work experience in months shown as years and months.
package kd.tsc.tsrbs.business.domain.rsm.service;

import kd.bos.dataentity.resource.ResManager;

public class ResumeAnalysisHelper {

    public static String getWorkYearShow(Integer months) {
        if (months == null || months <= 0) {
            return "";
        }
        String years = months / 12 == 0 ? "" : ResManager.loadKDString("{0}年", "ResumeAnalysisHelper_0", "tsc-tsrbs-business", months / 12);
        String rest = months % 12 == 0 ? "" : ResManager.loadKDString("{0}个月", "ResumeAnalysisHelper_1", "tsc-tsrbs-business", months % 12);
        return years + rest;
    }
}
