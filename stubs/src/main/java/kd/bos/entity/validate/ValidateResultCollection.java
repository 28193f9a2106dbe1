// Stand-in for the platform's validation results: the errors an operation's validators gave.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.operate.result.IOperateInfo;

public class ValidateResultCollection {

    private final List<IOperateInfo> errors = new ArrayList<>();

    public List<IOperateInfo> getErrors() {
        return errors;
    }

    public int errorSize() {
        return errors.size();
    }
}
