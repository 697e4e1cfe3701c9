package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * A form field; the concrete subclass (named in "odata.type") carries its own config.
 */
public class Field extends ODataType {
  @SerializedName("Id")
  private String id = null;

  @SerializedName("Name")
  private String name = null;

  /**
   * Text shown under the field name
   */
  @SerializedName("Detail")
  private String detail = null;

  @SerializedName("Help")
  private Help help = null;

  /**
   * Indicates whether a value must be given
   */
  @SerializedName("IsRequired")
  private Boolean isRequired = false;

  /**
   * Position of the field on its page
   */
  @SerializedName("Order")
  private Integer order = null;

  public Field id(String id) {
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

  public Field name(String name) {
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

  public Field detail(String detail) {
    this.detail = detail;
    return this;
  }

   /**
   * Text shown under the field name
   * @return detail
  **/
  public String getDetail() {
    return detail;
  }

  public void setDetail(String detail) {
    this.detail = detail;
  }

  public Field help(Help help) {
    this.help = help;
    return this;
  }

   /**
   * Get help
   * @return help
  **/
  public Help getHelp() {
    return help;
  }

  public void setHelp(Help help) {
    this.help = help;
  }

  /**
   * Defaults to false rather than null. Because the type is Boolean, null can still be set; it is
   * then kept, compared and printed as "null".
   */
  public Field isRequired(Boolean isRequired) {
    this.isRequired = isRequired;
    return this;
  }

   /**
   * Indicates whether a value must be given
   * @return isRequired
  **/
  public Boolean getIsRequired() {
    return isRequired;
  }

  public void setIsRequired(Boolean isRequired) {
    this.isRequired = isRequired;
  }

  /**
   * Stays null when unset or absent from the JSON. Objects.equals makes null equal only to null.
   */
  public Field order(Integer order) {
    this.order = order;
    return this;
  }

   /**
   * Position of the field on its page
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
    // Exact class match, so a Field and one of its subclasses with the same values are never
    // equal. This keeps equals symmetric when a subclass adds a config.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Field field = (Field) o;
    // Subclasses compare their config first and then reach these six values through super.equals.
    return Objects.equals(this.id, field.id) &&
        Objects.equals(this.name, field.name) &&
        Objects.equals(this.detail, field.detail) &&
        Objects.equals(this.help, field.help) &&
        Objects.equals(this.isRequired, field.isRequired) &&
        Objects.equals(this.order, field.order) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    // Hashes the same six values plus the parent hash, matching what equals compares.
    return Objects.hash(id, name, detail, help, isRequired, order, super.hashCode());
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Field {\n");
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    name: ").append(toIndentedString(name)).append("\n");
    sb.append("    detail: ").append(toIndentedString(detail)).append("\n");
    sb.append("    help: ").append(toIndentedString(help)).append("\n");
    sb.append("    isRequired: ").append(toIndentedString(isRequired)).append("\n");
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
        // Subclass initializers run after this one, so DrawingField, DropDownField and the other
        // subclasses replace "Field" with their own name. A plain Field keeps "Field".
        if (this instanceof ODataType) {
            ((ODataType)this).setOdataType("Field");
        }
    }
}
