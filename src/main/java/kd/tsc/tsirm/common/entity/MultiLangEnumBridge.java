package kd.tsc.tsirm.common.entity;

import kd.bos.dataentity.resource.ResManager;

/**
 * A text of an enum with its resource key and project, loaded in the current language on each call.
 */
public class MultiLangEnumBridge {

    private final String description;

    private final String resourceId;

    private final String systemType;

    public MultiLangEnumBridge(String description, String resourceId, String systemType) {
        this.description = description;
        this.resourceId = resourceId;
        this.systemType = systemType;
    }

    public String loadKDString() {
        return ResManager.loadKDString(description, resourceId, systemType);
    }
}
