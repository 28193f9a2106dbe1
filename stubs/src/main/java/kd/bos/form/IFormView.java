// Stand-in for the platform's form view, handed in by the host (see PlainFormView).
package kd.bos.form;

import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;

/**
 * Declares only a small part of the platform's form view methods.
 */
public interface IFormView {

    void showErrorNotification(String message);

    void showSuccessNotification(String message);

    void showTipNotification(String message);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void updateControlMetadata(String key, Map<String, Object> metadata);

    OperationResult invokeOperation(String operation);

    void updateView();

    void close();

    void sendFormAction(IFormView view);

    IFormView getMainView();

    IFormView getParentView();

    IPageCache getPageCache();

    FormShowParameter getFormShowParameter();

    void cacheFormShowParameter();

    IDataModel getModel();
}
