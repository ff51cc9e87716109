/*
 * Holds a category tag and a thumbnail address read from JSON, and can be written to a Parcel to
 * pass between Android components.
 */
package com.welrovan.smart.android.theme.utils;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class CatItem implements Parcelable {
    private final String tag;
    private final String url;
    public CatItem(JSONObject obj) throws JSONException {
        tag = obj.getString("tag");
        url = obj.getString("thumb");
    }

    public String getTag() {
        return tag;
    }
    public String getUrl() {
        return url;
    }

    /**
     * The strings must be read in the same order writeToParcel writes them, tag then url, or the
     * two values swap.
     */
    public CatItem (Parcel in) {
        tag = in.readString();
        url = in.readString();
    }
    @Override
    public int describeContents() {
        return 0;

    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(tag);
        parcel.writeString(url);
    }

    /**
     * Android uses this to rebuild instances and typed arrays when unparcelling.
     */
    public static final Creator CREATOR = new Creator<CatItem>() {
        @Override
        public CatItem createFromParcel(Parcel parcel) {
            return new CatItem(parcel);
        }

        @Override
        public CatItem[] newArray(int i) {
            return new CatItem[i];
        }
    };
}
