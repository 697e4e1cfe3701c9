/*
 * Settings of a check-box field: whether several options may be ticked, the list of options, and
 * an optional label for a free-text choice, each mapped to its JSON key. Unlike most model fields,
 * allowMultiple starts as false and options as an empty list, so a new config accepts
 * addOptionsItem at once. equals, hashCode and toString cover all three fields plus the ODataType
 * part, and an initializer stamps the type CheckBoxFieldConfig.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Settings of a CheckBoxField.
 */
public class CheckBoxFieldConfig extends ODataType {
  /**
   * Defaults to false, not null. Gson builds the object through its default constructor, so JSON
   * without AllowMultiple leaves it false.
   */
  @SerializedName("AllowMultiple")
  private Boolean allowMultiple = false;

  /**
   * Starts as an empty ArrayList so that addOptionsItem works on a freshly built config.
   */
  @SerializedName("Options")
  private List<Option> options = new ArrayList<Option>();

  /**
   * Label of the free-text choice; null when there is none
   */
  @SerializedName("Other")
  private String other = null;

  public CheckBoxFieldConfig allowMultiple(Boolean allowMultiple) {
    this.allowMultiple = allowMultiple;
    return this;
  }

   /**
   * Get allowMultiple
   * @return allowMultiple
  **/
  public Boolean getAllowMultiple() {
    return allowMultiple;
  }

  public void setAllowMultiple(Boolean allowMultiple) {
    this.allowMultiple = allowMultiple;
  }

  /**
   * Keeps the caller's list itself, not a copy. Later addOptionsItem calls change that same list,
   * which must therefore support add.
   */
  public CheckBoxFieldConfig options(List<Option> options) {
    this.options = options;
    return this;
  }

  /**
   * Appends to whichever list is held; after options(null) or setOptions(null) this throws
   * NullPointerException.
   */
  public CheckBoxFieldConfig addOptionsItem(Option optionsItem) {
    this.options.add(optionsItem);
    return this;
  }

   /**
   * Get options
   * @return options
  **/
  public List<Option> getOptions() {
    return options;
  }

  public void setOptions(List<Option> options) {
    this.options = options;
  }

  public CheckBoxFieldConfig other(String other) {
    this.other = other;
    return this;
  }

   /**
   * Label of the free-text choice; null when there is none
   * @return other
  **/
  public String getOther() {
    return other;
  }

  public void setOther(String other) {
    this.other = other;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    CheckBoxFieldConfig checkBoxFieldConfig = (CheckBoxFieldConfig) o;
    // Options compare with List.equals, so the same options in a different order make two configs
    // unequal.
    return Objects.equals(this.allowMultiple, checkBoxFieldConfig.allowMultiple) &&
        Objects.equals(this.options, checkBoxFieldConfig.options) &&
        Objects.equals(this.other, checkBoxFieldConfig.other) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    // Hashes the same three fields plus super.hashCode(), so equal configs hash alike.
    return Objects.hash(allowMultiple, options, other, super.hashCode());
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class CheckBoxFieldConfig {\n");
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    sb.append("    allowMultiple: ").append(toIndentedString(allowMultiple)).append("\n");
    sb.append("    options: ").append(toIndentedString(options)).append("\n");
    sb.append("    other: ").append(toIndentedString(other)).append("\n");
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
        // Runs after the ODataType constructor, so every new config, one made by Gson included,
        // starts tagged CheckBoxFieldConfig.
        if (this instanceof ODataType) {
            ((ODataType)this).setOdataType("CheckBoxFieldConfig");
        }
    }
}
