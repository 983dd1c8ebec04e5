/*
 * A lazily created single instance wraps one thread pool that runs upload tasks and can drop tasks
 * still waiting in its queue.
 */
package com.quasator.upload;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 定义一个上传线程池
 * 
 *
 */
final class UploadExecutor {

    private static UploadExecutor instance = null;

    private ThreadPoolExecutor executor = null;

    private BlockingQueue queue = new ArrayBlockingQueue<Runnable>(50);

    private UploadExecutor() {

        // One core thread; extra threads up to 20 start only once the 50-slot queue is full, idle
        // extras end after 30 s, and past that execute rejects the task.
        executor = new ThreadPoolExecutor(1, 20, 30, TimeUnit.SECONDS, queue);
    }

    public static UploadExecutor getInstance() {

        if (instance == null)
            instance = new UploadExecutor();

        return instance;
    }

    public final void execute(Runnable worker) {

        executor.execute(worker);
    }

    public final void cancel(Runnable worker) {

        // remove only affects tasks still queued; a task already running keeps running.
        executor.remove(worker);
    }

}
