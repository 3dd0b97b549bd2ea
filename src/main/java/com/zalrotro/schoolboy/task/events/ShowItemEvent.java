/*
 * Event holding a single item string, set once at construction.
 */
package com.zalrotro.schoolboy.task.events;

public class ShowItemEvent {

    private final String item;

    public ShowItemEvent( String item ) {
        this.item = item;
    }

    public String getItem() {
        return item;
    }
}
