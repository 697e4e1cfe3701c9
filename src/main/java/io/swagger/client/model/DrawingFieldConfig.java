package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * Settings of a DrawingField.
 */
public class DrawingFieldConfig extends ODataType {
  /**
   * Image drawn on; null for a blank canvas
   */
  @SerializedName("DrawingBackground")
  private SFItem drawingBackground = null;

  public DrawingFieldConfig drawingBackground(SFItem drawingBackground) {
    this.drawingBackground = drawingBackground;
    return this;
  }

   /**
   * Image drawn on; null for a blank canvas
   * @return drawingBackground
  **/
  public SFItem getDrawingBackground() {
    return drawingBackground;
  }

  public void setDrawingBackground(SFItem drawingBackground) {
    this.drawingBackground = drawingBackground;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DrawingFieldConfig drawingFieldConfig = (DrawingFieldConfig) o;
    // Objects.equals treats two null backgrounds as equal, so two blank-canvas configs compare
    // equal when their ODataType parts do.
    return Objects.equals(this.drawingBackground, drawingFieldConfig.drawingBackground) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    return Objects.hash(drawingBackground, super.hashCode());
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class DrawingFieldConfig {\n");
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    sb.append("    drawingBackground: ").append(toIndentedString(drawingBackground)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      // A null background prints as "null", which is the blank-canvas case.
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

    {
        // Sets the odata type on every construction, including the no-argument one Gson uses
        // before it assigns fields from JSON.
        if (this instanceof ODataType) {
            ((ODataType)this).setOdataType("DrawingFieldConfig");
        }
    }
}
