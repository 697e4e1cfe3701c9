/*
 * Holds a distribution group's id and name, mapped to the JSON keys "Id" and "Name" through Gson's
 * SerializedName, on top of the data inherited from Principal. The fluent methods set a value and
 * return the same object so calls can be chained. equals and hashCode combine both values with the
 * parent's result, and toString nests the parent's text inside this block. An instance initializer
 * stamps the type name when the object is an ODataType.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * A ShareFile distribution group.
 */
public class DistributionGroup extends Principal {
  /**
   * Both values start null; toString then prints the word null for each.
   */
  @SerializedName("Id")
  private String id = null;

  @SerializedName("Name")
  private String name = null;

  public DistributionGroup id(String id) {
    this.id = id;
    return this;
  }

   /**
   * Get id
   * @return id
  **/
  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public DistributionGroup name(String name) {
    this.name = name;
    return this;
  }

   /**
   * Get name
   * @return name
  **/
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // The classes must match exactly rather than pass an instanceof test, so a subclass instance
    // never equals a DistributionGroup, even when id and name agree.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DistributionGroup distributionGroup = (DistributionGroup) o;
    return Objects.equals(this.id, distributionGroup.id) &&
        Objects.equals(this.name, distributionGroup.name) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    return Objects.hash(id, name, super.hashCode());
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class DistributionGroup {\n");
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    name: ").append(toIndentedString(name)).append("\n");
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
    // Adds one indent level to every line after the first, so "class X {\n    a: 1\n}" becomes
    // "class X {\n        a: 1\n    }" and sits nested inside this block.
    return o.toString().replace("\n", "\n    ");
  }

    {
        // Runs after any superclass initializer, so this name replaces one stamped earlier.
        if (this instanceof ODataType) {
            ((ODataType)this).setOdataType("DistributionGroup");
        }
    }
}
