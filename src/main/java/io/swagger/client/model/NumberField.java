/*
 * Field subtype carrying one NumberFieldConfig under the JSON key "Config". The chained
 * config(...) setter, the getter and the setter share that field, and equals, hashCode and
 * toString join it with the Field superclass result.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class NumberField extends Field {
  @SerializedName("Config")
  private NumberFieldConfig config = null;

  public NumberField config(NumberFieldConfig config) {
    this.config = config;
    return this;
  }

   /**
   * Get config
   * @return config
  **/
  public NumberFieldConfig getConfig() {
    return config;
  }

  public void setConfig(NumberFieldConfig config) {
    this.config = config;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    NumberField numberField = (NumberField) o;
    // Configs compare with NumberFieldConfig.equals, which checks its limits and flags. A null
    // config equals only another null config.
    return Objects.equals(this.config, numberField.config) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    return Objects.hash(config, super.hashCode());
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class NumberField {\n");
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    sb.append("    config: ").append(toIndentedString(config)).append("\n");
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
        // Runs on each construction after the superclass constructor. Only when this object is an
        // ODataType is its type name set to "NumberField".
        if (this instanceof ODataType) {
            ((ODataType)this).setOdataType("NumberField");
        }
    }
}
