/*
 * Carries one help string under the JSON key "Text", with a chained setter, a plain setter and a
 * getter all working on the same field. equals, hashCode and toString add the inherited
 * "odata.type" name, which the instance block sets to "Help".
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * Help text of a field.
 */
public class Help extends ODataType {
  @SerializedName("Text")
  private String text = null;

  public Help text(String text) {
    this.text = text;
    return this;
  }

   /**
   * Get text
   * @return text
  **/
  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Help help = (Help) o;
    return Objects.equals(this.text, help.text) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    // Objects.hash accepts a null text, so a Help with nothing set still hashes without error.
    return Objects.hash(text, super.hashCode());
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Help {\n");
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    sb.append("    text: ").append(toIndentedString(text)).append("\n");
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
        // This is always true, since Help extends ODataType directly; the name is set after the
        // field initializers, and a later setOdataType call replaces it.
        if (this instanceof ODataType) {
            ((ODataType)this).setOdataType("Help");
        }
    }
}
