/*
 * Keeps game progress in a Play Games saved-game snapshot and sends scores to a leaderboard. The
 * owning activity calls onStart and onStop, which register this object on the EventBus and connect
 * or disconnect a GoogleApiClientHelper built to ignore connection errors. On the first successful
 * connection, LoadGameSaveTask opens the snapshot, decodes it with fromBytes and posts a sticky
 * LoadGameEvent. loadSavedGame then offers to restore the save if it holds more XP, and closes the
 * snapshot contents. saveGame serializes the current data into the same snapshot and commits it
 * with XP as the progress value.
 */
package com.zalrotro.schoolboy.playgames;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.zalrotro.schoolboy.App;
import com.zalrotro.schoolboy.R;
import com.zalrotro.schoolboy.model.SBLevel;
import com.zalrotro.schoolboy.model.UserDataManager;
import com.zalrotro.schoolboy.task.BaseStatusTask;
import com.zalrotro.schoolboy.task.TaskManager;
import com.zalrotro.schoolboy.ui.events.UpdateUiEvent;
import com.zalrotro.schoolboy.utils.CodeUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlayGamesHelper implements GoogleApiClientHelper.ConnectionListener {

    private static final String TAG = "PlayGamesHelper";

    public static final String GAME_SAVE = "GAME_SAVE";
    public static final String SAVE_GAME_TASK = "SaveGameTask";
    public static final String LOAD_GAME_SAVE_TASK = "LoadGameSaveTask";
    /**
     * Request code for the leaderboard activity. GoogleApiClientHelper.onActivityResult acts only
     * on its own resolve code, so results with this code pass through with no effect.
     */
    private static final int RC_UNUSED = 5001;


    private final Activity mActivity;
    private GoogleApiClientHelper googleApiClientHelper;


    /**
     * Set by the first LoadGameEvent. onConnected starts a load only while this is null, so a save
     * is offered at most once per helper instance, even across reconnects.
     */
    private SnapshotHolder mSnapshotHolder;


    public PlayGamesHelper(AppCompatActivity activity){
        mActivity = activity;
        googleApiClientHelper =  new GoogleApiClientHelper(activity, true, this);
    }

    /**
     * Decodes a snapshot's bytes into a SavedGameHolder. An empty or malformed stream header makes
     * the ObjectInputStream constructor throw IOException, which the caller catches. Any failure
     * inside readObject, including a rejected class, is printed and turned into a null return.
     */
    private static SavedGameHolder fromBytes(byte[] buffer) throws IOException {
        // Get the Input Stream
        BufferedInputStream bufferedInput = new BufferedInputStream(new ByteArrayInputStream(buffer));
        ObjectInputStream in = new ObjectInputStream(bufferedInput) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                // Each class descriptor in the stream is checked before it is loaded. A class
                // outside the allowed set aborts the read.
                if (!isSavedGameClass(desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "Unexpected class in saved game");
                }
                return super.resolveClass(desc);
            }

            @Override
            protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                throw new InvalidClassException("Unexpected proxy class in saved game");
            }
        };
        SavedGameHolder savedGame = null;
        try {
            savedGame = (SavedGameHolder) in.readObject();
        } catch (Exception ex) {
            ex.printStackTrace();
            savedGame = null;
        } finally {
            try {
                in.close();
            } catch (Exception ignored) {
            }
        }
        return savedGame;
    }

    /**
     * Allows SavedGameHolder and types under java.lang and java.util, except java.lang.reflect.
     * Array names are stripped first. For example, "[Ljava.lang.String;" has dims 1 and 'L' at
     * index 1, so it becomes "java.lang.String" and passes. "[I" has 'I' after the bracket, so it
     * is a primitive array and is allowed at once.
     */
    private static boolean isSavedGameClass(String name) {
        int dims = 0;
        while (dims < name.length() && name.charAt(dims) == '[') {
            dims++;
        }
        if (dims > 0) {
            if (dims >= name.length() || name.charAt(dims) != 'L') {
                return true;
            }
            name = name.substring(dims + 1, name.length() - 1);
        }
        return name.equals(SavedGameHolder.class.getName())
                || (name.startsWith("java.lang.") && !name.startsWith("java.lang.reflect."))
                || name.startsWith("java.util.");
    }

    private String getLeaderBoardId(){
        // Release builds use the real leaderboard id resource and other builds use the debug one,
        // so test scores stay apart.
        int res = CodeUtils.isRelease()?R.string.leadboard: R.string.leadboard_debug;
        return mActivity.getString(res);
    }

    private boolean isServicesAvailable() {
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mActivity);
        return status == ConnectionResult.SUCCESS;
    }

    public boolean isSignedIn() {
        return googleApiClientHelper.isSignedIn();
    }


    /**
     * Receives the loaded snapshot. If the saved game has more XP than the current one,
     * asks the user whether to restore it.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void loadSavedGame(final LoadGameEvent event) {
        // The sticky event is removed before it is handled. Otherwise registering again in a later
        // onStart would deliver it a second time and reopen the dialog.
        EventBus.getDefault().removeStickyEvent(event);
        mSnapshotHolder = event.getSnapshotHolder();
        long currentXp = App.getInstance().getUserDataManager().getXpParam().getValue();
        SavedGameHolder savedGame = event.getSnapshotHolder().savedGameHolder;
        // Only a readable save with strictly more XP is offered. Equal or lower XP, or a save that
        // could not be read (null), is ignored and its snapshot closed.
        if (savedGame != null && currentXp < savedGame.getXp()){
            // Example: current XP 120 and save XP 300 open the dialog, and the message shows the
            // level that getLevel(300) returns. With current XP 300 and save XP 300, the save is
            // skipped.
            SBLevel level = App.getInstance().getGameManager().getLevel(savedGame.getXp());
            new AlertDialog.Builder(mActivity)
                    .setTitle(R.string.save_game_alert_title)
                    .setMessage(String.format(mActivity.getString(R.string.save_game_alert_message), level.getLevel()))
                    .setPositiveButton(R.string.save_game_alert_load, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            App.getInstance().getUserDataManager().restoreFromSave(mSnapshotHolder.savedGameHolder.getData());
                            // Posted as sticky so that UI subscribers registered later still
                            // receive the refresh after the restore.
                            EventBus.getDefault().postSticky(new UpdateUiEvent());
                            // The snapshot opened by LoadGameSaveTask stays open until one of
                            // these buttons, or cancelling the dialog, closes its contents.
                            mSnapshotHolder.snapshot.getSnapshotContents().close();
                        }
                    })
                    .setNegativeButton(R.string.save_game_alert_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mSnapshotHolder.snapshot.getSnapshotContents().close();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            mSnapshotHolder.snapshot.getSnapshotContents().close();
                        }
                    })
                    .create()
                    .show();
        } else {
            mSnapshotHolder.snapshot.getSnapshotContents().close();
        }
    }

    /**
     * Forwards activity results to the API client helper.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        googleApiClientHelper.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Called when GoogleApiClient is successfully connected
     */
    @Override
    public void onConnected(GoogleApiClient googleApiClient) {
        // After the first load has been handled, mSnapshotHolder is no longer null, so
        // reconnecting does not fetch and offer the save again.
        if(mSnapshotHolder == null){
            TaskManager.instance.startTask(new LoadGameSaveTask(googleApiClientHelper.client()), LOAD_GAME_SAVE_TASK);
        }
    }

    /**
     * Called when an attempt to connect the client was unsuccessful.
     */
    @Override
    public void onConnectionFailed() {
    }

    public void onStart() {
        EventBus.getDefault().register(this);

        // Connects only when the user has enabled Play Games in the stored settings and Play
        // Services reports SUCCESS. The EventBus is registered first, so a sticky LoadGameEvent
        // posted while the activity was stopped is delivered here.
        if(!isSignedIn()
                && App.getInstance().getUserDataManager().isGooglePlayGamesEnable()
                && isServicesAvailable()){
            googleApiClientHelper.connect();
        }
    }

    public void onStop() {
        // Unregistering means a LoadGameEvent posted after this point waits as a sticky event
        // until the next onStart.
        EventBus.getDefault().unregister(this);

        googleApiClientHelper.disconnect();
    }

    public void saveGame() {
        // Nothing is checked here. If the client is not connected, open() throws
        // IllegalStateException inside the task.
        TaskManager.instance.startTask(new SaveGameTask(googleApiClientHelper.client()), SAVE_GAME_TASK);
    }

    public void showLeaderBoard() {
        if (isSignedIn()){
            mActivity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(googleApiClientHelper.client(), getLeaderBoardId()), RC_UNUSED);
        }else{
            // When not signed in, this only starts a connection. The leaderboard is not opened
            // after that connection succeeds.
            googleApiClientHelper.connect();        }
    }

    public void signIn() {
        if (!isSignedIn()) {
            googleApiClientHelper.connect();
        }
    }

    public void updateScore(long score) {
        if (isSignedIn()){
            // When the client is not connected, the score is dropped and not queued.
            Games.Leaderboards.submitScore(googleApiClientHelper.client(),getLeaderBoardId(), score);
        }
    }

    private static class SaveGameTask extends OpenSnapshotTask<Boolean> {

        private SaveGameTask(GoogleApiClient googleApiClient){
            super(googleApiClient);
        }

        @Override
        protected Boolean onStatusRun() throws Exception {
            final Snapshot snapshot = open();


            final UserDataManager userDataManager = App.getInstance().getUserDataManager();

            byte[] buffer = null;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The XP and day values are stored beside the data map, so the loader can compare XP
            // without restoring the whole map.
            SavedGameHolder savedGame = new SavedGameHolder(userDataManager.getData(),
                    userDataManager.getXpParam().getValue(),
                    userDataManager.getDayParam().getValue());
            ObjectOutput out = null;
            try {
                out = new ObjectOutputStream(bos);
                out.writeObject(savedGame);
                out.flush();
                buffer = bos.toByteArray();
            } catch (IOException ex) {
                // serialization failed, buffer stays null
            } finally {
                try {
                    bos.close();
                } catch (IOException ex) {
                }
            }

            if (buffer == null) {
                // The snapshot is already open, so its contents are closed here without a commit
                // to release it.
                snapshot.getSnapshotContents().close();
                return false;
            }

            snapshot.getSnapshotContents().writeBytes(buffer);

            // The progress value recorded in the snapshot metadata is the same XP that was written
            // into the payload.
            SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                    .setProgressValue(userDataManager.getXpParam().getValue())
                    .build();
            // The connection is checked again because the open and the serialization can outlast
            // it. When it is gone, the contents are only closed and the task reports false.
            if (googleApiClient.isConnected()) {
                Games.Snapshots.commitAndClose(googleApiClient, snapshot, metadataChange);
            }else {
                snapshot.getSnapshotContents().close();
                return false;
            }

            return true;
        }

    }

    private abstract static class OpenSnapshotTask<T> extends BaseStatusTask<T> {

        protected final GoogleApiClient googleApiClient;

        private OpenSnapshotTask(GoogleApiClient googleApiClient) {
            this.googleApiClient = googleApiClient;
        }

        /**
         * Opens, or creates because of the true argument, the snapshot named GAME_SAVE. await()
         * blocks the calling thread until the result arrives. A missing client, a disconnected
         * client and a failed status each throw IllegalStateException out of onStatusRun.
         */
        protected Snapshot open(){
            if (googleApiClient == null || !googleApiClient.isConnected()){
                throw new IllegalStateException("googleApiClient closed");
            }
            Snapshots.OpenSnapshotResult result = Games.Snapshots.open(googleApiClient, PlayGamesHelper.GAME_SAVE, true)
                    .await();

            if (!result.getStatus().isSuccess()){
                throw new IllegalStateException("fail open Games.Snapshots");
            }

            return result.getSnapshot();
        }
    }

    private static class LoadGameSaveTask extends OpenSnapshotTask<SnapshotHolder> {

        private LoadGameSaveTask(GoogleApiClient googleApiClient){
            super(googleApiClient);
        }

        @Override
        protected SnapshotHolder onStatusRun() throws Exception {
            // The snapshot stays open after this task ends. loadSavedGame closes its contents.
            Snapshot snapshot = open();
            SavedGameHolder savedGame;
            try {
                savedGame = PlayGamesHelper.fromBytes(snapshot.getSnapshotContents().readFully());
            } catch (IOException e) {
                // An empty snapshot (the first open on an account) or an unreadable one holds no
                // save; the event still goes out, so loadSavedGame closes it and no reload follows.
                savedGame = null;
            }
            return new SnapshotHolder(snapshot, savedGame);
        }

        @Override
        public void onSuccess(SnapshotHolder snapshotHolder) {
            super.onSuccess(snapshotHolder);
            // Posted as sticky so loadSavedGame still receives it, on the main thread, if the
            // helper is unregistered when the task finishes.
            eventBus.postSticky(new LoadGameEvent(snapshotHolder));
        }
    }

    private static class LoadGameEvent{

        private final SnapshotHolder snapshotHolder;

        private LoadGameEvent(SnapshotHolder snapshotHolder){
            this.snapshotHolder = snapshotHolder;
        }

        public SnapshotHolder getSnapshotHolder() {
            return snapshotHolder;
        }

    }

    /**
     * Pairs the open snapshot with its decoded save. savedGameHolder is null when the contents
     * could not be read, and snapshot is still kept so it can be closed.
     */
    private static class SnapshotHolder{

        private final Snapshot snapshot;
        private final SavedGameHolder savedGameHolder;

        private SnapshotHolder(Snapshot snapshot, SavedGameHolder savedGameHolder){
            this.snapshot = snapshot;
            this.savedGameHolder = savedGameHolder;
        }

    }

}
