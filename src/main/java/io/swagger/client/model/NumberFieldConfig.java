package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * Validation settings for a number field; every setting is boxed and starts null, meaning unset
 * rather than false or zero.
 */
public class NumberFieldConfig extends ODataType {
  /**
   * Indicates whether the \"number\" is actually a whole number, with no fraction
   */
  @SerializedName("WholeNumber")
  private Boolean wholeNumber = null;

  /**
   * Indicates the number of decimal places to which the number is to be rounded.
   */
  @SerializedName("DecimalPlaces")
  private Integer decimalPlaces = null;

  /**
   * Indicates the maximum value allowed
   */
  @SerializedName("Max")
  private Limit max = null;

  /**
   * Indicates the minimum value allowed
   */
  @SerializedName("Min")
  private Limit min = null;

  /**
   * Indicates whether the range should be inverted, ie. values between Min and Max are invalid, and anything outside is valid
   */
  @SerializedName("Not")
  private Boolean not = null;

  public NumberFieldConfig wholeNumber(Boolean wholeNumber) {
    this.wholeNumber = wholeNumber;
    return this;
  }

   /**
   * Indicates whether the \&quot;number\&quot; is actually a whole number, with no fraction
   * @return wholeNumber
  **/
  public Boolean getWholeNumber() {
    return wholeNumber;
  }

  public void setWholeNumber(Boolean wholeNumber) {
    this.wholeNumber = wholeNumber;
  }

  public NumberFieldConfig decimalPlaces(Integer decimalPlaces) {
    this.decimalPlaces = decimalPlaces;
    return this;
  }

   /**
   * Indicates the number of decimal places to which the number is to be rounded.
   * @return decimalPlaces
  **/
  public Integer getDecimalPlaces() {
    return decimalPlaces;
  }

  public void setDecimalPlaces(Integer decimalPlaces) {
    this.decimalPlaces = decimalPlaces;
  }

  public NumberFieldConfig max(Limit max) {
    this.max = max;
    return this;
  }

   /**
   * Indicates the maximum value allowed
   * @return max
  **/
  public Limit getMax() {
    return max;
  }

  public void setMax(Limit max) {
    this.max = max;
  }

  public NumberFieldConfig min(Limit min) {
    this.min = min;
    return this;
  }

   /**
   * Indicates the minimum value allowed
   * @return min
  **/
  public Limit getMin() {
    return min;
  }

  public void setMin(Limit min) {
    this.min = min;
  }

  public NumberFieldConfig not(Boolean not) {
    this.not = not;
    return this;
  }

   /**
   * Indicates whether the range should be inverted, ie. values between Min and Max are invalid, and anything outside is valid
   * @return not
  **/
  public Boolean getNot() {
    return not;
  }

  public void setNot(Boolean not) {
    this.not = not;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    NumberFieldConfig numberFieldConfig = (NumberFieldConfig) o;
    // All five settings and the superclass state take part, so changing any single limit makes two
    // configs unequal.
    return Objects.equals(this.wholeNumber, numberFieldConfig.wholeNumber) &&
        Objects.equals(this.decimalPlaces, numberFieldConfig.decimalPlaces) &&
        Objects.equals(this.max, numberFieldConfig.max) &&
        Objects.equals(this.min, numberFieldConfig.min) &&
        Objects.equals(this.not, numberFieldConfig.not) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    // Hash covers the same fields as equals in the same order; keep the two lists in step when
    // adding a setting.
    return Objects.hash(wholeNumber, decimalPlaces, max, min, not, super.hashCode());
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class NumberFieldConfig {\n");
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    sb.append("    wholeNumber: ").append(toIndentedString(wholeNumber)).append("\n");
    sb.append("    decimalPlaces: ").append(toIndentedString(decimalPlaces)).append("\n");
    // Limits are nested objects, so their multi-line text is indented under the max and min
    // labels.
    sb.append("    max: ").append(toIndentedString(max)).append("\n");
    sb.append("    min: ").append(toIndentedString(min)).append("\n");
    sb.append("    not: ").append(toIndentedString(not)).append("\n");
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
        // Stamps the type name on every new instance, before any setter runs.
        if (this instanceof ODataType) {
            ((ODataType)this).setOdataType("NumberFieldConfig");
        }
    }
}
