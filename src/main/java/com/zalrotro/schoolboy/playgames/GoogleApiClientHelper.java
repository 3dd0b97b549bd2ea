package com.zalrotro.schoolboy.playgames;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;

import com.zalrotro.schoolboy.api.exceptions.NetworkException;
import com.zalrotro.schoolboy.api.exceptions.PlayGamesException;
import com.zalrotro.schoolboy.utils.UiUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;

/**
 * Helper class for using Google Play Games Services
 */
public class GoogleApiClientHelper implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {


    private static final int RC_UNUSED = 5001;
    private static final int RC_SIGN_IN = 9001;
    private static final int RC_RESOLVE = 5000;

    // Not PaymentHelper's 1001: MainActivity hands every result to both helpers.
    private static final int REQUEST_RESOLVE_ERROR = 1002;
    private static final String DIALOG_ERROR = "dialog_error";


    /* Client for Google Play Games and Drive */
    private GoogleApiClient mGoogleApiClient;
    private AppCompatActivity mActivity;

    /**
     * When true, onConnectionFailed only notifies the listener. It never starts a resolution or
     * shows an error dialog.
     */
    private boolean ignoreError;
    /* Is there a ConnectionResult resolution in progress? */
    private boolean mResolvingError = false;

    private ConnectionListener connectionListener;



    /* Construct a GoogleApiClientHelper with the specified Activity for context */
    public GoogleApiClientHelper(AppCompatActivity activity, boolean ignoreError, ConnectionListener connectionListener) {
        // The client is only built here. Nothing connects until connect() is called.
        mActivity = activity;

        // Build Google API Client with Drive and Google Play Games Services.
        mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                .addApi(Drive.API).addScope(Drive.SCOPE_APPFOLDER)
                .build();

        this.ignoreError = ignoreError;
        this.connectionListener = connectionListener;
    }


    private boolean isServicesAvailable() {
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mActivity);
        return status == ConnectionResult.SUCCESS;
    }


    public GoogleApiClient client(){
        return mGoogleApiClient;
    }

    public void connect() {
        // Skipping while connecting or connected keeps repeated calls, such as from onStart and
        // signIn, from restarting an attempt already under way.
        if (!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }
    }

    public void disconnect() {
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    public boolean isSignedIn() {
        return mGoogleApiClient != null && mGoogleApiClient.isConnected();
    }

    /**
     * Handles the result of an error resolution started by this helper.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only the resolution started in onConnectionFailed is handled here. Results with other
        // request codes are ignored.
        if (requestCode == REQUEST_RESOLVE_ERROR) {
            // The resolution flow has finished.
            mResolvingError = false;
            switch (resultCode) {
                case Activity.RESULT_OK:
                    // retry connecting to avoid a repeat sign in flow
                    mGoogleApiClient.connect();
                    break;
                // Play Games failure codes reported as network errors
                case 10001:
                case 10002:
                case 10006:
                case 10007:
                    UiUtils.showException(mActivity, new NetworkException());
                    break;
                default:
                    UiUtils.showException(mActivity, new PlayGamesException(resultCode));
                    break;
            }
        }
    }

    /**
     * Called when GoogleApiClient is successfully connected
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        connectionListener.onConnected(mGoogleApiClient);
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    /**
     * Called when an attempt to connect the client was unsuccessful.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        // The listener hears of every failure before the ignoreError and resolution checks, so it
        // is told even when no UI follows.
        connectionListener.onConnectionFailed();
        if (ignoreError){
            return;
        }
        // Called whenever the API client fails to connect.
        if (mResolvingError) {
            // Already attempting to resolve an error.
            return;
        } else if (result.hasResolution()) {
            try {
                // Set before launching so failure callbacks arriving meanwhile return early. It is
                // cleared by onActivityResult with REQUEST_RESOLVE_ERROR.
                mResolvingError = true;
                result.startResolutionForResult(mActivity, REQUEST_RESOLVE_ERROR);
            } catch (IntentSender.SendIntentException e) {
                // The PendingIntent to launch the sign in UI is no longer valid.  Attempt
                // another fetch, whose failure is resolved anew.
                mResolvingError = false;
                mGoogleApiClient.connect();
            }
        } else {
            showErrorDialog(result.getErrorCode());
            // Stays true until a REQUEST_RESOLVE_ERROR result arrives or the dialog is dismissed.
            // The dialog passes that request code to any activity it launches.
            mResolvingError = true;
        }
    }

    /* Shows a dialog for the given connection error code */
    private void showErrorDialog(int errorCode) {
        ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
        dialogFragment.mHelper = this;
        Bundle args = new Bundle();
        // The code travels in the arguments bundle rather than a field, so it survives when the
        // fragment manager recreates the dialog.
        args.putInt(DIALOG_ERROR, errorCode);
        dialogFragment.setArguments(args);
        dialogFragment.show(mActivity.getSupportFragmentManager(), "errordialog");
    }

    /* Creates a dialog for an error message */
    public static class ErrorDialogFragment extends DialogFragment {

        /** The helper whose resolution ends with this dialog; null once the fragment is recreated. */
        private GoogleApiClientHelper mHelper;

        /**
         * A public no-argument constructor lets the fragment manager re-instantiate this fragment
         * after the activity is recreated.
         */
        public ErrorDialogFragment() { }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int errorCode = this.getArguments().getInt(DIALOG_ERROR);
            return GoogleApiAvailability.getInstance().getErrorDialog(this.getActivity(),
                    errorCode, REQUEST_RESOLVE_ERROR);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            if (mHelper != null) {
                mHelper.mResolvingError = false;
            }
        }

    }

    /**
     * Receives connection outcomes. onConnected is passed the same client that client() returns.
     */
    public interface ConnectionListener{

        void onConnected(GoogleApiClient googleApiClient);

        void onConnectionFailed();

    }


}
