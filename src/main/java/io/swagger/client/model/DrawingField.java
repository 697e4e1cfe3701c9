/*
 * Adds a DrawingFieldConfig under the JSON key "Config" to the common field data that Field
 * carries. The fluent and plain setters both replace the reference. equals and hashCode add the
 * config to Field's own comparison, and toString prints Field's text indented above the config
 * line. The type name "DrawingField" is stamped during construction.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * DrawingField; its settings live in DrawingFieldConfig.
 */
public class DrawingField extends Field {
  @SerializedName("Config")
  private DrawingFieldConfig config = null;

  public DrawingField config(DrawingFieldConfig config) {
    this.config = config;
    return this;
  }

   /**
   * Get config
   * @return config
  **/
  public DrawingFieldConfig getConfig() {
    return config;
  }

  public void setConfig(DrawingFieldConfig config) {
    this.config = config;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Because the classes must match exactly, a DrawingField never equals a plain Field or another
    // Field subclass, even when every shared value agrees.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DrawingField drawingField = (DrawingField) o;
    return Objects.equals(this.config, drawingField.config) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    return Objects.hash(config, super.hashCode());
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class DrawingField {\n");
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
        // Field's initializer has already written "Field"; this one runs later and overwrites it,
        // so the stored name is the most specific class.
        if (this instanceof ODataType) {
            ((ODataType)this).setOdataType("DrawingField");
        }
    }
}
