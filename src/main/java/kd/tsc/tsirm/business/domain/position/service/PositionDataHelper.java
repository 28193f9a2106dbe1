package kd.tsc.tsirm.business.domain.position.service;

public class PositionDataHelper {

    private PositionDataHelper() {
    }
}
