/*
 * Links a field id, a Field model and a CustomDataBase. A Parcel carries the id and the nested
 * CustomDataBase, but not the Field. The protected constructor reads them back in the same order
 * for the CREATOR.
 */
package com.bradarex.customworkflow.database.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.swagger.client.model.Field;

public class CustomFieldBase implements Parcelable {
    private String fieldId;
    private Field field;
    private CustomDataBase dataBase;

    public CustomFieldBase() {
    }

    public CustomDataBase getDataBase() {
        return dataBase;
    }

    public void setDataBase(CustomDataBase dataBase) {
        this.dataBase = dataBase;
    }

    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public Field getField() {
        return field;
    }

    public void setField(Field field) {
        this.field = field;
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcelIn, int i) {
        parcelIn.writeString(this.fieldId);
        // Writes the nested object with its class name, or a null marker when dataBase is null.
        parcelIn.writeParcelable(this.dataBase, i);
    }

    protected CustomFieldBase(Parcel parcelIn) {
        this.fieldId = parcelIn.readString();
        // Uses CustomDataBase's class loader to find the class written by writeParcelable; a null
        // that was written reads back as null.
        this.dataBase = parcelIn.readParcelable(CustomDataBase.class.getClassLoader());
    }

    public static final Creator<CustomFieldBase> CREATOR = new Creator<CustomFieldBase>() {
        @Override
        public CustomFieldBase createFromParcel(Parcel parcelIn) {
            return new CustomFieldBase(parcelIn);
        }

        @Override
        public CustomFieldBase[] newArray(int size) {

            return new CustomFieldBase[size];

        }
    };
}
