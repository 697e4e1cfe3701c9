/*
 * Holds a start and an end instant as Joda-Time DateTime values under the JSON keys "Start" and
 * "End". Both begin as null and are set independently, so either or both may be missing, and
 * nothing here compares one with the other. equals, hashCode and toString cover both instants plus
 * the ODataType part, and the initializer tags each instance as "DateRangeDataValue".
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;
import org.joda.time.DateTime;

import java.util.Objects;

/**
 * Start and end of a date range.
 */
public class DateRangeDataValue extends ODataType {
  @SerializedName("Start")
  private DateTime start = null;

  @SerializedName("End")
  private DateTime end = null;

  public DateRangeDataValue start(DateTime start) {
    this.start = start;
    return this;
  }

   /**
   * Get start
   * @return start
  **/
  public DateTime getStart() {
    return start;
  }

  public void setStart(DateTime start) {
    this.start = start;
  }

  public DateRangeDataValue end(DateTime end) {
    this.end = end;
    return this;
  }

   /**
   * Get end
   * @return end
  **/
  public DateTime getEnd() {
    return end;
  }

  public void setEnd(DateTime end) {
    this.end = end;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DateRangeDataValue dateRangeDataValue = (DateRangeDataValue) o;
    // Joda's DateTime.equals also compares the chronology, time zone included, so the same instant
    // given in two different zones makes two objects unequal.
    return Objects.equals(this.start, dateRangeDataValue.start) &&
        Objects.equals(this.end, dateRangeDataValue.end) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    // Hashes start and end in that order together with the super hash, matching the fields equals
    // compares; a null instant counts as 0.
    return Objects.hash(start, end, super.hashCode());
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class DateRangeDataValue {\n");
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    // A DateTime prints in ISO-8601 form through its toString; a missing start prints as "null".
    sb.append("    start: ").append(toIndentedString(start)).append("\n");
    sb.append("    end: ").append(toIndentedString(end)).append("\n");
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
            ((ODataType)this).setOdataType("DateRangeDataValue");
        }
    }
}
