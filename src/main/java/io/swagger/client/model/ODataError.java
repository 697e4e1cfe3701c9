/*
 * Models an OData error response with a top-level "error" object and an optional "innererror"
 * object, both mapped by Gson and null until set or read. The fluent setters chain, and equals,
 * hashCode and toString combine both fields with the ODataType superclass result. The instance
 * initializer stamps the type name "ODataError" on every new object.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class ODataError extends ODataType {
  @SerializedName("error")
  private ODataErrorRoot error = null;

  /**
   * These JSON keys are lowercase, unlike the capitalized keys of the other models, so renaming
   * these annotations would stop Gson from reading the fields.
   */
  @SerializedName("innererror")
  private ODataInnerError innererror = null;

  public ODataError error(ODataErrorRoot error) {
    this.error = error;
    return this;
  }

   /**
   * Get error
   * @return error
  **/
  public ODataErrorRoot getError() {
    return error;
  }

  public void setError(ODataErrorRoot error) {
    this.error = error;
  }

  public ODataError innererror(ODataInnerError innererror) {
    this.innererror = innererror;
    return this;
  }

   /**
   * Get innererror
   * @return innererror
  **/
  public ODataInnerError getInnererror() {
    return innererror;
  }

  public void setInnererror(ODataInnerError innererror) {
    this.innererror = innererror;
  }


  @Override
  public boolean equals(Object o) {
    if (this ==o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ODataError odataError = (ODataError) o;
    // Both parts must match, and null equals only null, so an error without an innererror never
    // equals one that has it.
    return Objects.equals(this.error, odataError.error) &&
        Objects.equals(this.innererror, odataError.innererror) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    return Objects.hash(error, innererror, super.hashCode());
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class ODataError {\n");
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    sb.append("    error: ").append(toIndentedString(error)).append("\n");
    // Nested objects print through their own toString, re-indented so their lines nest under this
    // block.
    sb.append("    innererror: ").append(toIndentedString(innererror)).append("\n");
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
        if (this instanceof ODataType) {
            ((ODataType)this).setOdataType("ODataError");
        }
    }
}
