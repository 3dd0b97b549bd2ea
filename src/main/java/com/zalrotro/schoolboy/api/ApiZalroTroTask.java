/*
 * Adds the server's envelope rules and request signing to ApiTask. A reply counts as success only
 * when it is non-null and its result code is "OK"; anything else becomes a NetworkException.
 * Failures are posted on the EventBus as an ApiExceptionEvent, together with the name given to
 * setOperationNameFail, unless a subclass overrides onException.
 */
package com.zalrotro.schoolboy.api;

import com.zalrotro.schoolboy.App;
import com.zalrotro.schoolboy.R;
import com.zalrotro.schoolboy.api.exceptions.NetworkException;
import com.zalrotro.schoolboy.ui.ActivityState;
import com.zalrotro.schoolboy.ui.events.ApiExceptionEvent;
import com.zalrotro.schoolboy.utils.CodeUtils;

import java.security.SignatureException;

import org.greenrobot.eventbus.EventBus;

public abstract class ApiZalroTroTask<T, A extends ActivityState> extends ApiTask<BaseModel<T>, A> {
    /**
     * Empty until setOperationNameFail is called, and put into the event as it stands.
     */
    private String mOperationNameFail = "";

    public ApiZalroTroTask(final A activity) {
        super(activity);
    }

    /**
     * Lays the values out as the interceptor's parameter string, then the tail in order, then the
     * key, and hands the array to CodeUtils.generateUID. For the tail ("5", "hi") that is [params,
     * "5", "hi", key], and a null tail gives [params, key].
     */
    public static String generateUID(final String key, final String... tail) throws SignatureException {
        final String[] params;
        if (tail == null) {
            params = new String[0];
        } else {
            params = tail;
        }

        String[] mParams = new String[params.length + 2];
        // request params string first, then the tail values, then the key last
        System.arraycopy(params, 0, mParams, 1, params.length);

        mParams[0] = App.getInstance().getApiInterceptor().getParamsString();
        mParams[mParams.length - 1] = key;

        return CodeUtils.generateUID(mParams);
    }

    @Override
    protected final Result<BaseModel<T>> doInBackground(final Void... params) {
        Result<BaseModel<T>> result = super.doInBackground(params);
        if (result.getException() == null) {
            if (result.getResult() == null || !"OK".equals(result.getResult().getResultCode())) {
                result = new Result<>();
                result.setException(new NetworkException(mApp.getString(R.string.task_error_try_again)));
            }
        }

        return result;
    }

    @Override
    public void onException(final Exception e, A activity) {
        EventBus.getDefault().post(new ApiExceptionEvent(e, mOperationNameFail));
    }

    public void setOperationNameFail(final String operationNameFail) {
        mOperationNameFail = operationNameFail;
    }
}
