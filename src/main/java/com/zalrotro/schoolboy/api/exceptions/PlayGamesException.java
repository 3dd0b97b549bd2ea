/*
 * Checked exception that carries an integer code and reports it in its message.
 */
package com.zalrotro.schoolboy.api.exceptions;

public class PlayGamesException extends Exception {

    private final int code;

    public PlayGamesException(int code) {
        this.code = code;
    }

    @Override
    public String getMessage() {
        return "PlayGamesException code: " + code;
    }
}
