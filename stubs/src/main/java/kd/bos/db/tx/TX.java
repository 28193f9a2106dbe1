// Stand-in for the platform's transaction entry: a transaction is a snapshot of the stand-in store.
package kd.bos.db.tx;

import kd.bos.orm.MemoryStore;

public class TX {

    public static TXHandle required() {
        return new TXHandle(MemoryStore.snapshot());
    }
}
