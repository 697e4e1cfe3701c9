package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * Settings of a TextField.
 */
public class TextFieldConfig extends ODataType {
  /**
   * Indicates whether the text may span several lines
   */
  @SerializedName("IsMultipleLines")
  private Boolean isMultipleLines = null;

  /**
   * Boolean rather than boolean, so "not sent" (null) stays distinct from false. Callers that
   * unbox the result must check for null first.
   */
  public TextFieldConfig isMultipleLines(Boolean isMultipleLines) {
    this.isMultipleLines = isMultipleLines;
    return this;
  }

   /**
   * Indicates whether the text may span several lines
   * @return isMultipleLines
  **/
  public Boolean getIsMultipleLines() {
    return isMultipleLines;
  }

  public void setIsMultipleLines(Boolean isMultipleLines) {
    this.isMultipleLines = isMultipleLines;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    TextFieldConfig textFieldConfig = (TextFieldConfig) o;
    // Null and false are different values here, so a config with no flag does not equal one set to
    // false.
    return Objects.equals(this.isMultipleLines, textFieldConfig.isMultipleLines) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    // Hashes the same fields equals compares, with the inherited hash folded in.
    return Objects.hash(isMultipleLines, super.hashCode());
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class TextFieldConfig {\n");
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    sb.append("    isMultipleLines: ").append(toIndentedString(isMultipleLines)).append("\n");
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
        // TextFieldConfig extends ODataType, so this check always passes and the type name is
        // always set.
        if (this instanceof ODataType) {
            ((ODataType)this).setOdataType("TextFieldConfig");
        }
    }
}
