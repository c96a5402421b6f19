/*
 * Badge counts and flags for a top menu, filled from JSON and carried between Android components
 * as a Parcelable. The Parcel constructor and writeToParcel form one pair and must move the same
 * fields in the same order. CREATOR is the entry point the platform uses to rebuild instances from
 * a Parcel. No other constructor is declared besides the protected Parcel one.
 */
package com.teltario.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class HomeTopMenuRedPoint implements Parcelable {

    /**
     * JSON keys and field names are crossed. This field reads "notifications" while notifications
     * reads "message"; likewise hasMessage reads "has_notifications" while hasNotifications reads
     * "has_message". Renaming a field or a key must keep this pairing in mind.
     */
    @SerializedName("notifications")
    private int message;

    @SerializedName("has_notifications")
    private boolean hasMessage;

    @SerializedName("message")
    private int notifications;

    @SerializedName("has_message")
    private boolean hasNotifications;

    /**
     * hasZhiyueHint is written to and read from the Parcel after the other flags.
     */
    @SerializedName("zhiyue_member_status")
    private boolean hasZhiyueHint;

    /**
     * Read from the key "password_status".
     */
    @SerializedName("password_status")
    private boolean showPasswordHint;

    /**
     * Read order must match writeToParcel exactly: two ints, then four bytes, one per flag.
     */
    protected HomeTopMenuRedPoint(Parcel in) {
        message = in.readInt();
        notifications = in.readInt();
        hasMessage = in.readByte() != 0;
        hasNotifications = in.readByte() != 0;
        showPasswordHint = in.readByte() != 0;
        hasZhiyueHint = in.readByte() != 0;
    }

    /**
     * Used by the platform to turn Parcel data back into an object through the Parcel constructor,
     * and to allocate typed arrays.
     */
    public static final Creator<HomeTopMenuRedPoint> CREATOR = new Creator<HomeTopMenuRedPoint>() {
        @Override
        public HomeTopMenuRedPoint createFromParcel(Parcel in) {
            return new HomeTopMenuRedPoint(in);
        }

        @Override
        public HomeTopMenuRedPoint[] newArray(int size) {
            return new HomeTopMenuRedPoint[size];
        }
    };

    public int getMessage() {
        return message;
    }

    public int getNotifications() {
        return notifications;
    }

    public boolean isHasMessage() {
        return hasMessage;
    }

    public boolean isHasNotifications() {
        return hasNotifications;
    }

    public boolean isHasZhiyueHint() {
        return hasZhiyueHint;
    }

    public boolean isShowPasswordHint() {
        return showPasswordHint;
    }

    public void setHasMessage(boolean hasMessage) {
        this.hasMessage = hasMessage;
    }

    public void setHasNotifications(boolean hasNotifications) {
        this.hasNotifications = hasNotifications;
    }

    public void setHasZhiyueHint(boolean hasZhiyueHint) {
        this.hasZhiyueHint = hasZhiyueHint;
    }

    public void setMessage(int message) {
        this.message = message;
    }

    public void setNotifications(int notifications) {
        this.notifications = notifications;
    }

    public void setShowPasswordHint(boolean showPasswordHint) {
        this.showPasswordHint = showPasswordHint;
    }

    @Override
    public int describeContents() {
        // Returns 0 because only primitives are written, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean goes out as one byte, 1 or 0; the constructor treats any nonzero byte as
        // true.
        dest.writeInt(message);
        dest.writeInt(notifications);
        dest.writeByte((byte) (hasMessage ? 1 : 0));
        dest.writeByte((byte) (hasNotifications ? 1 : 0));
        dest.writeByte((byte) (showPasswordHint ? 1 : 0));
        dest.writeByte((byte) (hasZhiyueHint ? 1 : 0));
    }
}
