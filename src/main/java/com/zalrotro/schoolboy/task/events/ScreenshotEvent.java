/*
 * Empty marker event; only its type carries meaning.
 */
package com.zalrotro.schoolboy.task.events;

public class ScreenshotEvent {

}
