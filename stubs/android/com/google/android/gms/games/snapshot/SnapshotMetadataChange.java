// Stand-in for Google Play Games' SnapshotMetadataChange: metadata committed with a snapshot.
package com.google.android.gms.games.snapshot;

/**
 * Only the progress value is kept here, while the Play Games builder also sets a description,
 * played time and cover image.
 */
public final class SnapshotMetadataChange {

    private final Long progressValue;

    private SnapshotMetadataChange(Long progressValue) {
        this.progressValue = progressValue;
    }

    public Long getProgressValue() {
        return progressValue;
    }

    public static final class Builder {
        private Long progressValue;

        public Builder setProgressValue(long value) {
            progressValue = value;
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange(progressValue);
        }
    }
}
