/*
 * Models an ad payload made of a timing part and an "ads-fs" entry, and makes all three classes
 * Parcelable so the payload can be passed between Android components. Gson fills the fields from
 * JSON, and each class has a public no-arg constructor for that. Each class writes its fields in a
 * fixed order in writeToParcel and reads them back in the same order in its protected Parcel
 * constructor, so the two sides must always change together. SBOurAds nests SBTiming and AdsFs as
 * Parcelables, and each class's CREATOR is what Android calls to rebuild it from a Parcel.
 */
package com.zalrotro.schoolboy.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SBOurAds implements Parcelable {
    private SBTiming timing;
    /**
     * The JSON key "ads-fs" contains a hyphen, which is not a legal Java name, so SerializedName
     * maps it onto ads_fs.
     */
    @SerializedName("ads-fs")
    private AdsFs ads_fs;

    public SBOurAds() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel layout is ads_fs first, then timing, and the Parcel constructor reads in
        // exactly this order. A null field is written as a null marker and comes back as null.
        dest.writeParcelable(this.ads_fs, 0);
        dest.writeParcelable(this.timing, 0);
    }

    protected SBOurAds(Parcel in) {
        // Each nested read passes that class's own class loader so readParcelable can find the
        // matching CREATOR.
        this.ads_fs = in.readParcelable(AdsFs.class.getClassLoader());
        this.timing = in.readParcelable(SBTiming.class.getClassLoader());
    }

    public AdsFs getAds_fs() {
        return ads_fs;
    }

    public SBTiming getTiming() {
        return timing;
    }

    /**
     * createFromParcel delegates to the protected constructor, and newArray only allocates an
     * empty array of the requested size.
     */
    public static final Creator<SBOurAds> CREATOR = new Creator<SBOurAds>() {
        @Override
        public SBOurAds createFromParcel(Parcel source) {
            return new SBOurAds(source);
        }

        @Override
        public SBOurAds[] newArray(int size) {
            return new SBOurAds[size];
        }
    };

    /**
     * Three long values with setters, so the app can change them after loading; the unit is not
     * fixed by this class.
     */
    public static class SBTiming implements Parcelable {
        private long first_time;
        private long other_time;
        private long time;

        public SBTiming() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order first_time, other_time, time must match the constructor below. Longs have
            // no null marker, so a value absent from the JSON travels as 0.
            dest.writeLong(this.first_time);
            dest.writeLong(this.other_time);
            dest.writeLong(this.time);
        }

        protected SBTiming(Parcel in) {
            this.first_time = in.readLong();
            this.other_time = in.readLong();
            this.time = in.readLong();
        }

        public long getFirst_time() {
            return first_time;
        }

        public long getOther_time() {
            return other_time;
        }

        public long getTime() {
            return time;
        }

        public void setFirst_time(long first_time) {
            this.first_time = first_time;
        }

        public void setOther_time(long other_time) {
            this.other_time = other_time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public static final Creator<SBTiming> CREATOR = new Creator<SBTiming>() {
            @Override
            public SBTiming createFromParcel(Parcel source) {
                return new SBTiming(source);
            }

            @Override
            public SBTiming[] newArray(int size) {
                return new SBTiming[size];
            }
        };
    }

    /**
     * Nine string fields of a single ad, set only by Gson or by the Parcel constructor, since
     * there are no setters.
     */
    public static class AdsFs implements Parcelable {
        private String id;
        private String app_id;
        private String title;
        private String description;
        private String priority;
        private String app_owner_id;
        private String icon_id;
        private String redirect_link;
        private String icon_link;

        public AdsFs() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeString accepts null and readString returns it, so absent JSON fields survive
            // the round trip; the nine-field order must match the constructor below.
            dest.writeString(this.id);
            dest.writeString(this.app_id);
            dest.writeString(this.title);
            dest.writeString(this.description);
            dest.writeString(this.priority);
            dest.writeString(this.app_owner_id);
            dest.writeString(this.icon_id);
            dest.writeString(this.redirect_link);
            dest.writeString(this.icon_link);
        }

        protected AdsFs(Parcel in) {
            this.id = in.readString();
            this.app_id = in.readString();
            this.title = in.readString();
            this.description = in.readString();
            this.priority = in.readString();
            this.app_owner_id = in.readString();
            this.icon_id = in.readString();
            this.redirect_link = in.readString();
            this.icon_link = in.readString();
        }

        public String getId() {
            return id;
        }

        public String getApp_id() {
            return app_id;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getPriority() {
            return priority;
        }

        public String getApp_owner_id() {
            return app_owner_id;
        }

        public String getIcon_id() {
            return icon_id;
        }

        public String getRedirect_link() {
            return redirect_link;
        }

        public String getIcon_link() {
            return icon_link;
        }

        public static final Creator<AdsFs> CREATOR = new Creator<AdsFs>() {
            @Override
            public AdsFs createFromParcel(Parcel source) {
                return new AdsFs(source);
            }

            @Override
            public AdsFs[] newArray(int size) {
                return new AdsFs[size];
            }
        };
    }
}
