/*
 * Lists the file extensions a file field accepts, under the JSON key "Extensions". The list starts
 * empty, can be swapped whole, and can be extended one entry at a time. equals, hashCode and
 * toString follow the list's current, ordered contents together with the parent's result.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Settings of a FileField.
 */
public class FileFieldConfig extends ODataType {
  /**
   * File extensions accepted, e.g. "jpg"
   */
  @SerializedName("Extensions")
  private List<String> extensions = new ArrayList<String>();

  public FileFieldConfig extensions(List<String> extensions) {
    // Keeps the caller's list rather than a copy, so edits made through that list later change
    // this config too.
    this.extensions = extensions;
    return this;
  }

  /**
   * Appends with no check for duplicates or letter case, so "jpg" added twice appears twice and
   * "JPG" is a separate entry. After extensions(null), this call throws NullPointerException.
   */
  public FileFieldConfig addExtensionsItem(String extensionsItem) {
    this.extensions.add(extensionsItem);
    return this;
  }

   /**
   * File extensions accepted, e.g. "jpg"
   * @return extensions
  **/
  public List<String> getExtensions() {
    return extensions;
  }

  public void setExtensions(List<String> extensions) {
    this.extensions = extensions;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    FileFieldConfig fileFieldConfig = (FileFieldConfig) o;
    // The lists are compared in order, so ["jpg", "png"] and ["png", "jpg"] make two configs
    // unequal.
    return Objects.equals(this.extensions, fileFieldConfig.extensions) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    // Adding an extension changes the hash, which matters if the config already sits in a
    // hash-based set or map.
    return Objects.hash(extensions, super.hashCode());
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class FileFieldConfig {\n");
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    sb.append("    extensions: ").append(toIndentedString(extensions)).append("\n");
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
            ((ODataType)this).setOdataType("FileFieldConfig");
        }
    }
}
