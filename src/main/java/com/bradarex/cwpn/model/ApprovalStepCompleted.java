/*
 * Gson-mapped notification telling a user that an approval step on one of their submissions has
 * finished. It adds the workflow instance id and the step's outcome to the base notification's
 * type, user and account fields. Builders return this for chaining, and equals, hashCode and
 * toString fold in the base class's fields.
 */
package com.bradarex.cwpn.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * An approval step on one of the user's submissions was completed.
 */
public class ApprovalStepCompleted extends CustomWorkflowNotification {
  @SerializedName("InstanceId")
  private String instanceId = null;

  /**
   * "Approved" or "Rejected"
   */
  @SerializedName("Status")
  private String status = null;

  /**
   * Presets the type discriminator, so a new instance serializes with NotificationType set to this
   * class's simple name.
   */
  public ApprovalStepCompleted() {
    setNotificationType("ApprovalStepCompleted");
  }

  public ApprovalStepCompleted instanceId(String instanceId) {
    this.instanceId = instanceId;
    return this;
  }

   /**
   * Get instanceId
   * @return instanceId
  **/
  public String getInstanceId() {
    return instanceId;
  }

  public void setInstanceId(String instanceId) {
    this.instanceId = instanceId;
  }

  public ApprovalStepCompleted status(String status) {
    this.status = status;
    return this;
  }

   /**
   * "Approved" or "Rejected"
   * @return status
  **/
  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ApprovalStepCompleted approvalStepCompleted = (ApprovalStepCompleted) o;
    // Both own fields and then the base class's three fields must match; the getClass check above
    // means a base instance never equals this subclass.
    return Objects.equals(this.instanceId, approvalStepCompleted.instanceId) &&
        Objects.equals(this.status, approvalStepCompleted.status) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    return Objects.hash(instanceId, status, super.hashCode());
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class ApprovalStepCompleted {\n");
    // Nests the base class's printout, with its inner lines indented one more level.
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    sb.append("    instanceId: ").append(toIndentedString(instanceId)).append("\n");
    sb.append("    status: ").append(toIndentedString(status)).append("\n");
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
    // Indenting after each newline keeps a nested multi-line printout aligned under its label;
    // null prints as the word null.
    return o.toString().replace("\n", "\n    ");
  }
}
