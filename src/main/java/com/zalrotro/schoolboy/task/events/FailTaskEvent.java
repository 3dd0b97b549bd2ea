/*
 * Failure event that carries the thrown exception together with the failed task's tag from
 * TaskEvent.
 */
package com.zalrotro.schoolboy.task.events;

public class FailTaskEvent extends TaskEvent {

    private final Exception exception;

    public FailTaskEvent(Exception exception, String tag) {
        super(tag);
        this.exception = exception;
    }

    public Exception getException() {
        return exception;
    }

}
