/*
 * Holds one page of workflow templates for Gson to read from or write to JSON: the list under
 * "value" plus the paging fields "odata.nextLink" and "odata.skipToken". Each field has a fluent
 * method that sets it and returns the same object for chaining, alongside a plain getter and
 * setter. equals, hashCode and toString all work over the same three fields, so pages with equal
 * fields compare equal and hash alike.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The response contains a list of workflow templates.
 */
public class WorkflowTemplates {
  @SerializedName("odata.nextLink")
  private String odataNextLink = null;

  /**
   * Starts as an empty list so addValueItem works on a fresh object without setting a list first.
   */
  @SerializedName("value")
  private List<WorkflowTemplate> value = new ArrayList<>();

  @SerializedName("odata.skipToken")
  private String odataSkipToken = null;

  public WorkflowTemplates() {
    // Runs only for a subclass that implements ODataType, which gets tagged with the fixed name
    // "WorkflowTemplates".
    if((Object)this instanceof ODataType){
        ((ODataType)((Object)this)).setOdataType("WorkflowTemplates");
    }
  }

  public WorkflowTemplates odataNextLink(String odataNextLink) {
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

  public WorkflowTemplates value(List<WorkflowTemplate> value) {
    // The caller's list is stored, not copied, so later changes are shared; after value(null) or
    // setValue(null), addValueItem throws NullPointerException.
    this.value = value;
    return this;
  }

  public WorkflowTemplates addValueItem(WorkflowTemplate valueItem) {
    this.value.add(valueItem);
    return this;
  }

   /**
   * The collection containing the list of workflow templates.
   * @return value
  **/
  public List<WorkflowTemplate> getValue() {
    return value;
  }

  public void setValue(List<WorkflowTemplate> value) {
    this.value = value;
  }

  public WorkflowTemplates odataSkipToken(String odataSkipToken) {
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
    // Comparing getClass means a subclass instance never equals a plain WorkflowTemplates.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    WorkflowTemplates workflowTemplates = (WorkflowTemplates) o;
    return Objects.equals(this.odataNextLink, workflowTemplates.odataNextLink) &&
        Objects.equals(this.value, workflowTemplates.value) &&
        Objects.equals(this.odataSkipToken, workflowTemplates.odataSkipToken);
  }

  @Override
  public int hashCode() {
    return Objects.hash(odataNextLink, value, odataSkipToken);
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class WorkflowTemplates {\n");
    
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
    // A nested object printing "a\nb" becomes "a\n    b", so its lines sit under this object's
    // field labels.
    return o.toString().replace("\n", "\n    ");
  }

}
