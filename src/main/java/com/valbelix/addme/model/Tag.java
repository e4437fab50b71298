/*
 * Lets tags travel inside a Parcel, by writing and reading the single name field.
 */
package com.valbelix.addme.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A user tag, read from {"name": ...}. Parcelable because UserModel carries its tags in a Parcel.
 */
public class Tag implements Parcelable {
    public String tagName;

    public Tag(JSONObject json) {
        // A missing name gives "".
        tagName = json.optString("name");
    }

    /**
     * Reads the field in the order writeToParcel wrote it; both sides must change together.
     */
    private Tag(Parcel source) {
        tagName = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tagName);
    }

    /**
     * The Parcelable contract requires this static CREATOR field to rebuild tags from a Parcel.
     */
    public static final Parcelable.Creator<Tag> CREATOR = new Parcelable.Creator<Tag>() {
        public Tag createFromParcel(Parcel source) {
            return new Tag(source);
        }

        public Tag[] newArray(int size) {
            return new Tag[size];
        }
    };
}
