// Stand-in for the platform's operation result.
package kd.bos.entity.operate.result;

import java.util.List;

import kd.bos.entity.operate.interaction.InteractionContext;
import kd.bos.entity.validate.ValidateResultCollection;

public class OperationResult {

    private boolean success = true;
    private boolean showMessage;
    private String message;
    private InteractionContext interactionContext;
    private final ValidateResultCollection validateResult = new ValidateResultCollection();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setShowMessage(boolean showMessage) {
        this.showMessage = showMessage;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public InteractionContext getInteractionContext() {
        return interactionContext;
    }

    public void setInteractionContext(InteractionContext interactionContext) {
        this.interactionContext = interactionContext;
    }

    public ValidateResultCollection getValidateResult() {
        return validateResult;
    }

    /**
     * Only the validation errors are returned here; the platform's result also includes the
     * operation's own error infos.
     */
    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        return validateResult.getErrors();
    }
}
