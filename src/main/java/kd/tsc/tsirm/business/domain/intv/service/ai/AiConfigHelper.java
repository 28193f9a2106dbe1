package kd.tsc.tsirm.business.domain.intv.service.ai;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The AI switches: boolean fields of the AI configuration row, one field per switch.
 */
public class AiConfigHelper {

    private static final HRBaseServiceHelper AI_CONFIG_HELPER = new HRBaseServiceHelper("tsirm_aiconfig");

    private static final AiConfigHelper AI_CONFIG = new AiConfigHelper();

    private AiConfigHelper() {
    }

    public static AiConfigHelper getInstance() {
        return AI_CONFIG;
    }

    /**
     * Whether the switch is on; off when there is no configuration.
     */
    public boolean getIfOpen(String key) {
        DynamicObject config = AI_CONFIG_HELPER.queryOne("id," + key, new QFilter[0]);
        return config != null && config.getBoolean(key);
    }
}
