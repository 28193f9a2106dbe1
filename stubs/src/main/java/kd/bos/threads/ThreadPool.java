// Stand-in for the platform's named thread pool: a real fixed-size executor.
package kd.bos.threads;

import java.util.concurrent.ExecutorService;

public class ThreadPool {

    private final ExecutorService executor;

    ThreadPool(ExecutorService executor) {
        this.executor = executor;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
