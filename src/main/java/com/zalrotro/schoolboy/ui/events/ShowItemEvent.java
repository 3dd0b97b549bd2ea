/*
 * Message carrying one item string, held in a final field.
 */
package com.zalrotro.schoolboy.ui.events;

public class ShowItemEvent {

    private final String item;

    public ShowItemEvent(String item) {
        this.item = item;
    }

    public String getItem() {
        return item;
    }
}
