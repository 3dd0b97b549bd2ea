// Stand-in for Google Play Games' SnapshotContents: the bytes of an opened snapshot, usable until
// closed.
package com.google.android.gms.games.snapshot;

public class SnapshotContents {

    private byte[] data;
    private boolean closed;

    SnapshotContents(byte[] data) {
        this.data = data.clone();
    }

    public synchronized byte[] readFully() {
        checkOpen();
        return data.clone();
    }

    public synchronized boolean writeBytes(byte[] content) {
        checkOpen();
        data = content.clone();
        return true;
    }

    public synchronized void close() {
        closed = true;
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("snapshot contents already closed");
        }
    }
}
