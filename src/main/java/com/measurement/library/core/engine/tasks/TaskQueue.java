/*
 * Chains JSON tasks. enqueue makes the queue each task's callback and starts the task only if none
 * is running. Each onComplete clears current and polls the next task, so tasks run in insertion
 * order. current is the only marker of a running task.
 */
package com.measurement.library.core.engine.tasks;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs the queued tasks one after another on a single worker thread.
 */
public final class TaskQueue implements JsonTask.TaskCallback {

    private final ArrayDeque<JsonTask> pending = new ArrayDeque<JsonTask>();

    private JsonTask current = null;

    private final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();

    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 1L, TimeUnit.SECONDS, workQueue);


    public final void enqueue(JsonTask task) {
        task.setCallback(this);
        pending.add(task);
        // A task added while another runs waits in pending until onComplete polls it.
        if (current == null) {
            startNext();
        }
    }

    private void startNext() {
        // poll gives null on an empty deque, which leaves current null so the next enqueue starts
        // at once.
        current = pending.poll();
        if (current != null) {
            current.executeOn(executor);
        }
    }

    @Override
    public final void onComplete() {
        current = null;
        startNext();
    }
}
