/*
 * Extends BasePage with groups, a field list, a total count, per-field error flags and an int flag
 * for required fields. A Parcel carries the base class's data, then groups, total count, error
 * flags and the required-field flag; the field list is not written. CREATOR and the protected
 * constructor read these back in the same order.
 */
package com.bradarex.customworkflow.database.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CustomPage extends BasePage {
    private int isRequiredFieldPresent;
    private ArrayList<CustomGroup> groupsList;
    private List<CustomFieldBase> cltFieldList;
    private int totalCount;
    private List<Boolean> errorFieldList;

    public int getIsRequiredFieldPresent() {
        return isRequiredFieldPresent;
    }

    public void setIsRequiredFieldPresent(int isRequiredFieldPresent) {
        this.isRequiredFieldPresent = isRequiredFieldPresent;
    }

    public CustomPage() {
        // synchronizedList makes single add and get calls thread-safe, but iterating still needs a
        // lock on the list. After a Parcel round trip the list is a plain ArrayList instead.
        errorFieldList = Collections.synchronizedList(new ArrayList<Boolean>());
    }

    public List<Boolean> geterrorFieldList() {
        return errorFieldList;
    }

    public void seterrorFieldList(List<Boolean> cltFieldList) {
        // Replaces the list outright, so the constructor's synchronized wrapper is lost unless the
        // caller passes one.
        this.errorFieldList = cltFieldList;
    }


    public List<CustomFieldBase> getcltFieldList() {
        return cltFieldList;
    }

    public void setcltFieldList(List<CustomFieldBase> cltFieldList) {
        this.cltFieldList = cltFieldList;
    }

    public int getTotalcount() {
        return totalCount;
    }

    public void setTotalcount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * @return the groupsList
     */
    public ArrayList<CustomGroup> getGroupsList() {
        return groupsList;
    }

    /**
     * @param groupsList the groupsList to set
     */
    public void setGroupsList(ArrayList<CustomGroup> groupsList) {
        this.groupsList = groupsList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcelIn, int flags) {

        super.writeToParcel(parcelIn, flags);
        // Each group goes through CustomGroup.writeToParcel and so carries only its count. A null
        // list is written as a marker that createTypedArrayList reads back as null.
        parcelIn.writeTypedList(groupsList);
        parcelIn.writeInt(this.totalCount);
        // writeList writes each Boolean with writeValue, and readList rebuilds it using the
        // Boolean class loader.
        parcelIn.writeList(this.errorFieldList);
        parcelIn.writeInt(isRequiredFieldPresent);
    }

    public static final Creator<CustomPage> CREATOR = new Creator<CustomPage>() {
        @Override
        public CustomPage createFromParcel(Parcel source) {
            return new CustomPage(source);
        }

        @Override
        public CustomPage[] newArray(int size) {
            return new CustomPage[size];
        }

    };

    protected CustomPage(Parcel in) {

        super(in);
        // Reads must follow writeToParcel's order after super(in): groups, total count, error
        // flags, required-field flag.
        this.groupsList = in.createTypedArrayList(CustomGroup.CREATOR);
        this.totalCount = in.readInt();
        // readList appends to an existing list, so an empty list is made first.
        this.errorFieldList = new ArrayList<Boolean>();
        in.readList(this.errorFieldList, Boolean.class.getClassLoader());
        isRequiredFieldPresent = in.readInt();
    }

}
