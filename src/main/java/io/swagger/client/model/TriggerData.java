/*
 * Wraps the Submission carried by the JSON key "Submission" in an ODataType whose type name is set
 * to "TriggerData" on construction. Its equals, hashCode and toString add that submission to the
 * parent's fields.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * What started a workflow instance: the submission of a form.
 */
public class TriggerData extends ODataType {
  @SerializedName("Submission")
  private Submission submission = null;

  public TriggerData submission(Submission submission) {
    this.submission = submission;
    return this;
  }

   /**
   * Get submission
   * @return submission
  **/
  public Submission getSubmission() {
    return submission;
  }

  public void setSubmission(Submission submission) {
    this.submission = submission;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    TriggerData triggerData = (TriggerData) o;
    // A null submission on both sides counts as equal through Objects.equals; a null on only one
    // side makes the objects unequal.
    return Objects.equals(this.submission, triggerData.submission) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    return Objects.hash(submission, super.hashCode());
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class TriggerData {\n");
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    sb.append("    submission: ").append(toIndentedString(submission)).append("\n");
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
        // Always true here, since the class extends ODataType; the block runs after the ODataType
        // constructor, so a subclass with its own such block would set its name later and win.
        if (this instanceof ODataType) {
            ((ODataType)this).setOdataType("TriggerData");
        }
    }
}
