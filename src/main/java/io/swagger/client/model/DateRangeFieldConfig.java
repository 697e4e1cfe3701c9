/*
 * Holds two display flags for a date range field, "ShowEndDate" and "ShowTime", both boxed
 * Booleans that start as false. The setters accept any Boolean, null included; equals, hashCode
 * and toString handle each flag along with the ODataType part, and the initializer tags each
 * instance as "DateRangeFieldConfig".
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * Settings of a DateRangeField.
 */
public class DateRangeFieldConfig extends ODataType {
  /**
   * Starts as false rather than null, so a new config prints and compares as false until changed.
   */
  @SerializedName("ShowEndDate")
  private Boolean showEndDate = false;

  @SerializedName("ShowTime")
  private Boolean showTime = false;

  /**
   * Null is stored as given; a caller that unboxes the getter's result to a boolean then gets a
   * NullPointerException.
   */
  public DateRangeFieldConfig showEndDate(Boolean showEndDate) {
    this.showEndDate = showEndDate;
    return this;
  }

   /**
   * Get showEndDate
   * @return showEndDate
  **/
  public Boolean getShowEndDate() {
    return showEndDate;
  }

  public void setShowEndDate(Boolean showEndDate) {
    this.showEndDate = showEndDate;
  }

  public DateRangeFieldConfig showTime(Boolean showTime) {
    this.showTime = showTime;
    return this;
  }

   /**
   * Get showTime
   * @return showTime
  **/
  public Boolean getShowTime() {
    return showTime;
  }

  public void setShowTime(Boolean showTime) {
    this.showTime = showTime;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DateRangeFieldConfig dateRangeFieldConfig = (DateRangeFieldConfig) o;
    // Objects.equals treats null as equal only to null, so a null flag differs from false.
    return Objects.equals(this.showEndDate, dateRangeFieldConfig.showEndDate) &&
        Objects.equals(this.showTime, dateRangeFieldConfig.showTime) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    // Boolean.TRUE and Boolean.FALSE hash to fixed distinct values and null counts as 0, so the
    // three states of each flag hash apart.
    return Objects.hash(showEndDate, showTime, super.hashCode());
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class DateRangeFieldConfig {\n");
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    sb.append("    showEndDate: ").append(toIndentedString(showEndDate)).append("\n");
    sb.append("    showTime: ").append(toIndentedString(showTime)).append("\n");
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
            ((ODataType)this).setOdataType("DateRangeFieldConfig");
        }
    }
}
