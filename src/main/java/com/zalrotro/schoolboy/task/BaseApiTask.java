/*
 * Runs an API call as a status task: subclasses return a BaseModel from onApiRun, and onStatusRun
 * checks it with checkResponse. Any exception, whether from the call itself or from a response
 * that is not OK, reaches the caller as a NetworkException with the localized try-again message,
 * so failure listeners always get the same kind of error.
 */
package com.zalrotro.schoolboy.task;

import com.zalrotro.schoolboy.App;
import com.zalrotro.schoolboy.R;
import com.zalrotro.schoolboy.api.Api;
import com.zalrotro.schoolboy.api.BaseModel;
import com.zalrotro.schoolboy.api.exceptions.NetworkException;

/**
 * Основная задача для работы с API
 */
public abstract class BaseApiTask<T> extends BaseStatusTask<BaseModel<T>> {

    /**
     * Both are read from the App singleton when the task object is built, not when it runs.
     */
    protected Api api = App.getInstance().getApi();

    protected App app = App.getInstance();

    protected abstract BaseModel<T> onApiRun() throws Exception;

    @Override
    protected BaseModel<T> onStatusRun() throws Exception {
        BaseModel<T> base;
        try {
            base = onApiRun();
            checkResponse( base );
        } catch ( Exception err ) {
            throw new NetworkException( app.getString( R.string.task_error_try_again ) );
        }
        return base;
    }

    protected void checkResponse(BaseModel model) throws NetworkException  {
        if ( !model.isOK() ) {
            throw new NetworkException( app.getString( R.string.task_error_try_again ) );
        }
    }

}
