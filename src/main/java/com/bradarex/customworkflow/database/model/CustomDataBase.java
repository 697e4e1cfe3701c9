/*
 * Pairs a Data value with a ContentChangeState. Only the state is written to a Parcel, as its
 * ordinal, or -1 when it is null. The protected constructor and CREATOR rebuild the state from
 * that int.
 */
package com.bradarex.customworkflow.database.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bradarex.customworkflow.model.ContentChangeState;

import io.swagger.client.model.Data;

public class CustomDataBase implements Parcelable {
    private Data data;
    private ContentChangeState contentState;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public ContentChangeState getContentState() {
        return contentState;
    }

    public void setContentState(ContentChangeState contentState) {
        this.contentState = contentState;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcelIn, int flags) {
        // -1 stands for null; any other state is written as its ordinal, so a state with ordinal 2
        // is written as 2.
        parcelIn.writeInt(this.contentState == null ? -1 : this.contentState.ordinal());
    }

    public CustomDataBase() {
    }

    protected CustomDataBase(Parcel parcelIn) {
        int tmpContentState = parcelIn.readInt();
        // values()[n] maps the ordinal back, so the enum's constant order must match between
        // writer and reader. An int that is neither -1 nor a valid ordinal throws
        // ArrayIndexOutOfBoundsException.
        this.contentState = tmpContentState == -1 ? null : ContentChangeState.values()[tmpContentState];
    }

    public static final Parcelable.Creator<CustomDataBase> CREATOR = new Parcelable.Creator<CustomDataBase>() {
        @Override
        public CustomDataBase createFromParcel(Parcel source) {
            return new CustomDataBase(source);
        }

        @Override
        public CustomDataBase[] newArray(int size) {
            return new CustomDataBase[size];
        }
    };
}
