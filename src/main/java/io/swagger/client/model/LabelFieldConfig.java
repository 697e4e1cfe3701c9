/*
 * Stores the text of a label field under the JSON key "LabelValue". Values are set through
 * labelValue or setLabelValue and read back with getLabelValue. equals and hashCode cover this
 * text plus the inherited "odata.type" name, which the instance block sets to "LabelFieldConfig".
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * Settings of a LabelField.
 */
public class LabelFieldConfig extends ODataType {
  @SerializedName("LabelValue")
  private String labelValue = null;

  /**
   * Returns this, so new LabelFieldConfig().labelValue("Name") builds and fills an object in one
   * step.
   */
  public LabelFieldConfig labelValue(String labelValue) {
    this.labelValue = labelValue;
    return this;
  }

   /**
   * Get labelValue
   * @return labelValue
  **/
  public String getLabelValue() {
    return labelValue;
  }

  public void setLabelValue(String labelValue) {
    this.labelValue = labelValue;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    LabelFieldConfig labelFieldConfig = (LabelFieldConfig) o;
    // Two configs with the same text but different odata.type values are unequal, because
    // super.equals compares that name too.
    return Objects.equals(this.labelValue, labelFieldConfig.labelValue) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    return Objects.hash(labelValue, super.hashCode());
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class LabelFieldConfig {\n");
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    sb.append("    labelValue: ").append(toIndentedString(labelValue)).append("\n");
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
    // Each newline becomes a newline plus four spaces: "a\nb" turns into "a\n    b", indenting
    // every line but the first.
    return o.toString().replace("\n", "\n    ");
  }

    {
        if (this instanceof ODataType) {
            ((ODataType)this).setOdataType("LabelFieldConfig");
        }
    }
}
