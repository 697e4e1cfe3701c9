package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * Value of a text, phone number, bar code or drop-down field.
 */
public class TextData extends Data {
  @SerializedName("Value")
  private String value = null;

  public TextData value(String value) {
    this.value = value;
    return this;
  }

   /**
   * Get value
   * @return value
  **/
  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    TextData textData = (TextData) o;
    // The class check above means a TextData never equals a plain Data or a subclass instance,
    // even with the same Value. super.equals adds the inherited fields.
    return Objects.equals(this.value, textData.value) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    // Folds in the parent's hash so it stays consistent with the equals that also calls super.
    return Objects.hash(value, super.hashCode());
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class TextData {\n");
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    sb.append("    value: ").append(toIndentedString(value)).append("\n");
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
        // Instance initializer: it runs before any constructor body, so every object made with new
        // gets this name. A subclass's own block runs later and can overwrite it.
        if (this instanceof ODataType) {
            ((ODataType)this).setOdataType("TextData");
        }
    }
}
