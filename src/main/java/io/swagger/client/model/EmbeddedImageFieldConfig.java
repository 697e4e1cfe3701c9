/*
 * Names the single image that an embedded-image field shows, kept as an SFItem under the JSON key
 * "Image". The value starts null and is replaced whole by either setter. It is compared, hashed
 * and printed alongside the parent's contribution.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * Settings of a EmbeddedImageField.
 */
public class EmbeddedImageFieldConfig extends ODataType {
  @SerializedName("Image")
  private SFItem image = null;

  public EmbeddedImageFieldConfig image(SFItem image) {
    this.image = image;
    return this;
  }

   /**
   * Get image
   * @return image
  **/
  public SFItem getImage() {
    return image;
  }

  public void setImage(SFItem image) {
    this.image = image;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    EmbeddedImageFieldConfig embeddedImageFieldConfig = (EmbeddedImageFieldConfig) o;
    // Objects.equals treats two null images as equal, so two configs without an image match
    // whenever the parent parts match. Two present images match as far as SFItem.equals decides.
    return Objects.equals(this.image, embeddedImageFieldConfig.image) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    return Objects.hash(image, super.hashCode());
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class EmbeddedImageFieldConfig {\n");
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    sb.append("    image: ").append(toIndentedString(image)).append("\n");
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
        // The parent is ODataType, so this stamp replaces whatever name the parent's construction
        // left behind.
        if (this instanceof ODataType) {
            ((ODataType)this).setOdataType("EmbeddedImageFieldConfig");
        }
    }
}
