/*
 * Filter holding a list of string values and a Constraint of All or Any, which Gson maps to
 * "Value" and "Constraint" on top of DataFilter. The list starts empty, and addValueItem appends
 * to whatever list is current, while value(...) and setValue replace it outright. equals, hashCode
 * and toString combine both fields with the superclass result.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MultiValueListDataFilter extends DataFilter {
  /**
   * Operator used to constrain which values are included
   */
  public enum ConstraintEnum {
    
    
    /**
     * Gson writes these as "All" and "Any", which differ in case from the Java names ALL and ANY;
     * toString also returns the mixed-case form.
     */
    @SerializedName("All")
    ALL(String.valueOf("All")),
    
    @SerializedName("Any")
    ANY(String.valueOf("Any"));


    private String value;

    ConstraintEnum(String value) {
      this.value = value;
    }

    @Override
    public String toString() {
      return String.valueOf(value);
    }
  }

  @SerializedName("Value")
  private List<String> value = new ArrayList<String>();

  @SerializedName("Constraint")
  private ConstraintEnum constraint = null;

  public MultiValueListDataFilter value(List<String> value) {
    // Stores the caller's list reference itself, so later changes to that list show through this
    // filter. Passing null makes a later addValueItem throw NullPointerException.
    this.value = value;
    return this;
  }

  public MultiValueListDataFilter addValueItem(String valueItem) {
    // Keeps duplicates and preserves order, so calling addValueItem("a") twice yields ["a", "a"].
    this.value.add(valueItem);
    return this;
  }

   /**
   * Get value
   * @return value
  **/
  public List<String> getValue() {
    return value;
  }

  public void setValue(List<String> value) {
    this.value = value;
  }

  public MultiValueListDataFilter constraint(ConstraintEnum constraint) {
    this.constraint = constraint;
    return this;
  }

   /**
   * Operator used to constrain which values are included
   * @return constraint
  **/
  public ConstraintEnum getConstraint() {
    return constraint;
  }

  public void setConstraint(ConstraintEnum constraint) {
    this.constraint = constraint;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    MultiValueListDataFilter multiValueListDataFilter = (MultiValueListDataFilter) o;
    // List equality depends on order, so ["a","b"] and ["b","a"] are different filters.
    return Objects.equals(this.value, multiValueListDataFilter.value) &&
        Objects.equals(this.constraint, multiValueListDataFilter.constraint) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    return Objects.hash(value, constraint, super.hashCode());
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class MultiValueListDataFilter {\n");
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    sb.append("    value: ").append(toIndentedString(value)).append("\n");
    sb.append("    constraint: ").append(toIndentedString(constraint)).append("\n");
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
            ((ODataType)this).setOdataType("MultiValueListDataFilter");
        }
    }
}
