/*
 * Holds one optional integer, Min, on top of WorkstreamError's data, and Gson reads and writes it
 * under the JSON key "Min". The fluent setter returns this so calls can chain. equals, hashCode
 * and toString each fold in the superclass result, so inherited fields count too.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class MinError extends WorkstreamError {
  @SerializedName("Min")
  private Integer min = null;

  public MinError min(Integer min) {
    this.min = min;
    return this;
  }

   /**
   * Get min
   * @return min
  **/
  public Integer getMin() {
    return min;
  }

  public void setMin(Integer min) {
    this.min = min;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    MinError minError = (MinError) o;
    // Because the getClass() check above runs first, a subclass instance never equals a plain
    // MinError, even when every field matches.
    return Objects.equals(this.min, minError.min) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    return Objects.hash(min, super.hashCode());
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class MinError {\n");
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    sb.append("    min: ").append(toIndentedString(min)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

    {
        if (this instanceof ODataType) {
            ((ODataType)this).setOdataType("MinError");
        }
    }
}
