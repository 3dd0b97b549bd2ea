/*
 * Empty event class, so receivers match on its type only.
 */
package com.zalrotro.schoolboy.ui.events;

public class NeedStepsEvent {

}
