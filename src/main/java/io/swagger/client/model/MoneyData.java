/*
 * Wraps one MoneyDataValue under the JSON key "Value" as a Data subtype. The chained setter, the
 * getter and the setter all share that single field, and equals, hashCode and toString combine it
 * with the superclass result.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class MoneyData extends Data {
  @SerializedName("Value")
  private MoneyDataValue value = null;

  public MoneyData value(MoneyDataValue value) {
    this.value = value;
    return this;
  }

   /**
   * Get value
   * @return value
  **/
  public MoneyDataValue getValue() {
    return value;
  }

  public void setValue(MoneyDataValue value) {
    this.value = value;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    MoneyData moneyData = (MoneyData) o;
    // Two instances are equal only when both values are equal by MoneyDataValue.equals, or both
    // are null, and the superclass fields also match.
    return Objects.equals(this.value, moneyData.value) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    return Objects.hash(value, super.hashCode());
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class MoneyData {\n");
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    sb.append("    value: ").append(toIndentedString(value)).append("\n");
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
    // Indents nested output: a value that prints as "a\nb" becomes "a\n    b", so the wrapped
    // MoneyDataValue lines sit inside this class's block.
    return o.toString().replace("\n", "\n    ");
  }

    {
        if (this instanceof ODataType) {
            ((ODataType)this).setOdataType("MoneyData");
        }
    }
}
