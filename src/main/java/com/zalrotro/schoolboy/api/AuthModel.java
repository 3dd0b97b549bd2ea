package com.zalrotro.schoolboy.api;

/**
 * Payload of /auth. It carries only a message string.
 */
public class AuthModel {
    private String message;

    public String getMessage() {
        return message;
    }
}
