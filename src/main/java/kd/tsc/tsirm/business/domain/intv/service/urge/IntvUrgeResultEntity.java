/*
 * Gathers the outcome of an urge action: messages to show, the names that failed and passed the
 * check, one overall check flag and a title message.
 */
package kd.tsc.tsirm.business.domain.intv.service.urge;

import java.util.ArrayList;
import java.util.List;

/**
 * 催办结果：the callers fill the lists directly; the check result stays true until a check fails.
 */
public class IntvUrgeResultEntity {

    /**
     * The three lists are final and public. They are never replaced, only added to by callers.
     */
    public final List<String> showMessages = new ArrayList<>();

    public final List<String> utgeCheckFailName = new ArrayList<>();

    public final List<String> utgeCheckSuccessName = new ArrayList<>();

    /**
     * Starts true, so a result in which no check failed reports success.
     */
    private boolean utgeCheckRes = true;

    private String showTitileMessage;

    public boolean isUtgeCheckRes() {
        return utgeCheckRes;
    }

    public void setUtgeCheckRes(boolean utgeCheckRes) {
        this.utgeCheckRes = utgeCheckRes;
    }

    public String getShowTitileMessage() {
        return showTitileMessage;
    }

    public void setShowTitileMessage(String showTitileMessage) {
        this.showTitileMessage = showTitileMessage;
    }
}
