/*
 * Checks that TalentPoolMgtEnum.TPM_4, formatted by MessageFormat with "a" then "b", puts them
 * into its text in that order.
 */
package kd.tsc.tsirm.business.domain.talentpool.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.text.MessageFormat;

import org.junit.jupiter.api.Test;

class TalentPoolMgtEnumTest {

    @Test
    void enumTextsKeepTheirPlaceholderOrder() {
        assertEquals("“a”不属于“b”，请调整。", MessageFormat.format(TalentPoolMgtEnum.TPM_4.getValue(), "a", "b"));
    }
}
