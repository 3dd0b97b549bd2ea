/*
 * Field-less event that TestDialog posts after it writes new user values.
 */
package com.zalrotro.schoolboy.ui.events;

public class UpdateUiEvent {
}
