// Stand-in for Google Play Games' Snapshot: one opened saved game, its name and contents.
package com.google.android.gms.games.snapshot;

public class Snapshot {

    private final String uniqueName;
    private final SnapshotContents contents;

    Snapshot(String uniqueName, SnapshotContents contents) {
        this.uniqueName = uniqueName;
        this.contents = contents;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public SnapshotContents getSnapshotContents() {
        return contents;
    }
}
