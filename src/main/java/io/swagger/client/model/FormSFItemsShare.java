/*
 * Adds one JSON field, "FolderShareId", to the share model it extends, and the chained method,
 * setter and getter all work on that single field. Equality, hashing and the text form combine the
 * field with the results of SFItemsShare. The instance block sets the type name "FormSFItemsShare"
 * once the parent constructor has run.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * Share of the folder that receives the submissions of a shared form.
 */
public class FormSFItemsShare extends SFItemsShare {
  @SerializedName("FolderShareId")
  private String folderShareId = null;

  /**
   * Returns this so calls chain: new FormSFItemsShare().folderShareId(id) yields that same object
   * with the id stored.
   */
  public FormSFItemsShare folderShareId(String folderShareId) {
    this.folderShareId = folderShareId;
    return this;
  }

   /**
   * Get folderShareId
   * @return folderShareId
  **/
  public String getFolderShareId() {
    return folderShareId;
  }

  public void setFolderShareId(String folderShareId) {
    this.folderShareId = folderShareId;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    FormSFItemsShare formSFItemsShare = (FormSFItemsShare) o;
    // The local field is checked first, and super.equals runs only when it matches, so differing
    // ids skip the parent comparison.
    return Objects.equals(this.folderShareId, formSFItemsShare.folderShareId) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    return Objects.hash(folderShareId, super.hashCode());
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class FormSFItemsShare {\n");
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    sb.append("    folderShareId: ").append(toIndentedString(folderShareId)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

    {
        if (this instanceof ODataType) {
            ((ODataType)this).setOdataType("FormSFItemsShare");
        }
    }
}
