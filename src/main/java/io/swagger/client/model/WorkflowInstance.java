/*
 * Records one workflow instance under the JSON keys "Id", "WorkflowTemplateId" and "TriggerData":
 * its id, the id of the template it was started from, and a TriggerData holding the triggering
 * submission. The template is referenced only by its id string, not by a WorkflowTemplate object.
 * Fluent setters return this for chaining. equals, hashCode and toString walk into the nested
 * TriggerData, so comparing two instances also compares their submissions.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * A running workflow started from a template.
 */
public class WorkflowInstance extends ODataType {
  @SerializedName("Id")
  private String id = null;

  @SerializedName("WorkflowTemplateId")
  private String workflowTemplateId = null;

  @SerializedName("TriggerData")
  private TriggerData triggerData = null;

  public WorkflowInstance id(String id) {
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

  public WorkflowInstance workflowTemplateId(String workflowTemplateId) {
    this.workflowTemplateId = workflowTemplateId;
    return this;
  }

   /**
   * Get workflowTemplateId
   * @return workflowTemplateId
  **/
  public String getWorkflowTemplateId() {
    return workflowTemplateId;
  }

  public void setWorkflowTemplateId(String workflowTemplateId) {
    this.workflowTemplateId = workflowTemplateId;
  }

  /**
   * Stores the given object itself, so later changes to that TriggerData show up in this
   * instance's equality and hash.
   */
  public WorkflowInstance triggerData(TriggerData triggerData) {
    this.triggerData = triggerData;
    return this;
  }

   /**
   * Get triggerData
   * @return triggerData
  **/
  public TriggerData getTriggerData() {
    return triggerData;
  }

  public void setTriggerData(TriggerData triggerData) {
    this.triggerData = triggerData;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    WorkflowInstance workflowInstance = (WorkflowInstance) o;
    // Fields are checked in declaration order and the && chain stops at the first mismatch, so a
    // differing id skips the deeper TriggerData comparison.
    return Objects.equals(this.id, workflowInstance.id) &&
        Objects.equals(this.workflowTemplateId, workflowInstance.workflowTemplateId) &&
        Objects.equals(this.triggerData, workflowInstance.triggerData) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    return Objects.hash(id, workflowTemplateId, triggerData, super.hashCode());
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class WorkflowInstance {\n");
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    workflowTemplateId: ").append(toIndentedString(workflowTemplateId)).append("\n");
    // A non-null triggerData prints its own multi-line block, which toIndentedString shifts four
    // spaces so it nests under the label.
    sb.append("    triggerData: ").append(toIndentedString(triggerData)).append("\n");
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
            ((ODataType)this).setOdataType("WorkflowInstance");
        }
    }
}
