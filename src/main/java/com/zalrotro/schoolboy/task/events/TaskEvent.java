/*
 * Base event that holds the tag of the task it concerns.
 */
package com.zalrotro.schoolboy.task.events;

public class TaskEvent {

    private final String tag;

    public TaskEvent(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

}
