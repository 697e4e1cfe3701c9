/*
 * Holds the single display flag of a location field under the JSON key "ShowMap". It can be set
 * through showMap, which returns this, or through setShowMap, and read with getShowMap. equals,
 * hashCode and toString combine the flag with the inherited type name "LocationFieldConfig".
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * Settings of a LocationField.
 */
public class LocationFieldConfig extends ODataType {
  /**
   * Starts as false; since it is a Boolean, setting null is possible, and a null config is then
   * unequal to a fresh one holding false.
   */
  @SerializedName("ShowMap")
  private Boolean showMap = false;

  public LocationFieldConfig showMap(Boolean showMap) {
    this.showMap = showMap;
    return this;
  }

   /**
   * Get showMap
   * @return showMap
  **/
  public Boolean getShowMap() {
    return showMap;
  }

  public void setShowMap(Boolean showMap) {
    this.showMap = showMap;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    LocationFieldConfig locationFieldConfig = (LocationFieldConfig) o;
    return Objects.equals(this.showMap, locationFieldConfig.showMap) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    // Objects.hash boxes nothing new here, since showMap is already a Boolean, and a null flag
    // hashes without error.
    return Objects.hash(showMap, super.hashCode());
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class LocationFieldConfig {\n");
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    sb.append("    showMap: ").append(toIndentedString(showMap)).append("\n");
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
            ((ODataType)this).setOdataType("LocationFieldConfig");
        }
    }
}
