package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * A share link to the rendered document of a submission.
 */
public class DocumentShare extends ODataType {
  @SerializedName("Uri")
  private String uri = null;

  public DocumentShare uri(String uri) {
    this.uri = uri;
    return this;
  }

   /**
   * Get uri
   * @return uri
  **/
  public String getUri() {
    return uri;
  }

  public void setUri(String uri) {
    this.uri = uri;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DocumentShare documentShare = (DocumentShare) o;
    return Objects.equals(this.uri, documentShare.uri) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    return Objects.hash(uri, super.hashCode());
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class DocumentShare {\n");
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    sb.append("    uri: ").append(toIndentedString(uri)).append("\n");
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
    // A nested toString of "a\nb" becomes "a\n    b". The first line is not indented because the
    // caller has already written its label.
    return o.toString().replace("\n", "\n    ");
  }

    {
        // Runs after ODataType's initializers, so the odata type ends as "DocumentShare". Gson
        // assigns fields read from JSON after the no-argument constructor has run this block.
        if (this instanceof ODataType) {
            ((ODataType)this).setOdataType("DocumentShare");
        }
    }
}
