/*
 * Wraps one LocationDataValue as the answer of a location field, under the JSON key "Value". The
 * chained method, setter and getter share that reference. equals, hashCode and toString fold the
 * nested value into the Data results, and the instance block sets the type name "LocationData".
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * Value of a location field.
 */
public class LocationData extends Data {
  @SerializedName("Value")
  private LocationDataValue value = null;

  public LocationData value(LocationDataValue value) {
    this.value = value;
    return this;
  }

   /**
   * Get value
   * @return value
  **/
  public LocationDataValue getValue() {
    return value;
  }

  public void setValue(LocationDataValue value) {
    this.value = value;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    LocationData locationData = (LocationData) o;
    // Equality reaches into the nested value, so all ten of its fields must match as well.
    return Objects.equals(this.value, locationData.value) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    return Objects.hash(value, super.hashCode());
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class LocationData {\n");
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    // The nested value's own multi-line text is indented beneath the "value:" label.
    sb.append("    value: ").append(toIndentedString(value)).append("\n");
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
            ((ODataType)this).setOdataType("LocationData");
        }
    }
}
