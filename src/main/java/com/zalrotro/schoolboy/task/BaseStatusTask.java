/*
 * Base task that reports its lifecycle on the default EventBus. onRun posts a sticky RUN status
 * and then calls onStatusRun; onSuccess and onFail each post a sticky FINISH. onFail then posts a
 * plain, non-sticky fail event built by getFailEvent. The subclasses shown call super.onSuccess
 * first, so FINISH is posted before their own result event.
 */
package com.zalrotro.schoolboy.task;

import com.zalrotro.schoolboy.task.events.FailTaskEvent;
import com.zalrotro.schoolboy.task.events.StatusTaskChangedEvent;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseStatusTask<T> implements Task<T> {

    /**
     * Null until setTag; TaskManager sets it before submitting the task, and every event posted
     * here carries it.
     */
    private String tag;

    protected EventBus eventBus = EventBus.getDefault();

    protected Object getFailEvent( Exception err ) {
        return new FailTaskEvent( err, tag );
    }

    @Override public String getTag() {
        return tag;
    }

    @Override public void onFail( Exception err ) {
        eventBus.postSticky( new StatusTaskChangedEvent( getTag(), StatusTaskChangedEvent.TaskStatus.FINISH ) );
        postFailEvent( err );
    }

    /**
     * Final so that no subclass can skip the RUN event.
     */
    @Override public final T onRun() throws Exception {
        eventBus.postSticky( new StatusTaskChangedEvent( getTag(), StatusTaskChangedEvent.TaskStatus.RUN ) );
        return onStatusRun();
    }

    protected abstract T onStatusRun() throws Exception ;

    @Override public void onSuccess( T result ) {
        eventBus.postSticky( new StatusTaskChangedEvent( getTag(), StatusTaskChangedEvent.TaskStatus.FINISH ) );
    }

    protected void postFailEvent( Exception err ) {
        eventBus.post( getFailEvent( err ) );
    }

    @Override public void setTag( String tag ) {
        this.tag = tag;
    }

}
