/*
 * Registers the device with the API and then loads the store. onApiRun sends device and time-zone
 * details to api.auth and checks that response. It then calls updateShop, which fetches the store,
 * checks it, saves it on App and returns it as the task result.
 */
package com.zalrotro.schoolboy.task;

import android.os.Build;

import com.zalrotro.schoolboy.App;
import com.zalrotro.schoolboy.api.BaseModel;
import com.zalrotro.schoolboy.model.SBStore;
import com.zalrotro.schoolboy.utils.CodeUtils;

import java.util.TimeZone;

/**
 * Регистрация приложения
 */
public class RegisterTask extends BaseApiTask<SBStore> {

    private final boolean announceSuccess;

    public RegisterTask( boolean announceSuccess ) {
        this.announceSuccess = announceSuccess;
    }

    @Override
    protected BaseModel<SBStore> onApiRun() throws Exception {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.DEVICE;
        String deviceName = CodeUtils.encodeParam( "no_name" );
        String sdkVersion = String.valueOf( Build.VERSION.SDK_INT );
        String platform = "android";
        String timeZoneId = TimeZone.getDefault().getID();
        // The raw offset is in milliseconds and leaves out daylight saving. Integer division cuts
        // it to whole hours toward zero: +5:30 is 19,800,000 ms, which gives 5500 and then 5, and
        // -3:30 gives -3.
        String timeZoneOffset = String.valueOf( TimeZone.getDefault().getRawOffset() / 3600 / 1000 );
        checkResponse( api.auth( manufacturer, model, deviceName, sdkVersion, platform, timeZoneId, timeZoneOffset ) );
        return updateShop();
    }

    @Override
    public void onSuccess( BaseModel<SBStore> result ) {
        super.onSuccess( result );

        // Only tasks created with announceSuccess true announce success.
        if ( announceSuccess ) {
            eventBus.postSticky( new RegisterSuccessEvent() );
        }
    }

    /**
     * Public, so it can refresh the stored shop outside a task run; the shop is saved only after
     * checkResponse passes.
     */
    public BaseModel<SBStore> updateShop() throws Exception {
        BaseModel<SBStore> result = api.store();
        checkResponse( result );

        App.getInstance().saveShop( result.getPayload() );

        return result;
    }

    public static class RegisterSuccessEvent {

    }

}
