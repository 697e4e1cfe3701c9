/*
 * Holds the principals picked in a contact field as a list of Principal objects under the JSON key
 * "Value", added to what the Data parent carries. The list starts empty, so addValueItem works at
 * once, and value and setValue keep the caller's list itself rather than a copy. Equality depends
 * on order, so lists [p, q] and [q, p] give unequal objects.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Users and groups picked in a contact field.
 */
public class PrincipalListData extends Data {
  /**
   * Replacing this list with null makes addValueItem throw NullPointerException.
   */
  @SerializedName("Value")
  private List<Principal> value = new ArrayList<Principal>();

  public PrincipalListData value(List<Principal> value) {
    this.value = value;
    return this;
  }

  public PrincipalListData addValueItem(Principal valueItem) {
    this.value.add(valueItem);
    return this;
  }

   /**
   * Get value
   * @return value
  **/
  public List<Principal> getValue() {
    return value;
  }

  public void setValue(List<Principal> value) {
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
    PrincipalListData principalListData = (PrincipalListData) o;
    return Objects.equals(this.value, principalListData.value) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    return Objects.hash(value, super.hashCode());
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class PrincipalListData {\n");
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
        // Records "PrincipalListData" as the type name on every construction, after the Data
        // parent's own initializers have run.
        if (this instanceof ODataType) {
            ((ODataType)this).setOdataType("PrincipalListData");
        }
    }
}
