// Stand-in for the platform's thread pools: real executors on daemon threads.
package kd.bos.threads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ThreadPools {

    private static final ThreadFactory DAEMONS = task -> {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        return thread;
    };

    private static final ExecutorService ONCE = Executors.newCachedThreadPool(DAEMONS);

    public static void executeOnce(String name, Runnable task) {
        ONCE.execute(task);
    }

    public static ThreadPool newFixedThreadPool(String name, int threads) {
        return new ThreadPool(Executors.newFixedThreadPool(threads, DAEMONS));
    }
}
