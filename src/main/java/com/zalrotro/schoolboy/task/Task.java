/*
 * Task contract run by TaskManager: setTag, onRun, then onSuccess or onFail.
 */
package com.zalrotro.schoolboy.task;

public interface Task<T> {

    String getTag();

    void onFail( Exception err );

    T onRun() throws Exception;

    void onSuccess( T result );

    void setTag( String tag );

}
