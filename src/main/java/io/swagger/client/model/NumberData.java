/*
 * Stores one numeric answer under the JSON key "Value" as a nullable Double. The chained value
 * method, the setter and the getter share the field. equals, hashCode and toString combine it with
 * the Data results, and the instance block sets the type name "NumberData".
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * Value of a number or progress field.
 */
public class NumberData extends Data {
  /**
   * Null means no number is set; this differs from 0.0 under equals and in the toString output.
   */
  @SerializedName("Value")
  private Double value = null;

  public NumberData value(Double value) {
    this.value = value;
    return this;
  }

   /**
   * Get value
   * @return value
  **/
  public Double getValue() {
    return value;
  }

  public void setValue(Double value) {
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
    NumberData numberData = (NumberData) o;
    // Double.equals treats NaN as equal to NaN and 0.0 as unequal to -0.0.
    return Objects.equals(this.value, numberData.value) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    return Objects.hash(value, super.hashCode());
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class NumberData {\n");
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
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
            ((ODataType)this).setOdataType("NumberData");
        }
    }
}
