package kd.tsc.tsirm.common.entity.advert;

/**
 * What a count over adverts gives for one key (a position): the number of adverts.
 */
public class HandlerResult {

    private final int count;

    public HandlerResult(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
