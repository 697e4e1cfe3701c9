/*
 * Adds a template's id, title, description, logo and ibeacon file name to a BasePage. These five
 * strings are written to a Parcel after the base class's data. The protected Parcel constructor
 * reads the base class's data first and then the five strings in the same order, which the CREATOR
 * relies on.
 */
package com.bradarex.customworkflow.database.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CoverPage extends BasePage {

    /**
     * Package-private, so classes in this package can change these fields without the setters.
     */
    String templateId, templateTitle, templateDescription, templateLogo, ibeaconFileName;

    public String getTemplateTitle() {
        return templateTitle;
    }

    public void setTemplateTitle(String templateTitle) {
        this.templateTitle = templateTitle;
    }

    public String getTemplateDescription() {
        return templateDescription;
    }

    public void setTemplateDescription(String templateDescription) {
        this.templateDescription = templateDescription;
    }

    public String getTemplateLogo() {
        return templateLogo;
    }

    public void setTemplateLogo(String templateLogo) {
        this.templateLogo = templateLogo;
    }

    public String getIbeaconFileName() {
        return ibeaconFileName;
    }

    public void setIbeaconFileName(String ibeaconFileName) {
        this.ibeaconFileName = ibeaconFileName;
    }

    public String getTempateId() {

        return templateId;
    }

    public void setTemplateId(String templateId) {

        this.templateId = templateId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcelIn, int flags) {

        // Base data goes first, which is why CoverPage(Parcel) calls super(in) before reading its
        // own fields.
        super.writeToParcel(parcelIn, flags);
        // The order title, description, logo, ibeacon file name, template id must match the reads
        // in CoverPage(Parcel); swapping two writes swaps those values on read.
        parcelIn.writeString(this.templateTitle);
        parcelIn.writeString(this.templateDescription);
        parcelIn.writeString(this.templateLogo);
        parcelIn.writeString(this.ibeaconFileName);
        parcelIn.writeString(this.templateId);
    }

    /**
     * Used by Android's Parcelable mechanism to rebuild single CoverPage objects and arrays of
     * them.
     */
    public static final Parcelable.Creator<CoverPage> CREATOR = new Parcelable.Creator<CoverPage>() {
        @Override
        public CoverPage createFromParcel(Parcel source) {
            return new CoverPage(source);
        }

        @Override
        public CoverPage[] newArray(int size) {
            return new CoverPage[size];
        }
    };

    public CoverPage() {

    }

    protected CoverPage(Parcel in) {
        // Reads the base class's data first, then the five strings in the order writeToParcel
        // wrote them.
        super(in);
        this.templateTitle = in.readString();
        this.templateDescription = in.readString();
        this.templateLogo = in.readString();
        this.ibeaconFileName = in.readString();
        this.templateId = in.readString();
    }


}
