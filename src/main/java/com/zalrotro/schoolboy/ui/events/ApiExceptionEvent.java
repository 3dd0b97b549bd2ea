package com.zalrotro.schoolboy.ui.events;

/**
 * Event pairing a caught exception with the name of the failed operation.
 */
public class ApiExceptionEvent {

    private Exception mE;
    private String mOperationNameFail;

    public ApiExceptionEvent(Exception e, String operationName){
        mE=e;
        mOperationNameFail = operationName;
    }

    public Exception getException() {
        return mE;
    }

    public String getOperationNameFail() {
        return mOperationNameFail;
    }
}
