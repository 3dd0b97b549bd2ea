/*
 * EventBus message pairing a failed call's exception with that operation's name. Both are set once
 * in the constructor and only read afterwards.
 */
package com.zalrotro.schoolboy.ui.events;

public class ApiExceptionEvent {

    private Exception mException;
    private String mOperationNameFail;

    public ApiExceptionEvent(Exception e, String operationName){
        mException=e;
        mOperationNameFail = operationName;
    }

    public Exception getException() {
        return mException;
    }

    public String getOperationNameFail() {
        return mOperationNameFail;
    }
}
