/*
 * Stores one Boolean switch, showDate, under the JSON key "ShowDate", alongside what ODataType
 * carries. Unlike most values in these models, it starts as false rather than null, so a new
 * config reports false.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * Settings of a SignField.
 */
public class SignFieldConfig extends ODataType {
  /**
   * As a Boolean object it can still be set to null, and a config holding null is then not equal
   * to one holding false.
   */
  @SerializedName("ShowDate")
  private Boolean showDate = false;

  public SignFieldConfig showDate(Boolean showDate) {
    this.showDate = showDate;
    return this;
  }

   /**
   * Get showDate
   * @return showDate
  **/
  public Boolean getShowDate() {
    return showDate;
  }

  public void setShowDate(Boolean showDate) {
    this.showDate = showDate;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    SignFieldConfig signFieldConfig = (SignFieldConfig) o;
    return Objects.equals(this.showDate, signFieldConfig.showDate) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    return Objects.hash(showDate, super.hashCode());
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class SignFieldConfig {\n");
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    // Prints "true", "false" or "null".
    sb.append("    showDate: ").append(toIndentedString(showDate)).append("\n");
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
        // Records "SignFieldConfig" as the type name on each construction.
        if (this instanceof ODataType) {
            ((ODataType)this).setOdataType("SignFieldConfig");
        }
    }
}
