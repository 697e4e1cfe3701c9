/*
 * Holds the code and message of an OData error, read from the lowercase JSON keys "code" and
 * "message", unlike the capitalized keys the other models use. Both fields can be set in a chain,
 * such as new ODataErrorRoot().code("c").message("m"), and read with their getters. equals,
 * hashCode and toString combine both strings with the inherited type name, which the instance
 * block sets to "ODataErrorRoot".
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * The main part of an OData error.
 */
public class ODataErrorRoot extends ODataType {
  /**
   * Lowercase keys in the annotations decide the JSON names, so renaming the Java field does not
   * change the wire format.
   */
  @SerializedName("code")
  private String code = null;

  @SerializedName("message")
  private String message = null;

  public ODataErrorRoot code(String code) {
    this.code = code;
    return this;
  }

   /**
   * Get code
   * @return code
  **/
  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public ODataErrorRoot message(String message) {
    this.message = message;
    return this;
  }

   /**
   * Get message
   * @return message
  **/
  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ODataErrorRoot oDataErrorRoot = (ODataErrorRoot) o;
    // Both strings must match, with two nulls counted as equal, before the inherited name is
    // compared.
    return Objects.equals(this.code, oDataErrorRoot.code) &&
        Objects.equals(this.message, oDataErrorRoot.message) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    return Objects.hash(code, message, super.hashCode());
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class ODataErrorRoot {\n");
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    sb.append("    code: ").append(toIndentedString(code)).append("\n");
    // A multi-line message is indented by toIndentedString so its extra lines stay under this
    // entry.
    sb.append("    message: ").append(toIndentedString(message)).append("\n");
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
            ((ODataType)this).setOdataType("ODataErrorRoot");
        }
    }
}
