/*
 * Holds a list of Submission objects under the JSON key "Submissions". It offers fluent setters, a
 * method that appends one item, and equals, hashCode and toString that compare and print by value.
 * The list starts as an empty ArrayList, so appending works on a new instance until a caller
 * replaces the list.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The submissions whose documents were rendered, each with its document share.
 */
public class SubmissionDocuments {
  @SerializedName("Submissions")
  private List<Submission> submissions = new ArrayList<Submission>();

  /**
   * The cast through Object lets this instanceof test compile in a class that does not extend
   * ODataType; when the test holds, the odata type is set to this class's name.
   */
  public SubmissionDocuments() {
    if ((Object) this instanceof ODataType) {
      ((ODataType) ((Object) this)).setOdataType("SubmissionDocuments");
    }
  }

  /**
   * Stores the caller's list itself, not a copy, so later appends through addSubmissionsItem
   * change that caller's list too.
   */
  public SubmissionDocuments submissions(List<Submission> submissions) {
    this.submissions = submissions;
    return this;
  }

  public SubmissionDocuments addSubmissionsItem(Submission submissionsItem) {
    this.submissions.add(submissionsItem);
    return this;
  }

   /**
   * Get submissions
   * @return submissions
  **/
  public List<Submission> getSubmissions() {
    return submissions;
  }

  public void setSubmissions(List<Submission> submissions) {
    this.submissions = submissions;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    SubmissionDocuments submissionDocuments = (SubmissionDocuments) o;
    return Objects.equals(this.submissions, submissionDocuments.submissions);
  }

  @Override
  public int hashCode() {
    return Objects.hash(submissions);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class SubmissionDocuments {\n");
    sb.append("    submissions: ").append(toIndentedString(submissions)).append("\n");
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
}
