package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * Settings of a ProgressField.
 */
public class ProgressFieldConfig extends ODataType {
  /**
   * Step of the progress bar, in percent
   */
  @SerializedName("IncrementValue")
  private Integer incrementValue = null;

  /**
   * There is no range check. Null, zero, negative and values above 100 are stored and sent as
   * given.
   */
  public ProgressFieldConfig incrementValue(Integer incrementValue) {
    this.incrementValue = incrementValue;
    return this;
  }

   /**
   * Step of the progress bar, in percent
   * @return incrementValue
  **/
  public Integer getIncrementValue() {
    return incrementValue;
  }

  public void setIncrementValue(Integer incrementValue) {
    this.incrementValue = incrementValue;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ProgressFieldConfig progressFieldConfig = (ProgressFieldConfig) o;
    // Objects.equals compares Integer values, not identity, so two distinct boxed 200s are equal.
    return Objects.equals(this.incrementValue, progressFieldConfig.incrementValue) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    // Keep the fields here the same as in equals, or equal configs could hash differently.
    return Objects.hash(incrementValue, super.hashCode());
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class ProgressFieldConfig {\n");
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    sb.append("    incrementValue: ").append(toIndentedString(incrementValue)).append("\n");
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
        // Runs after the superclass initializers, so this type name is what a new config carries.
        if (this instanceof ODataType) {
            ((ODataType)this).setOdataType("ProgressFieldConfig");
        }
    }
}
