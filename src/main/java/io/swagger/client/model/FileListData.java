/*
 * Holds a list of SFItem values under the JSON key "Value", on top of what Data provides. The list
 * starts empty and grows through addValueItem or is replaced whole. equals, hashCode and toString
 * use the list's ordered contents plus the parent's result.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Files attached to a file, drawing or signature field.
 */
public class FileListData extends Data {
  /**
   * Starts empty, not null, so a new object can be filled with addValueItem and prints as []
   * rather than null.
   */
  @SerializedName("Value")
  private List<SFItem> value = new ArrayList<SFItem>();

  public FileListData value(List<SFItem> value) {
    // Stores the caller's list by reference; after value(null), addValueItem throws
    // NullPointerException.
    this.value = value;
    return this;
  }

  public FileListData addValueItem(SFItem valueItem) {
    this.value.add(valueItem);
    return this;
  }

   /**
   * Get value
   * @return value
  **/
  public List<SFItem> getValue() {
    return value;
  }

  public void setValue(List<SFItem> value) {
    this.value = value;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    FileListData fileListData = (FileListData) o;
    // Two objects holding the same items in a different order compare unequal, because List
    // equality checks position by position.
    return Objects.equals(this.value, fileListData.value) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    return Objects.hash(value, super.hashCode());
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class FileListData {\n");
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    sb.append("    value: ").append(toIndentedString(value)).append("\n");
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
        // Stamps "FileListData" only when the object is an ODataType; otherwise the type name is
        // left as construction set it.
        if (this instanceof ODataType) {
            ((ODataType)this).setOdataType("FileListData");
        }
    }
}
