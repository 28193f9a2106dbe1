// Stand-in for the sibling app's free-flow user-task info; the user tasks built here carry none.
package kd.tsc.tsrbs.business.domain.workflow.entity;

public class WFUserInfo {

    public static WFUserInfo init() {
        return new WFUserInfo();
    }
}
