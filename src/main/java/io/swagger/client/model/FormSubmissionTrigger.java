/*
 * Links a trigger to the Form whose submission it stands for, stored under the JSON key "Form".
 * equals, hashCode and toString fold the form into the Trigger results, and the instance block
 * sets the type name "FormSubmissionTrigger".
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * A workflow started by submitting a form.
 */
public class FormSubmissionTrigger extends Trigger {
  @SerializedName("Form")
  private Form form = null;

  public FormSubmissionTrigger form(Form form) {
    this.form = form;
    return this;
  }

   /**
   * Get form
   * @return form
  **/
  public Form getForm() {
    return form;
  }

  public void setForm(Form form) {
    this.form = form;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    FormSubmissionTrigger formSubmissionTrigger = (FormSubmissionTrigger) o;
    // Forms are compared with their own equals, so two triggers holding distinct but equal Form
    // objects are equal.
    return Objects.equals(this.form, formSubmissionTrigger.form) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    return Objects.hash(form, super.hashCode());
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class FormSubmissionTrigger {\n");
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    // toIndentedString shifts the form's multi-line text so it sits one level under the "form:"
    // label.
    sb.append("    form: ").append(toIndentedString(form)).append("\n");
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
            ((ODataType)this).setOdataType("FormSubmissionTrigger");
        }
    }
}
