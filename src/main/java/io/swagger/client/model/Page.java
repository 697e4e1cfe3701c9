/*
 * Models a form page as a name, an order number and an ordered list of Field objects, bound by
 * Gson to the JSON keys "Name", "Order" and "Fields". The list starts empty, so addFieldsItem can
 * be called on a new Page without supplying a list first. The fields and setFields methods store
 * the caller's list itself rather than a copy, so later changes to that list show through
 * getFields, and the reverse also holds.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A page of a form with its fields.
 */
public class Page extends ODataType {
  @SerializedName("Name")
  private String name = null;

  @SerializedName("Order")
  private Integer order = null;

  /**
   * Starts as an empty ArrayList; after fields(null) or setFields(null), addFieldsItem throws
   * NullPointerException.
   */
  @SerializedName("Fields")
  private List<Field> fields = new ArrayList<Field>();

  public Page name(String name) {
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

  public Page order(Integer order) {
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

  public Page fields(List<Field> fields) {
    this.fields = fields;
    return this;
  }

  public Page addFieldsItem(Field fieldsItem) {
    this.fields.add(fieldsItem);
    return this;
  }

   /**
   * Get fields
   * @return fields
  **/
  public List<Field> getFields() {
    return fields;
  }

  public void setFields(List<Field> fields) {
    this.fields = fields;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Page page = (Page) o;
    // List equality goes by position, so pages whose fields are [a, b] and [b, a] are not equal
    // even when everything else matches.
    return Objects.equals(this.name, page.name) &&
        Objects.equals(this.order, page.order) &&
        Objects.equals(this.fields, page.fields) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    return Objects.hash(name, order, fields, super.hashCode());
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Page {\n");
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    sb.append("    name: ").append(toIndentedString(name)).append("\n");
    sb.append("    order: ").append(toIndentedString(order)).append("\n");
    // The list prints on one line through its own toString, and any line breaks inside a Field's
    // text get the extra four-space indent.
    sb.append("    fields: ").append(toIndentedString(fields)).append("\n");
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
            ((ODataType)this).setOdataType("Page");
        }
    }
}
