// Stand-in: the one plain IFormView, for examples and tests to hand in. It records what the code
// asks of it: notifications, visible and enabled fields, control metadata, invoked operations,
// and keeps a page cache, the show parameter and a data entity.
package kd.bos.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;

public class PlainFormView implements IFormView, IPageCache, IDataModel {

    public final List<String> errors = new ArrayList<>();
    public final List<String> successes = new ArrayList<>();
    public final List<String> tips = new ArrayList<>();
    public final Map<String, Boolean> visible = new HashMap<>();
    public final Map<String, Boolean> enabled = new HashMap<>();
    public final Map<String, Map<String, Object>> controlMetadata = new HashMap<>();
    public final List<String> operations = new ArrayList<>();
    public final Map<String, String> pageCache = new HashMap<>();
    public final FormShowParameter showParameter = new FormShowParameter();
    public DynamicObject dataEntity = new DynamicObject();
    public PlainFormView mainView;
    public PlainFormView parentView;
    public boolean closed;
    public int updates;
    public int cachedShowParameters;

    @Override
    public void showErrorNotification(String message) {
        errors.add(message);
    }

    @Override
    public void showSuccessNotification(String message) {
        successes.add(message);
    }

    @Override
    public void showTipNotification(String message) {
        tips.add(message);
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            this.visible.put(key, visible);
        }
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            enabled.put(key, enable);
        }
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        controlMetadata.put(key, metadata);
    }

    /**
     * Records the operation key and returns a new, successful result without running anything,
     * whereas the platform's view executes the operation and reports its real outcome.
     */
    @Override
    public OperationResult invokeOperation(String operation) {
        operations.add(operation);
        return new OperationResult();
    }

    @Override
    public void updateView() {
        updates++;
    }

    @Override
    public void close() {
        closed = true;
    }

    @Override
    public void sendFormAction(IFormView view) {
    }

    @Override
    public IFormView getMainView() {
        return mainView;
    }

    @Override
    public IFormView getParentView() {
        return parentView;
    }

    @Override
    public IPageCache getPageCache() {
        return this;
    }

    @Override
    public String get(String key) {
        return pageCache.get(key);
    }

    @Override
    public void put(String key, String value) {
        pageCache.put(key, value);
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    /**
     * Only counts the calls here; the platform stores the show parameter so that later requests
     * see its changes.
     */
    @Override
    public void cacheFormShowParameter() {
        cachedShowParameters++;
    }

    @Override
    public IDataModel getModel() {
        return this;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }
}
