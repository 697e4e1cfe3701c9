/*
 * Models one selectable choice as a name plus an order number, which Gson binds to the JSON keys
 * "Name" and "Order". Each fluent method sets one value and returns the same instance, so calls
 * chain; the get/set pairs give bean-style access. Equality, hashing and the printed form each
 * combine these two values with the ODataType parent's result.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * One choice of a check box or drop-down field.
 */
public class Option extends ODataType {
  @SerializedName("Name")
  private String name = null;

  @SerializedName("Order")
  private Integer order = null;

  public Option name(String name) {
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

  public Option order(Integer order) {
    this.order = order;
    return this;
  }

   /**
   * Get order
   * @return order
  **/
  public Integer getOrder() {
    return order;
  }

  public void setOrder(Integer order) {
    this.order = order;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Comparing getClass() instead of using instanceof means an Option never equals an instance of
    // a subclass, even one with the same name and order.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Option option = (Option) o;
    return Objects.equals(this.name, option.name) &&
        Objects.equals(this.order, option.order) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    return Objects.hash(name, order, super.hashCode());
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Option {\n");
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    sb.append("    name: ").append(toIndentedString(name)).append("\n");
    sb.append("    order: ").append(toIndentedString(order)).append("\n");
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
        // Runs on every construction, after the parent's initializers, and records "Option" as the
        // type name.
        if (this instanceof ODataType) {
            ((ODataType)this).setOdataType("Option");
        }
    }
}
