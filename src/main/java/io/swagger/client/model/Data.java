package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * A value entered for one field; the concrete subclass (named in "odata.type") holds the value.
 */
public class Data extends ODataType {
  /**
   * Id of the field the value belongs to
   */
  @SerializedName("FieldId")
  private String fieldId = null;

  /**
   * Returns this typed as Data, so a chain loses the subclass type here. For example, new
   * DateRangeData().fieldId("f").value(v) does not compile.
   */
  public Data fieldId(String fieldId) {
    this.fieldId = fieldId;
    return this;
  }

   /**
   * Id of the field the value belongs to
   * @return fieldId
  **/
  public String getFieldId() {
    return fieldId;
  }

  public void setFieldId(String fieldId) {
    this.fieldId = fieldId;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Data data = (Data) o;
    // Subclasses compare their own value and then call this, so fieldId takes part in every
    // subclass's equality.
    return Objects.equals(this.fieldId, data.fieldId) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    return Objects.hash(fieldId, super.hashCode());
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Data {\n");
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    sb.append("    fieldId: ").append(toIndentedString(fieldId)).append("\n");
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
        // Subclass initializers run after this one, so a DateRangeData ends up typed
        // "DateRangeData", not "Data".
        if (this instanceof ODataType) {
            ((ODataType)this).setOdataType("Data");
        }
    }
}
