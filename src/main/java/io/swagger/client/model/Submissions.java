/*
 * Models one page of a submission listing: the Submission objects under the JSON key "value", plus
 * the paging strings "odata.nextLink" and "odata.skipToken". The dots in those keys are part of
 * the key names, not a nested path. The two strings start as null and the list as an empty
 * ArrayList, so a new instance has no paging data and accepts appended items at once. Equality,
 * hashing and the printed form all cover the same three fields.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The response contains a list of submissions.
 */
public class Submissions {
  /**
   * Indicator for the next page.
   */
  @SerializedName("odata.nextLink")
  private String odataNextLink = null;

  @SerializedName("value")
  private List<Submission> value = new ArrayList<Submission>();

  /**
   * The token for skipping result.
   */
  @SerializedName("odata.skipToken")
  private String odataSkipToken = null;

  public Submissions() {
    if ((Object) this instanceof ODataType) {
      ((ODataType) ((Object) this)).setOdataType("Submissions");
    }
  }

  public Submissions odataNextLink(String odataNextLink) {
    this.odataNextLink = odataNextLink;
    return this;
  }

   /**
   * Indicator for the next page.
   * @return odataNextLink
  **/
  public String getOdataNextLink() {
    return odataNextLink;
  }

  public void setOdataNextLink(String odataNextLink) {
    this.odataNextLink = odataNextLink;
  }

  public Submissions value(List<Submission> value) {
    this.value = value;
    return this;
  }

  /**
   * Appends to whatever list value holds, which is the caller's own list after value(...) or
   * setValue(...); once either is given null, this call throws NullPointerException.
   */
  public Submissions addValueItem(Submission valueItem) {
    this.value.add(valueItem);
    return this;
  }

   /**
   * Get value
   * @return value
  **/
  public List<Submission> getValue() {
    return value;
  }

  public void setValue(List<Submission> value) {
    this.value = value;
  }

  public Submissions odataSkipToken(String odataSkipToken) {
    this.odataSkipToken = odataSkipToken;
    return this;
  }

   /**
   * The token for skipping result.
   * @return odataSkipToken
  **/
  public String getOdataSkipToken() {
    return odataSkipToken;
  }

  public void setOdataSkipToken(String odataSkipToken) {
    this.odataSkipToken = odataSkipToken;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Submissions submissions = (Submissions) o;
    // Compares all three fields with Objects.equals, so two pages with null links and equal lists,
    // for example both empty, are equal; the getClass check keeps a subclass instance unequal to a
    // plain Submissions.
    return Objects.equals(this.odataNextLink, submissions.odataNextLink) &&
        Objects.equals(this.value, submissions.value) &&
        Objects.equals(this.odataSkipToken, submissions.odataSkipToken);
  }

  @Override
  public int hashCode() {
    return Objects.hash(odataNextLink, value, odataSkipToken);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Submissions {\n");
    sb.append("    odataNextLink: ").append(toIndentedString(odataNextLink)).append("\n");
    sb.append("    value: ").append(toIndentedString(value)).append("\n");
    sb.append("    odataSkipToken: ").append(toIndentedString(odataSkipToken)).append("\n");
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
    // Indents the later lines of a nested value so it stays under its field label: a list whose
    // toString is "[a\nb]" becomes "[a\n    b]".
    return o.toString().replace("\n", "\n    ");
  }
}
