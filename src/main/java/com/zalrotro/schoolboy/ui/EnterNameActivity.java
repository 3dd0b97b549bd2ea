/*
 * Signs the player in with a Google account, registers them, then opens the tutorial on the first
 * entry and the main screen afterwards. If an email was saved on an earlier success, sign-in is
 * skipped and registration starts at once. Otherwise the play button launches Google sign-in, and
 * the result arrives in onActivityResult. register initialises the app singletons for the email,
 * sends the Firebase token, and starts a RegisterTask. Success or failure then comes back as
 * events that are received only while the activity is resumed.
 */
package com.zalrotro.schoolboy.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalrotro.schoolboy.App;
import com.zalrotro.schoolboy.R;
import com.zalrotro.schoolboy.api.Logger;
import com.zalrotro.schoolboy.model.InstanceIDListenerService;
import com.zalrotro.schoolboy.task.RegisterTask;
import com.zalrotro.schoolboy.task.TaskManager;
import com.zalrotro.schoolboy.task.events.FailTaskEvent;
import com.zalrotro.schoolboy.utils.UiUtils;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.iid.FirebaseInstanceId;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.lenovo.banner_2;

/**
 * Активити входа игрока через аккаунт Google для регистрации
 */
public class EnterNameActivity extends BaseActivity implements GoogleApiClient.OnConnectionFailedListener {

    private static final String ENTER_NAME_PARAM = "ENTER_NAME_PARAM";

    /**
     * Request code that onActivityResult matches to recognise the result of the sign-in screen.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Built only when no saved email exists; with a saved email, onCreate registers without it.
     */
    private GoogleApiClient mGoogleApiClient;


    private Button mPlayBtn;
    public static final String REGISTER_TASK = "REGISTER_TASK";
    public static final String IS_TUTORIAL_STARTED = "IS_TUTORIAL_STARTED";
    public static final String EMAIL_REGISTERED_EXTRA = "EMAIL_REGISTERED_EXTRA";

    private SharedPreferences preferences;

    private void handleSignInResult(GoogleSignInResult result) {
        // Registers only when the result succeeded and carries an account. Otherwise the play
        // button is enabled again so the player can retry.
        GoogleSignInAccount acct = result.getSignInAccount();
        if (result.isSuccess() && acct != null) {
            String email = acct.getEmail();
            register(email);
        } else {
            mPlayBtn.setEnabled(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // With enableAutoManage, connection failures end up here, and the button is released for
        // another try.
        mPlayBtn.setEnabled(true);
    }

    private void register(String email) {
        App.getInstance().initSingletons(email);

        //обновление токена
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // The token can be empty before Firebase has issued one; only a non-empty token is sent.
        if (!TextUtils.isEmpty(refreshedToken)) {
            InstanceIDListenerService.sendRegistrationToServerAsync(refreshedToken);
        }

        // No store means a new player: the task runs with true, and the screen waits for its
        // success event. With an existing store, the task runs with false, and
        // registerSuccess(null) moves on at once.
        boolean needCreate = App.getInstance().getStore() == null;

        if (!needCreate) {
            TaskManager.instance.startTask(new RegisterTask(false), REGISTER_TASK);
            registerSuccess(null);
        } else {
            TaskManager.instance.startTask(new RegisterTask(true), REGISTER_TASK);
        }
    }

    public static void start(Context context, boolean finish) {
        Intent intent = new Intent(context, EnterNameActivity.class);
        intent.putExtra(ENTER_NAME_PARAM, finish);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        banner_2.lenovo(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_name);
        Logger.logEvent("eStartNewGame");

        // getPreferences is private to this activity, so the saved email and tutorial flag are
        // kept only here.
        preferences = getPreferences(Context.MODE_PRIVATE);

        mPlayBtn = (Button) findViewById(R.id.enter_name_play);
        mPlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled while sign-in is in progress to stop a second launch; the failure paths
                // enable it again.
                mPlayBtn.setEnabled(false);
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                startActivityForResult(signInIntent, RC_SIGN_IN);
            }
        });
        ((TextView) findViewById(R.id.enter_app_version)).setText(String.format(getString(R.string.enter_app_version), "1.0.2",  17));
        ((TextView) findViewById(R.id.enter_dic_version)).setText(String.format(getString(R.string.enter_name_dic),  App.getInstance().getRules().getInfo().getBuild()));

        // An empty default means no earlier registration succeeded on this device.
        String emailRegisteredExtra = preferences.getString(EMAIL_REGISTERED_EXTRA, "");
        if (!TextUtils.isEmpty(emailRegisteredExtra)) {
            register(emailRegisteredExtra);
        } else {

            //обычная авторизация через гугл аккаунт
            // Configure sign-in to request the user's ID, email address, and basic
            // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();

            // enableAutoManage ties the client's connection to this activity's lifecycle and
            // reports failures to onConnectionFailed.
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this, this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
        }

    }


    @Override
    protected void onPause() {
        // Unsubscribes while paused; a sticky success event posted meanwhile is delivered when
        // onResume registers again.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void registerFail(FailTaskEvent event) {
        // Enables the button again and shows the task's exception to the player.
        mPlayBtn.setEnabled(true);
        UiUtils.showException(this, event.getException());
    }

    /**
     * Сохраняет email игрока и открывает туториал при первом входе,
     * иначе главный экран. Без события вызывается, когда данные уже есть.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void registerSuccess(RegisterTask.RegisterSuccessEvent event) {
        if (event != null) {
            // Removing the sticky event stops it from being delivered again on a later
            // registration.
            EventBus.getDefault().removeStickyEvent(event);
        }
        // Saving the email here lets the next launch skip Google sign-in.
        preferences.edit().putString(EMAIL_REGISTERED_EXTRA, App.getInstance().getUserDataManager().getEmail()).apply();
        // finish only schedules closing, so the next screen can still be started from this
        // activity below.
        finish();
        String email = App.getInstance().getUserDataManager().getEmail();

        if (!preferences.getBoolean(IS_TUTORIAL_STARTED, false)) {
            TutorialActivity.start(this, email);
            // Set right after the tutorial starts, so only the first successful entry shows it.
            preferences.edit().putBoolean(IS_TUTORIAL_STARTED, true).apply();
        } else {
            MainActivity.start(this, email);
        }
    }

}
