/*
 * Joins a share's id and expiry time with the WorkflowTemplate being shared and an SFItemsShare,
 * under the JSON keys "Id", "ExpiredAt", "WorkflowTemplate" and "SFItemsShare". All four fields
 * start as null and have fluent, getter and setter methods. Because equals, hashCode and toString
 * recurse into the embedded WorkflowTemplate, comparing two shares compares every field of their
 * templates. Printing one prints the whole template, nested and indented.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;
import org.joda.time.DateTime;

import java.util.Objects;

/**
 * A workflow template shared by link.
 */
public class WorkflowTemplateShare extends ODataType {
  @SerializedName("Id")
  private String id = null;

  /**
   * Equality uses Joda's DateTime.equals, so two shares expiring at the same instant but recorded
   * in different zones are unequal.
   */
  @SerializedName("ExpiredAt")
  private DateTime expiredAt = null;

  @SerializedName("WorkflowTemplate")
  private WorkflowTemplate workflowTemplate = null;

  /**
   * The field name sfItemsShare differs in case from the JSON key "SFItemsShare"; SerializedName
   * supplies the exact key, so renaming the field does not change the JSON.
   */
  @SerializedName("SFItemsShare")
  private SFItemsShare sfItemsShare = null;

  public WorkflowTemplateShare id(String id) {
    this.id = id;
    return this;
  }

   /**
   * Get id
   * @return id
  **/
  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public WorkflowTemplateShare expiredAt(DateTime expiredAt) {
    this.expiredAt = expiredAt;
    return this;
  }

   /**
   * Get expiredAt
   * @return expiredAt
  **/
  public DateTime getExpiredAt() {
    return expiredAt;
  }

  public void setExpiredAt(DateTime expiredAt) {
    this.expiredAt = expiredAt;
  }

  public WorkflowTemplateShare workflowTemplate(WorkflowTemplate workflowTemplate) {
    this.workflowTemplate = workflowTemplate;
    return this;
  }

   /**
   * Get workflowTemplate
   * @return workflowTemplate
  **/
  public WorkflowTemplate getWorkflowTemplate() {
    return workflowTemplate;
  }

  public void setWorkflowTemplate(WorkflowTemplate workflowTemplate) {
    this.workflowTemplate = workflowTemplate;
  }

  public WorkflowTemplateShare sfItemsShare(SFItemsShare sfItemsShare) {
    this.sfItemsShare = sfItemsShare;
    return this;
  }

   /**
   * Get sfItemsShare
   * @return sfItemsShare
  **/
  public SFItemsShare getSfItemsShare() {
    return sfItemsShare;
  }

  public void setSfItemsShare(SFItemsShare sfItemsShare) {
    this.sfItemsShare = sfItemsShare;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    WorkflowTemplateShare workflowTemplateShare = (WorkflowTemplateShare) o;
    // Delegates to WorkflowTemplate.equals for the template, which in turn compares its Trigger,
    // so one comparison here can walk three levels of objects.
    return Objects.equals(this.id, workflowTemplateShare.id) &&
        Objects.equals(this.expiredAt, workflowTemplateShare.expiredAt) &&
        Objects.equals(this.workflowTemplate, workflowTemplateShare.workflowTemplate) &&
        Objects.equals(this.sfItemsShare, workflowTemplateShare.sfItemsShare) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    return Objects.hash(id, expiredAt, workflowTemplate, sfItemsShare, super.hashCode());
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class WorkflowTemplateShare {\n");
    // The ODataType parent's fields come first, then the four own fields, with each nested value
    // indented four more spaces per level.
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    expiredAt: ").append(toIndentedString(expiredAt)).append("\n");
    sb.append("    workflowTemplate: ").append(toIndentedString(workflowTemplate)).append("\n");
    sb.append("    sfItemsShare: ").append(toIndentedString(sfItemsShare)).append("\n");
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
        if (this instanceof ODataType) {
            ((ODataType)this).setOdataType("WorkflowTemplateShare");
        }
    }
}
