/*
 * Event with no state, so every instance is equivalent.
 */
package com.zalrotro.schoolboy.ui.events;

public class HideBannerEvent {



    public HideBannerEvent() {
    }
}
