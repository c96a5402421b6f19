package com.teltario.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One customer service question. type is account, activity, recharge or game. Parcelable, so a
 * list of them can go into fragment arguments.
 */
public class Customer implements Parcelable {
    private String content;
    private String title;
    private String type;

    protected Customer(Parcel in) {
        content = in.readString();
        title = in.readString();
        type = in.readString();
    }

    public static final Creator<Customer> CREATOR = new Creator<Customer>() {
        @Override
        public Customer createFromParcel(Parcel in) {
            return new Customer(in);
        }

        @Override
        public Customer[] newArray(int size) {
            return new Customer[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeString(title);
        dest.writeString(type);
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }
}
