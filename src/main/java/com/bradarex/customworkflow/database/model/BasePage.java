package com.bradarex.customworkflow.database.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A page of a form (the cover page or a page of fields): its title and the number of fields on it
 * that currently show an error. Subclasses parcel their own data after this class's.
 */
public abstract class BasePage implements Parcelable {
    private String pageTitle;
    private int currentErrorCount;

    public BasePage() {
    }

    /**
     * Reads in the same order writeToParcel writes; a subclass's Parcel constructor must call this
     * first, then read its own fields.
     */
    protected BasePage(Parcel in) {
        pageTitle = in.readString();
        currentErrorCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pageTitle);
        dest.writeInt(currentErrorCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public int getCurrentErrorCount() {
        return currentErrorCount;
    }

    public void incrementCurrentErrorCount() {
        currentErrorCount++;
    }

    public void decrementCurrentErrorCount() {
        currentErrorCount--;
    }

    /**
     * True only while the count is above zero; each increment needs one matching decrement.
     */
    public boolean getContainsError() {
        return currentErrorCount > 0;
    }
}
