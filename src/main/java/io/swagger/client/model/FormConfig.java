/*
 * Holds two presentation settings of a form, a detail string and a logo item, as a Gson model
 * whose JSON keys come from the SerializedName annotations. Values go in through the chained
 * methods or the setters and come out through the getters. equals, hashCode and toString each fold
 * in the inherited ODataType part, so the "odata.type" name takes part as well. The instance block
 * at the end stamps that name as "FormConfig" on every new object.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * Presentation settings of a form.
 */
public class FormConfig extends ODataType {
  @SerializedName("Detail")
  private String detail = null;

  @SerializedName("Logo")
  private SFItem logo = null;

  public FormConfig detail(String detail) {
    this.detail = detail;
    return this;
  }

   /**
   * Get detail
   * @return detail
  **/
  public String getDetail() {
    return detail;
  }

  public void setDetail(String detail) {
    this.detail = detail;
  }

  public FormConfig logo(SFItem logo) {
    this.logo = logo;
    return this;
  }

   /**
   * Get logo
   * @return logo
  **/
  public SFItem getLogo() {
    return logo;
  }

  public void setLogo(SFItem logo) {
    this.logo = logo;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // getClass is used instead of instanceof, so a subclass object never equals a plain
    // FormConfig, even when every field matches.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    FormConfig formConfig = (FormConfig) o;
    // Objects.equals counts two null fields as equal, so two freshly built objects compare equal.
    return Objects.equals(this.detail, formConfig.detail) &&
        Objects.equals(this.logo, formConfig.logo) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    return Objects.hash(detail, logo, super.hashCode());
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class FormConfig {\n");
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    sb.append("    detail: ").append(toIndentedString(detail)).append("\n");
    sb.append("    logo: ").append(toIndentedString(logo)).append("\n");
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
            ((ODataType)this).setOdataType("FormConfig");
        }
    }
}
