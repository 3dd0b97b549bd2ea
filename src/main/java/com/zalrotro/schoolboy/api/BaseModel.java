package com.zalrotro.schoolboy.api;

/**
 * Reply envelope. isOK matches only the exact string "OK", so a null or differently cased code is
 * not OK.
 */
public class BaseModel<T> {
    private String resultCode;
    private T payload;

    public T getPayload() {
        return payload;
    }

    public String getResultCode() {
        return resultCode;
    }

    public boolean isOK() {
        return "OK".equals(resultCode);
    }
}
