/*
 * Sends a new player name to /name, signed with generateUID over that name, and on an OK reply
 * tells the user-data manager through nameSync. Its empty onException means a failed call posts no
 * ApiExceptionEvent.
 */
package com.zalrotro.schoolboy.api;

import com.zalrotro.schoolboy.App;
import com.zalrotro.schoolboy.R;
import com.zalrotro.schoolboy.ui.BaseActivity;

public class SetNameTask extends ApiZalroTroTask<Object, BaseActivity> {
    private final String mName;

    public SetNameTask(final BaseActivity activity, final String name) {
        super(activity);

        this.mName = name;
        setOperationNameFail(activity.getString(R.string.task_fail));
    }

    @Override
    public BaseModel<Object> doInBackground() throws Exception {
        final String key = "NAME_SIGNING_KEY_PLACEHOLDER";
        final String uid = generateUID(key, mName);
        return App.getInstance().getApi().name(mName, uid);
    }

    @Override
    public void onException(final Exception e, final BaseActivity activity) {

    }

    @Override
    public void onSuccess(final BaseModel<Object> res, final BaseActivity activity) {
        super.onSuccess(res, activity);

        // Runs on the main thread only after ApiZalroTroTask has confirmed the OK code and the
        // activity is resumed.
        App.getInstance().getUserDataManager().nameSync();
    }
}
