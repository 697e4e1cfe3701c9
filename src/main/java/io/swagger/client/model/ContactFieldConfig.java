/*
 * Settings of a contact field, holding one value: which kind of principal may be picked. That kind
 * is a Type enum, read from and written to JSON as the strings User, DistributionGroup or Any.
 * equals, hashCode and toString include the ODataType part, and an initializer stamps the type
 * ContactFieldConfig.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * Settings of a ContactField.
 */
public class ContactFieldConfig extends ODataType {
  /**
   * Which principals may be picked
   */
  public enum TypeEnum {
    @SerializedName("User")
    USER("User"),
    
    @SerializedName("DistributionGroup")
    DISTRIBUTIONGROUP("DistributionGroup"),
    
    @SerializedName("Any")
    ANY("Any");

    /**
     * Holds the wire text for toString, so DISTRIBUTIONGROUP prints as DistributionGroup.
     */
    private String value;

    TypeEnum(String value) {
      this.value = value;
    }

    @Override
    public String toString() {
      return String.valueOf(value);
    }
  }

  /**
   * Which principals may be picked
   */
  @SerializedName("Type")
  private TypeEnum type = null;

  public ContactFieldConfig type(TypeEnum type) {
    this.type = type;
    return this;
  }

   /**
   * Which principals may be picked
   * @return type
  **/
  public TypeEnum getType() {
    return type;
  }

  public void setType(TypeEnum type) {
    this.type = type;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ContactFieldConfig contactFieldConfig = (ContactFieldConfig) o;
    // Objects.equals lets a null type equal only another null type. The ODataType part must match
    // too.
    return Objects.equals(this.type, contactFieldConfig.type) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    // Hashes type with super.hashCode(), matching equals.
    return Objects.hash(type, super.hashCode());
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class ContactFieldConfig {\n");
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    sb.append("    type: ").append(toIndentedString(type)).append("\n");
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
        // Runs after the ODataType constructor, so every new config, one built by Gson included,
        // starts tagged ContactFieldConfig.
        if (this instanceof ODataType) {
            ((ODataType)this).setOdataType("ContactFieldConfig");
        }
    }
}
