package com.zalrotro.schoolboy.api.exceptions;

/**
 * A request that failed or came back with a result other than "OK".
 */
public class NetworkException extends Exception {

    public NetworkException() {
        super();
    }

    public NetworkException(String message) {
        super(message);
    }

    public NetworkException(String message, Throwable cause) {
        super(message, cause);
    }
}
