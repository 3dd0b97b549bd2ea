/*
 * Carries one player's profile fields and lets them pass through Intents or Bundles as a
 * Parcelable. A Parcel has no field names, so the Parcel constructor and writeToParcel must list
 * the fields in the same order with the same types. CREATOR is the entry point Android uses to
 * rebuild an instance, and plain getters and setters expose each field.
 */
package com.zalrotro.schoolboy.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UserModel implements Parcelable {
    /**
     * Android finds this static field by its name to unparcel UserModel; newArray only allocates,
     * leaving every slot null.
     */
    public static final Parcelable.Creator<UserModel> CREATOR = new Parcelable.Creator<UserModel>() {
        @Override
        public UserModel createFromParcel(Parcel source) {
            return new UserModel(source);
        }

        @Override
        public UserModel[] newArray(int size) {
            return new UserModel[size];
        }
    };
    private String user_id;
    private String photo;
    private String name;
    private long score;
    private int level;

    /**
     * class is a Java keyword, so its JSON key is mapped onto classParam.
     */
    @SerializedName("class")
    private String classParam;

    private String hero;
    private String impress;
    private String gadget;
    private String transport;
    private String girl;
    private String username;
    /**
     * Kept as an int, and the Parcel carries it as an int too.
     */
    private int is_pro;
    private int place;
    /**
     * With no annotation, Gson would read this from a key named isVkFriend; in the Parcel it
     * travels as a single byte.
     */
    private boolean isVkFriend;

    /**
     * Leaves strings null and numbers at zero until Gson or a caller fills them in.
     */
    public UserModel() {

    }

    /**
     * Reads in exactly the order writeToParcel writes; adding or moving a field on only one side
     * shifts every later value and mixes up types.
     */
    protected UserModel(Parcel in) {
        this.user_id = in.readString();
        this.photo = in.readString();
        this.name = in.readString();
        this.score = in.readLong();
        this.level = in.readInt();
        this.classParam = in.readString();
        this.hero = in.readString();
        this.impress = in.readString();
        this.gadget = in.readString();
        this.transport = in.readString();
        this.girl = in.readString();
        this.username = in.readString();
        this.is_pro = in.readInt();
        this.place = in.readInt();
        // Any nonzero byte counts as true, while writeToParcel only ever writes 1 or 0.
        this.isVkFriend = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getClassParam() {
        return classParam;
    }

    public String getGadget() {
        return gadget;
    }

    public String getGirl() {
        return girl;
    }

    public String getHero() {
        return hero;
    }

    public String getImpress() {
        return impress;
    }

    public int getIs_pro() {
        return is_pro;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public int getPlace() {
        return place;
    }

    public long getScore() {
        return score;
    }

    public String getTransport() {
        return transport;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUsername() {
        return username;
    }

    public boolean isVkFriend() {
        return isVkFriend;
    }

    public void setClassParam(String classParam) {
        this.classParam = classParam;
    }

    public void setGadget(String gadget) {
        this.gadget = gadget;
    }

    public void setGirl(String girl) {
        this.girl = girl;
    }

    public void setHero(String hero) {
        this.hero = hero;
    }

    public void setImpress(String impress) {
        this.impress = impress;
    }

    public void setIsVkFriend(boolean isVkFriend) {
        this.isVkFriend = isVkFriend;
    }

    public void setIs_pro(int is_pro) {
        this.is_pro = is_pro;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setPlace(int place) {
        this.place = place;
    }

    public void setScore(long score) {
        this.score = score;
    }

    public void setTransport(String transport) {
        this.transport = transport;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.user_id);
        dest.writeString(this.photo);
        dest.writeString(this.name);
        dest.writeLong(this.score);
        dest.writeInt(this.level);
        dest.writeString(this.classParam);
        dest.writeString(this.hero);
        dest.writeString(this.impress);
        dest.writeString(this.gadget);
        dest.writeString(this.transport);
        dest.writeString(this.girl);
        dest.writeString(this.username);
        dest.writeInt(this.is_pro);
        dest.writeInt(this.place);
        dest.writeByte(this.isVkFriend ? (byte) 1 : (byte) 0);
    }
}
