/*
 * Gson-mapped notification telling a user that a workflow template with a triggering form was
 * published. It adds the template and form ids to the base notification's type, user and account
 * fields. The constructor fixes the type discriminator, chaining builders set the two ids, and
 * equals, hashCode and toString extend the base versions with these ids.
 */
package com.bradarex.cwpn.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * A workflow template triggered by a form was published.
 */
public class TemplateWithFormPublished extends CustomWorkflowNotification {
  @SerializedName("TemplateId")
  private String templateId = null;

  @SerializedName("FormId")
  private String formId = null;

  /**
   * Presets NotificationType to this class's simple name, as the base field's description
   * requires.
   */
  public TemplateWithFormPublished() {
    setNotificationType("TemplateWithFormPublished");
  }

  public TemplateWithFormPublished templateId(String templateId) {
    this.templateId = templateId;
    return this;
  }

   /**
   * Get templateId
   * @return templateId
  **/
  public String getTemplateId() {
    return templateId;
  }

  public void setTemplateId(String templateId) {
    this.templateId = templateId;
  }

  public TemplateWithFormPublished formId(String formId) {
    this.formId = formId;
    return this;
  }

   /**
   * Get formId
   * @return formId
  **/
  public String getFormId() {
    return formId;
  }

  public void setFormId(String formId) {
    this.formId = formId;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    TemplateWithFormPublished templateWithFormPublished = (TemplateWithFormPublished) o;
    // Compares its own ids first, then the base fields through super.equals, which repeats the
    // exact-class check.
    return Objects.equals(this.templateId, templateWithFormPublished.templateId) &&
        Objects.equals(this.formId, templateWithFormPublished.formId) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    // Mixing in the base hash keeps hashing consistent with equals, which also compares the base
    // fields.
    return Objects.hash(templateId, formId, super.hashCode());
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class TemplateWithFormPublished {\n");
    // The base printout goes in nested, indented under this class's header.
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    sb.append("    templateId: ").append(toIndentedString(templateId)).append("\n");
    sb.append("    formId: ").append(toIndentedString(formId)).append("\n");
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
