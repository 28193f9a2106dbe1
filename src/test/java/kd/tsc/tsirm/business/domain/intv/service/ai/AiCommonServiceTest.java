/*
 * Checks validateGptIfDeleteForView: for prompt code ai.gai.10000 it returns true and adds no tip,
 * and for ai.gai.10009 it returns false and adds exactly one tip to the view.
 */
package kd.tsc.tsirm.business.domain.intv.service.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.form.PlainFormView;

class AiCommonServiceTest {

    @Test
    void missingPromptCodeTipsTheView() {
        PlainFormView view = new PlainFormView();
        assertTrue(new AiCommonService().validateGptIfDeleteForView(view, "ai.gai.10000"));
        // The same view is reused, so the later size of 1 counts only the second call's tip.
        assertTrue(view.tips.isEmpty());
        assertFalse(new AiCommonService().validateGptIfDeleteForView(view, "ai.gai.10009"));
        assertEquals(1, view.tips.size());
    }
}
