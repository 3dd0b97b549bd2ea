/*
 * Runs tasks on a shared pool of four threads and tracks which tags are running. startTask tags
 * the task, records the tag and submits it. The worker runs onRun, removes the tag, and then calls
 * onSuccess or onFail on that same worker thread, so isRunning is already false inside those
 * callbacks.
 */
package com.zalrotro.schoolboy.task;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskManager {

    private static final int NUM_THREADS = 4;

    public static final TaskManager instance = new TaskManager();

    private final ExecutorService executor = Executors.newFixedThreadPool(NUM_THREADS);

    /**
     * Tags are not counted: if two tasks share a tag, the first one to finish removes it while the
     * other is still running. A null tag makes add throw, since ConcurrentHashMap rejects null
     * keys.
     */
    private final Set<String> mRunningTasks = Collections
            .newSetFromMap( new ConcurrentHashMap<String, Boolean>() );

    public boolean containsRunningTask() {
        return !mRunningTasks.isEmpty();
    }

    public boolean isRunning( String tag ) {
        return mRunningTasks.contains( tag );
    }

    public <T> void startTask( Task<T> task, String tag ) {
        task.setTag( tag );
        mRunningTasks.add( task.getTag() );

        executor.submit( new RunningTask<T>( task ) );
    }

    private class RunningTask<T> implements Runnable {

        private final Task<T> mTask;

        private RunningTask(Task<T> task) {
            mTask = task;
        }

        @Override public void run() {
            T result = null;
            Exception exception = null;
            try {
                result = mTask.onRun();
            } catch ( Exception err ) {
                exception = err;
            }
            mRunningTasks.remove( mTask.getTag() );
            if ( exception == null ) {
                mTask.onSuccess( result );
            } else {
                mTask.onFail( exception );
            }
        }
    }

}
