/*
 * Pairs a task tag with RUN or FINISH. BaseStatusTask posts it sticky: RUN before onStatusRun, and
 * FINISH in both onSuccess and onFail.
 */
package com.zalrotro.schoolboy.task.events;

/**
 * Событие изменения статуса задачи
 */
public class StatusTaskChangedEvent {

    private final String taskTag;

    private final TaskStatus taskStatus;

    public StatusTaskChangedEvent( String taskTag, TaskStatus taskStatus ) {
        this.taskTag = taskTag;
        this.taskStatus = taskStatus;
    }

    public TaskStatus getTaskStatus() {
        return taskStatus;
    }

    public String getTaskTag() {
        return taskTag;
    }

    /**
     * FINISH covers both success and failure; FailTaskEvent tells them apart.
     */
    public enum TaskStatus {
        RUN,
        FINISH
    }
}
