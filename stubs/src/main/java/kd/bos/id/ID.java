// Stand-in for the platform's id service: unique increasing longs from the stand-in store.
package kd.bos.id;

import kd.bos.orm.MemoryStore;

public class ID {

    public static long genLongId() {
        return MemoryStore.genId();
    }
}
