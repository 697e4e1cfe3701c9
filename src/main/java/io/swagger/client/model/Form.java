/*
 * Describes a form: an id and name, a FormConfig, an SFItem folder, an ordered list of Page
 * objects, a list of field type names, and a Joda DateTime of the last update, each under its JSON
 * key. Both lists start empty and can be replaced whole or grown item by item through their add
 * methods. Every setter stores the given reference without copying it, and the fluent versions
 * return this so that a form can be built in one chained expression. equals and hashCode cover all
 * seven values plus the parent's result, and toString prints each value on its own indented line.
 * Construction stamps "Form" as the type name.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;
import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A form template: its pages of fields and the folder its submissions go to.
 */
public class Form extends ODataType {
  @SerializedName("Id")
  private String id = null;

  @SerializedName("Name")
  private String name = null;

  /**
   * Null until set; toString then prints null for it, and an unset config matches only another
   * unset config in equals.
   */
  @SerializedName("Config")
  private FormConfig config = null;

  @SerializedName("Folder")
  private SFItem folder = null;

  /**
   * Starts as an empty list. The position of each page in the list is the order that equals
   * compares and toString prints.
   */
  @SerializedName("Pages")
  private List<Page> pages = new ArrayList<Page>();

  /**
   * Simple class names of the field types used
   */
  @SerializedName("FieldTypes")
  private List<String> fieldTypes = new ArrayList<String>();

  /**
   * Null until set. It is compared with DateTime.equals, which checks the chronology and time zone
   * as well as the instant, so the same moment held in two zones makes two forms unequal.
   */
  @SerializedName("Updated")
  private DateTime updated = null;

  public Form id(String id) {
    this.id = id;
    return this;
  }

   /**
   * Get id
   * @return id
  **/
  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public Form name(String name) {
    this.name = name;
    return this;
  }

   /**
   * Get name
   * @return name
  **/
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public Form config(FormConfig config) {
    this.config = config;
    return this;
  }

   /**
   * Get config
   * @return config
  **/
  public FormConfig getConfig() {
    return config;
  }

  public void setConfig(FormConfig config) {
    this.config = config;
  }

  public Form folder(SFItem folder) {
    this.folder = folder;
    return this;
  }

   /**
   * Get folder
   * @return folder
  **/
  public SFItem getFolder() {
    return folder;
  }

  public void setFolder(SFItem folder) {
    this.folder = folder;
  }

  public Form pages(List<Page> pages) {
    // Replaces the list by reference; later edits made through the caller's list change this form.
    this.pages = pages;
    return this;
  }

  /**
   * Appends to whatever list is held. After pages(null) this throws NullPointerException, and on a
   * fixed-size list such as one from Arrays.asList it throws UnsupportedOperationException.
   */
  public Form addPagesItem(Page pagesItem) {
    this.pages.add(pagesItem);
    return this;
  }

   /**
   * Get pages
   * @return pages
  **/
  public List<Page> getPages() {
    return pages;
  }

  public void setPages(List<Page> pages) {
    this.pages = pages;
  }

  public Form fieldTypes(List<String> fieldTypes) {
    this.fieldTypes = fieldTypes;
    return this;
  }

  /**
   * Nothing here links fieldTypes to the fields inside pages; each list is filled on its own
   * through its own methods.
   */
  public Form addFieldTypesItem(String fieldTypesItem) {
    this.fieldTypes.add(fieldTypesItem);
    return this;
  }

   /**
   * Simple class names of the field types used
   * @return fieldTypes
  **/
  public List<String> getFieldTypes() {
    return fieldTypes;
  }

  public void setFieldTypes(List<String> fieldTypes) {
    this.fieldTypes = fieldTypes;
  }

  public Form updated(DateTime updated) {
    this.updated = updated;
    return this;
  }

   /**
   * Get updated
   * @return updated
  **/
  public DateTime getUpdated() {
    return updated;
  }

  public void setUpdated(DateTime updated) {
    this.updated = updated;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Form form = (Form) o;
    // && stops at the first mismatch. Because the check walks down the fields in order, a
    // differing id returns false before the pages list is ever compared.
    return Objects.equals(this.id, form.id) &&
        Objects.equals(this.name, form.name) &&
        Objects.equals(this.config, form.config) &&
        Objects.equals(this.folder, form.folder) &&
        Objects.equals(this.pages, form.pages) &&
        Objects.equals(this.fieldTypes, form.fieldTypes) &&
        Objects.equals(this.updated, form.updated) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    // The hash combines the current contents of both lists, so adding a page or field type after
    // the form is stored in a hash-based collection changes its hash there.
    return Objects.hash(id, name, config, folder, pages, fieldTypes, updated, super.hashCode());
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Form {\n");
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    name: ").append(toIndentedString(name)).append("\n");
    sb.append("    config: ").append(toIndentedString(config)).append("\n");
    sb.append("    folder: ").append(toIndentedString(folder)).append("\n");
    // The list prints each Page's text inside brackets, and toIndentedString then indents every
    // line after the first. For example, "[class Page {\n    x\n}]" prints as "[class Page {\n
    // x\n    }]".
    sb.append("    pages: ").append(toIndentedString(pages)).append("\n");
    sb.append("    fieldTypes: ").append(toIndentedString(fieldTypes)).append("\n");
    sb.append("    updated: ").append(toIndentedString(updated)).append("\n");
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
        // ODataType is the direct parent, so this stamp is the last name written during
        // construction.
        if (this instanceof ODataType) {
            ((ODataType)this).setOdataType("Form");
        }
    }
}
