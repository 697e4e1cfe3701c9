/*
 * Model of a submission's link to an approval step: two ids, the step status and a linked flag,
 * each read from the JSON key named in its @SerializedName. Fluent methods return this so several
 * values can be set in one chain; plain getters and setters give the same access one field at a
 * time. equals, hashCode and toString all fold in the inherited ODataType part. An instance
 * initializer gives every new object the OData type ApprovalContext.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * Approval step a submission takes part in.
 */
public class ApprovalContext extends ODataType {
  /**
   * Status of the approval step
   */
  public enum ApprovalStepStatusEnum {
    @SerializedName("Pending")
    PENDING("Pending"),
    
    @SerializedName("Approved")
    APPROVED("Approved"),
    
    @SerializedName("Rejected")
    REJECTED("Rejected");

    /**
     * Holds the wire text so that toString prints it; APPROVED prints as Approved.
     */
    private String value;

    ApprovalStepStatusEnum(String value) {
      this.value = value;
    }

    @Override
    public String toString() {
      return String.valueOf(value);
    }
  }

  /**
   * All four fields start null, and Gson leaves out null fields when writing unless configured
   * otherwise.
   */
  @SerializedName("ApprovalId")
  private String approvalId = null;

  @SerializedName("ApprovalStepId")
  private String approvalStepId = null;

  @SerializedName("ApprovalStepStatus")
  private ApprovalStepStatusEnum approvalStepStatus = null;

  @SerializedName("IsLinkedToApprovalStep")
  private Boolean isLinkedToApprovalStep = null;

  /**
   * Fluent form of setApprovalId that returns this, so calls chain, e.g. new
   * ApprovalContext().approvalId(a).approvalStepId(b).
   */
  public ApprovalContext approvalId(String approvalId) {
    this.approvalId = approvalId;
    return this;
  }

   /**
   * Get approvalId
   * @return approvalId
  **/
  public String getApprovalId() {
    return approvalId;
  }

  public void setApprovalId(String approvalId) {
    this.approvalId = approvalId;
  }

  public ApprovalContext approvalStepId(String approvalStepId) {
    this.approvalStepId = approvalStepId;
    return this;
  }

   /**
   * Get approvalStepId
   * @return approvalStepId
  **/
  public String getApprovalStepId() {
    return approvalStepId;
  }

  public void setApprovalStepId(String approvalStepId) {
    this.approvalStepId = approvalStepId;
  }

  public ApprovalContext approvalStepStatus(ApprovalStepStatusEnum approvalStepStatus) {
    this.approvalStepStatus = approvalStepStatus;
    return this;
  }

   /**
   * Get approvalStepStatus
   * @return approvalStepStatus
  **/
  public ApprovalStepStatusEnum getApprovalStepStatus() {
    return approvalStepStatus;
  }

  public void setApprovalStepStatus(ApprovalStepStatusEnum approvalStepStatus) {
    this.approvalStepStatus = approvalStepStatus;
  }

  public ApprovalContext isLinkedToApprovalStep(Boolean isLinkedToApprovalStep) {
    this.isLinkedToApprovalStep = isLinkedToApprovalStep;
    return this;
  }

   /**
   * Get isLinkedToApprovalStep
   * @return isLinkedToApprovalStep
  **/
  public Boolean getIsLinkedToApprovalStep() {
    return isLinkedToApprovalStep;
  }

  public void setIsLinkedToApprovalStep(Boolean isLinkedToApprovalStep) {
    this.isLinkedToApprovalStep = isLinkedToApprovalStep;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    // Comparing with getClass() rather than instanceof means an object of any other class,
    // subclasses included, is never equal to an ApprovalContext.
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ApprovalContext approvalContext = (ApprovalContext) o;
    // All four fields must match through Objects.equals, which counts two nulls as equal. The
    // inherited ODataType state must match as well.
    return Objects.equals(this.approvalId, approvalContext.approvalId) &&
        Objects.equals(this.approvalStepId, approvalContext.approvalStepId) &&
        Objects.equals(this.approvalStepStatus, approvalContext.approvalStepStatus) &&
        Objects.equals(this.isLinkedToApprovalStep, approvalContext.isLinkedToApprovalStep) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    // Uses the same fields as equals plus super.hashCode(), so objects that are equal also hash
    // alike.
    return Objects.hash(approvalId, approvalStepId, approvalStepStatus, isLinkedToApprovalStep, super.hashCode());
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class ApprovalContext {\n");
    // The parent's text comes first, nested under this class header.
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    sb.append("    approvalId: ").append(toIndentedString(approvalId)).append("\n");
    sb.append("    approvalStepId: ").append(toIndentedString(approvalStepId)).append("\n");
    sb.append("    approvalStepStatus: ").append(toIndentedString(approvalStepStatus)).append("\n");
    sb.append("    isLinkedToApprovalStep: ").append(toIndentedString(isLinkedToApprovalStep)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    // Null prints as null. Otherwise a space-indent of four is added after each newline, so a
    // nested value a\nb prints as a\n    b under its label.
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

    {
        // Instance initializers run after the ODataType constructor and before any constructor
        // body here. Every instance, including one Gson builds through the default constructor,
        // therefore starts tagged ApprovalContext. The instanceof test always holds, since the
        // class extends ODataType.
        if (this instanceof ODataType) {
            ((ODataType)this).setOdataType("ApprovalContext");
        }
    }
}
