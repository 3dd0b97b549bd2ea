// Stand-in for Google Play Games' Snapshots API: saved games kept in a process-wide store, by name.
// open() gives the bytes last committed under the name (a new snapshot is empty); commitAndClose()
// stores the snapshot's bytes. Tests read the store with Snapshots.getCommitted(name).
package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public class Snapshots {

    private static final Map<String, byte[]> STORE = new HashMap<>();

    public static final class OpenSnapshotResult {
        private final Status status;
        private final Snapshot snapshot;

        OpenSnapshotResult(Status status, Snapshot snapshot) {
            this.status = status;
            this.snapshot = snapshot;
        }

        public Status getStatus() {
            return status;
        }

        public Snapshot getSnapshot() {
            return snapshot;
        }
    }

    public PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String name, boolean createIfNotFound) {
        if (client == null || !client.isConnected()) {
            return new PendingResult<>(new OpenSnapshotResult(new Status(Status.SIGN_IN_REQUIRED), null));
        }
        byte[] data;
        synchronized (STORE) {
            data = STORE.get(name);
        }
        if (data == null && !createIfNotFound) {
            return new PendingResult<>(new OpenSnapshotResult(new Status(Status.INTERNAL_ERROR), null));
        }
        Snapshot snapshot = new Snapshot(name, new SnapshotContents(data == null ? new byte[0] : data));
        return new PendingResult<>(new OpenSnapshotResult(new Status(Status.SUCCESS), snapshot));
    }

    public PendingResult<Status> commitAndClose(GoogleApiClient client, Snapshot snapshot, SnapshotMetadataChange change) {
        if (client == null || !client.isConnected()) {
            return new PendingResult<>(new Status(Status.SIGN_IN_REQUIRED));
        }
        byte[] data = snapshot.getSnapshotContents().readFully();
        snapshot.getSnapshotContents().close();
        synchronized (STORE) {
            STORE.put(snapshot.getUniqueName(), data);
        }
        return new PendingResult<>(new Status(Status.SUCCESS));
    }

    /** The bytes last committed under the name in this process, or null if none were. */
    public static byte[] getCommitted(String name) {
        synchronized (STORE) {
            byte[] data = STORE.get(name);
            return data == null ? null : data.clone();
        }
    }
}
