/*
 * Describes one referenced item by four strings (id, url, file name and content hash), which are
 * read from and written to the JSON keys "Id", "Url", "FileName" and "ContentHash". Each value can
 * be set fluently, chaining as in new SFItem().id(x).fileName(y), or through the bean setters.
 * None of the values is checked or required, so any of them may stay null. Two items are equal
 * only when all four strings match exactly, with null matching only null, and the ODataType parent
 * also agrees.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * A ShareFile item (file or folder) referenced by a form or a submission.
 */
public class SFItem extends ODataType {
  @SerializedName("Id")
  private String id = null;

  @SerializedName("Url")
  private String url = null;

  @SerializedName("FileName")
  private String fileName = null;

  /**
   * Kept as an opaque string; nothing in this class computes it or checks it against any content.
   */
  @SerializedName("ContentHash")
  private String contentHash = null;

  public SFItem id(String id) {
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

  public SFItem url(String url) {
    this.url = url;
    return this;
  }

   /**
   * Get url
   * @return url
  **/
  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public SFItem fileName(String fileName) {
    this.fileName = fileName;
    return this;
  }

   /**
   * Get fileName
   * @return fileName
  **/
  public String getFileName() {
    return fileName;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public SFItem contentHash(String contentHash) {
    this.contentHash = contentHash;
    return this;
  }

   /**
   * Get contentHash
   * @return contentHash
  **/
  public String getContentHash() {
    return contentHash;
  }

  public void setContentHash(String contentHash) {
    this.contentHash = contentHash;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    SFItem sFItem = (SFItem) o;
    // String comparison is exact and case-sensitive, so items whose file names differ only in
    // case, such as "a.txt" and "A.txt", are unequal.
    return Objects.equals(this.id, sFItem.id) &&
        Objects.equals(this.url, sFItem.url) &&
        Objects.equals(this.fileName, sFItem.fileName) &&
        Objects.equals(this.contentHash, sFItem.contentHash) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    // Hashes the same four values that equals compares, plus the parent's hash, so equal items
    // give equal hashes as long as the parent keeps that rule too.
    return Objects.hash(id, url, fileName, contentHash, super.hashCode());
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class SFItem {\n");
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    url: ").append(toIndentedString(url)).append("\n");
    sb.append("    fileName: ").append(toIndentedString(fileName)).append("\n");
    sb.append("    contentHash: ").append(toIndentedString(contentHash)).append("\n");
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
            ((ODataType)this).setOdataType("SFItem");
        }
    }
}
