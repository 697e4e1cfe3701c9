/*
 * Describes one bound of a number range as a value plus a flag saying whether the bound itself is
 * allowed. Both fields map to JSON keys, "Value" and "Inclusive", and can be set through chained
 * calls such as new Limit().value(10.0).inclusive(true). equals, hashCode and toString combine
 * both fields with the inherited type name "Limit".
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * A bound of a number range; inclusive bounds accept the value itself.
 */
public class Limit extends ODataType {
  @SerializedName("Value")
  private Double value = null;

  /**
   * Starts as false rather than null, so a bound is exclusive until set; it can still be set to
   * null through the setter.
   */
  @SerializedName("Inclusive")
  private Boolean inclusive = false;

  public Limit value(Double value) {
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

  public Limit inclusive(Boolean inclusive) {
    this.inclusive = inclusive;
    return this;
  }

   /**
   * Get inclusive
   * @return inclusive
  **/
  public Boolean getInclusive() {
    return inclusive;
  }

  public void setInclusive(Boolean inclusive) {
    this.inclusive = inclusive;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Limit limit = (Limit) o;
    // Double.equals compares bit patterns, so NaN equals NaN, while 0.0 and -0.0 are unequal.
    return Objects.equals(this.value, limit.value) &&
        Objects.equals(this.inclusive, limit.inclusive) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    return Objects.hash(value, inclusive, super.hashCode());
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Limit {\n");
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    sb.append("    value: ").append(toIndentedString(value)).append("\n");
    sb.append("    inclusive: ").append(toIndentedString(inclusive)).append("\n");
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
            ((ODataType)this).setOdataType("Limit");
        }
    }
}
