/*
 * Holds the inner part of an OData error: a list of trace strings and an optional nested
 * ODataErrorRoot, which Gson maps to "trace" and "error". The trace list starts empty;
 * addTraceItem appends to the current list, while trace(...) and setTrace swap in another one.
 * equals, hashCode and toString combine both fields with the ODataType superclass result.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ODataInnerError extends ODataType {
  @SerializedName("trace")
  private List<String> trace = new ArrayList<String>();

  @SerializedName("error")
  private ODataErrorRoot error = null;

  public ODataInnerError trace(List<String> trace) {
    this.trace = trace;
    return this;
  }

  public ODataInnerError addTraceItem(String traceItem) {
    // Appends in call order, and throws NullPointerException if trace was set to null.
    this.trace.add(traceItem);
    return this;
  }

   /**
   * Get trace
   * @return trace
  **/
  public List<String> getTrace() {
    return trace;
  }

  public void setTrace(List<String> trace) {
    this.trace = trace;
  }

  public ODataInnerError error(ODataErrorRoot error) {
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


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ODataInnerError odataInnerError = (ODataInnerError) o;
    // Trace lists compare element by element in order, so the same lines in another order are not
    // equal.
    return Objects.equals(this.trace, odataInnerError.trace) &&
        Objects.equals(this.error, odataInnerError.error) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    return Objects.hash(trace, error, super.hashCode());
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class ODataInnerError {\n");
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    // The list prints through its own toString, for example [a, b] for an ArrayList.
    sb.append("    trace: ").append(toIndentedString(trace)).append("\n");
    sb.append("    error: ").append(toIndentedString(error)).append("\n");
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
            ((ODataType)this).setOdataType("ODataInnerError");
        }
    }
}
