package kd.tsc.tsirm.business.domain.talentpool.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.text.MessageFormat;

import org.junit.jupiter.api.Test;

import kd.tsc.tsirm.business.domain.position.service.enums.PosPortraitOperateEnum;

class TalentPoolMgtEnumTest {

    @Test
    void enumsLoadTheirTexts() {
        assertEquals("查看人才库", TalentPoolMgtEnum.TPM_2.getValue());
        assertNull(TalentPoolMgtEnum.TPM_2.getCode());
        assertEquals("30", PosPortraitOperateEnum.COMMIT.getCode());
        assertEquals("“a”不属于“b”，请调整。", MessageFormat.format(TalentPoolMgtEnum.TPM_4.getValue(), "a", "b"));
    }
}
