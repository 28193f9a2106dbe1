// Stand-in for the SDK's resume value object: the resume's data row.
package kd.sdk.tsc.common.vo;

import kd.bos.dataentity.entity.DynamicObject;

public class KResumeBO {

    private DynamicObject data;

    public DynamicObject getData() {
        return data;
    }

    public void setData(DynamicObject data) {
        this.data = data;
    }
}
