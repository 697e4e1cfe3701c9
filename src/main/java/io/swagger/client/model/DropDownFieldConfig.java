/*
 * Keeps a drop-down's ordered choices under the JSON key "Options". The list starts empty and can
 * be replaced whole or grown one Option at a time. equals, hashCode and toString take the list's
 * current elements into account along with the parent's result.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Settings of a DropDownField.
 */
public class DropDownFieldConfig extends ODataType {
  /**
   * The list starts as an empty ArrayList so that addOptionsItem works on a fresh object. After
   * options(null) or setOptions(null), adding throws NullPointerException.
   */
  @SerializedName("Options")
  private List<Option> options = new ArrayList<Option>();

  public DropDownFieldConfig options(List<Option> options) {
    // Stores the caller's list itself rather than a copy, so later changes made through that list
    // show up here.
    this.options = options;
    return this;
  }

  public DropDownFieldConfig addOptionsItem(Option optionsItem) {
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


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DropDownFieldConfig dropDownFieldConfig = (DropDownFieldConfig) o;
    // List equality depends on order: options [A, B] and [B, A] make two configs unequal.
    return Objects.equals(this.options, dropDownFieldConfig.options) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    // The hash follows the list's current contents, so adding an option after the config is placed
    // in a hash-based set or map changes its hash there.
    return Objects.hash(options, super.hashCode());
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class DropDownFieldConfig {\n");
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    sb.append("    options: ").append(toIndentedString(options)).append("\n");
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
            ((ODataType)this).setOdataType("DropDownFieldConfig");
        }
    }
}
