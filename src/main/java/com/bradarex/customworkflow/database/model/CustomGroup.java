/*
 * Parcelable group with a count and a list of fields. Only the count is written to and read from a
 * Parcel.
 */
package com.bradarex.customworkflow.database.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CustomGroup implements Parcelable {
    int count;

    /**
     * Package-private and null until assigned.
     */
    ArrayList<CustomFieldBase> cltFieldList;

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes one int, which is exactly what CustomGroup(Parcel) reads back, so the two must
        // change together.
        dest.writeInt(count);
    }

    public static final Creator<CustomGroup> CREATOR = new Creator<CustomGroup>() {
        @Override
        public CustomGroup createFromParcel(Parcel in) {

            return new CustomGroup(in);

        }

        @Override
        public CustomGroup[] newArray(int size) {

            return new CustomGroup[size];
        }
    };

    public CustomGroup() {

    }

    protected CustomGroup(Parcel parcelIn) {
        this.count = parcelIn.readInt();
    }

}
