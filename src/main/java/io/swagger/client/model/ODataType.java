package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * Base of the workstream models: carries the "odata.type" name, the simple class name of the
 * concrete model, from which JSON picks the subclass to build.
 */
public class ODataType {
  /**
   * The simple class name of the concrete model
   */
  @SerializedName("odata.type")
  private String odataType = null;

  public ODataType odataType(String odataType) {
    this.odataType = odataType;
    return this;
  }

   /**
   * The simple class name of the concrete model
   * @return odataType
  **/
  public String getOdataType() {
    return odataType;
  }

  /**
   * Subclass instance initializers call this with their own simple class name; a plain ODataType
   * keeps null.
   */
  public void setOdataType(String odataType) {
    this.odataType = odataType;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // getClass keeps equals symmetric across the hierarchy, and subclasses reach this check
    // through super.equals.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ODataType oDataType = (ODataType) o;
    return Objects.equals(this.odataType, oDataType.odataType);
  }

  @Override
  public int hashCode() {
    // Subclasses mix this hash into their own, so it must stay consistent with equals above.
    return Objects.hash(odataType);
  }


  /**
   * Subclasses embed this output, indented, as the first entry inside their own braces.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class ODataType {\n");
    sb.append("    odataType: ").append(toIndentedString(odataType)).append("\n");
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
}
