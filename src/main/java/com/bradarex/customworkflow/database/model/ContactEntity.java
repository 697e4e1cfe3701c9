/*
 * Holds one contact's names, e-mail, server id and update time, and carries them between Android
 * components as a Parcel. The Parcel constructor reads fields in exactly the order writeToParcel
 * writes them, so a field added or moved in one must be added or moved the same way in the other.
 * Equality and hashing look only at the primary e-mail, ignoring case, so a set or map of contacts
 * keeps one entry per address.
 */
package com.bradarex.customworkflow.database.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A contact picked in a contact field, kept in the Contacts table as a recent contact. Two
 * contacts are equal when their primary e-mail (unique in the table) is equal.
 */
public class ContactEntity implements Parcelable {
    private long id;
    private String firstName;
    private String lastName;
    private String primaryEmail;
    private String displayName;
    private String userServerId;
    private long lastUpdatedAt;
    /**
     * Set for contacts that come from the server search; not stored.
     */
    private boolean newContact;

    public ContactEntity() {
    }

    protected ContactEntity(Parcel in) {
        id = in.readLong();
        firstName = in.readString();
        lastName = in.readString();
        primaryEmail = in.readString();
        displayName = in.readString();
        userServerId = in.readString();
        lastUpdatedAt = in.readLong();
        // The flag travels as an int written by writeToParcel: 1 for true, 0 for false; any
        // non-zero value reads back as true.
        newContact = in.readInt() != 0;
    }

    /**
     * Android's Parcel machinery looks up this static CREATOR field to rebuild single contacts and
     * arrays of them.
     */
    public static final Creator<ContactEntity> CREATOR = new Creator<ContactEntity>() {
        @Override
        public ContactEntity createFromParcel(Parcel in) {
            return new ContactEntity(in);
        }

        @Override
        public ContactEntity[] newArray(int size) {
            return new ContactEntity[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(primaryEmail);
        dest.writeString(displayName);
        dest.writeString(userServerId);
        dest.writeLong(lastUpdatedAt);
        dest.writeInt(newContact ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Gives the numeric id as decimal text, e.g. id 42 becomes "42"; an unsaved contact keeps the
     * default 0 and gives "0".
     */
    public String getIdString() {
        return String.valueOf(id);
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPrimaryEmail() {
        return primaryEmail;
    }

    public void setPrimaryEmail(String primaryEmail) {
        this.primaryEmail = primaryEmail;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getUserServerId() {
        return userServerId;
    }

    public void setUserServerId(String userServerId) {
        this.userServerId = userServerId;
    }

    public long getLastUpdatedAt() {
        return lastUpdatedAt;
    }

    public void setLastUpdatedAt(long lastUpdatedAt) {
        this.lastUpdatedAt = lastUpdatedAt;
    }

    public boolean isNewContact() {
        return newContact;
    }

    public void setNewContact(boolean newContact) {
        this.newContact = newContact;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ContactEntity)) {
            return false;
        }
        String other = ((ContactEntity) o).primaryEmail;
        return primaryEmail == null ? other == null : primaryEmail.equalsIgnoreCase(other);
    }

    @Override
    public int hashCode() {
        return primaryEmail == null ? 0 : primaryEmail.toLowerCase().hashCode();
    }
}
