/*
 * Extends Field with one nested settings object, stored under the JSON key "Config" as a
 * CurrencyFieldConfig. config(...) and setConfig both replace the reference, equals and hashCode
 * combine it with the Field part through the super methods, and the instance initializer sets the
 * type name "CurrencyField" on each construction.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * CurrencyField; its settings live in CurrencyFieldConfig.
 */
public class CurrencyField extends Field {
  @SerializedName("Config")
  private CurrencyFieldConfig config = null;

  /**
   * Stores the given object itself, not a copy, so later changes to that object show through this
   * field.
   */
  public CurrencyField config(CurrencyFieldConfig config) {
    this.config = config;
    return this;
  }

   /**
   * Get config
   * @return config
  **/
  public CurrencyFieldConfig getConfig() {
    return config;
  }

  public void setConfig(CurrencyFieldConfig config) {
    this.config = config;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    CurrencyField currencyField = (CurrencyField) o;
    // Objects.equals calls CurrencyFieldConfig.equals, so two fields whose configs were built
    // separately but hold the same list compare equal.
    return Objects.equals(this.config, currencyField.config) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    return Objects.hash(config, super.hashCode());
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class CurrencyField {\n");
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    sb.append("    config: ").append(toIndentedString(config)).append("\n");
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
            ((ODataType)this).setOdataType("CurrencyField");
        }
    }
}
