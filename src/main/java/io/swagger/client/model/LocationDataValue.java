/*
 * Gathers a position and its address parts: two Float coordinates, the address the user typed, and
 * seven address-part strings, each under its own JSON key. Every field has a chained method
 * returning this, a setter and a getter, and all three touch only that field. equals and hashCode
 * walk all ten fields and then the inherited type name, which the instance block sets to
 * "LocationDataValue". toString prints the fields in declaration order below the parent's text.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * A position with its address parts.
 */
public class LocationDataValue extends ODataType {
  /**
   * A boxed Float, so it stays null until set or read from JSON, and null is kept apart from 0.0.
   */
  @SerializedName("Latitude")
  private Float latitude = null;

  /**
   * Same rules as latitude; the two are set independently, so either one can be null while the
   * other has a value.
   */
  @SerializedName("Longitude")
  private Float longitude = null;

  /**
   * Address typed by the user
   */
  @SerializedName("UserEntry")
  private String userEntry = null;

  /**
   * This and the following address parts are independent nullable strings, and no check ties them
   * to the coordinates or to each other.
   */
  @SerializedName("City")
  private String city = null;

  @SerializedName("Country")
  private String country = null;

  @SerializedName("Locality")
  private String locality = null;

  @SerializedName("PostalCode")
  private String postalCode = null;

  @SerializedName("State")
  private String state = null;

  @SerializedName("Subthoroughfare")
  private String subthoroughfare = null;

  @SerializedName("Thoroughfare")
  private String thoroughfare = null;

  /**
   * Chaining works across all fields, e.g. new
   * LocationDataValue().latitude(1.5f).longitude(2.0f).city("X") gives one object with three
   * fields set.
   */
  public LocationDataValue latitude(Float latitude) {
    this.latitude = latitude;
    return this;
  }

   /**
   * Get latitude
   * @return latitude
  **/
  public Float getLatitude() {
    return latitude;
  }

  public void setLatitude(Float latitude) {
    this.latitude = latitude;
  }

  public LocationDataValue longitude(Float longitude) {
    this.longitude = longitude;
    return this;
  }

   /**
   * Get longitude
   * @return longitude
  **/
  public Float getLongitude() {
    return longitude;
  }

  public void setLongitude(Float longitude) {
    this.longitude = longitude;
  }

  public LocationDataValue userEntry(String userEntry) {
    this.userEntry = userEntry;
    return this;
  }

   /**
   * Address typed by the user
   * @return userEntry
  **/
  public String getUserEntry() {
    return userEntry;
  }

  /**
   * This and the other setters return nothing, unlike the chained methods, but they write the same
   * field.
   */
  public void setUserEntry(String userEntry) {
    this.userEntry = userEntry;
  }

  public LocationDataValue city(String city) {
    this.city = city;
    return this;
  }

   /**
   * Get city
   * @return city
  **/
  public String getCity() {
    return city;
  }

  public void setCity(String city) {
    this.city = city;
  }

  public LocationDataValue country(String country) {
    this.country = country;
    return this;
  }

   /**
   * Get country
   * @return country
  **/
  public String getCountry() {
    return country;
  }

  public void setCountry(String country) {
    this.country = country;
  }

  public LocationDataValue locality(String locality) {
    this.locality = locality;
    return this;
  }

   /**
   * Get locality
   * @return locality
  **/
  public String getLocality() {
    return locality;
  }

  public void setLocality(String locality) {
    this.locality = locality;
  }

  public LocationDataValue postalCode(String postalCode) {
    this.postalCode = postalCode;
    return this;
  }

   /**
   * Get postalCode
   * @return postalCode
  **/
  public String getPostalCode() {
    return postalCode;
  }

  public void setPostalCode(String postalCode) {
    this.postalCode = postalCode;
  }

  public LocationDataValue state(String state) {
    this.state = state;
    return this;
  }

   /**
   * Get state
   * @return state
  **/
  public String getState() {
    return state;
  }

  public void setState(String state) {
    this.state = state;
  }

  public LocationDataValue subthoroughfare(String subthoroughfare) {
    this.subthoroughfare = subthoroughfare;
    return this;
  }

   /**
   * Get subthoroughfare
   * @return subthoroughfare
  **/
  public String getSubthoroughfare() {
    return subthoroughfare;
  }

  public void setSubthoroughfare(String subthoroughfare) {
    this.subthoroughfare = subthoroughfare;
  }

  public LocationDataValue thoroughfare(String thoroughfare) {
    this.thoroughfare = thoroughfare;
    return this;
  }

   /**
   * Get thoroughfare
   * @return thoroughfare
  **/
  public String getThoroughfare() {
    return thoroughfare;
  }

  public void setThoroughfare(String thoroughfare) {
    this.thoroughfare = thoroughfare;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    LocationDataValue locationDataValue = (LocationDataValue) o;
    // Fields are compared in declaration order, and the check stops at the first mismatch;
    // Float.equals compares bits, so 0.0f and -0.0f differ.
    return Objects.equals(this.latitude, locationDataValue.latitude) &&
        Objects.equals(this.longitude, locationDataValue.longitude) &&
        Objects.equals(this.userEntry, locationDataValue.userEntry) &&
        Objects.equals(this.city, locationDataValue.city) &&
        Objects.equals(this.country, locationDataValue.country) &&
        Objects.equals(this.locality, locationDataValue.locality) &&
        Objects.equals(this.postalCode, locationDataValue.postalCode) &&
        Objects.equals(this.state, locationDataValue.state) &&
        Objects.equals(this.subthoroughfare, locationDataValue.subthoroughfare) &&
        Objects.equals(this.thoroughfare, locationDataValue.thoroughfare) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    // The order of the arguments matters to the hash, so this list should stay in step with the
    // fields equals compares.
    return Objects.hash(latitude, longitude, userEntry, city, country, locality, postalCode, state, subthoroughfare, thoroughfare, super.hashCode());
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class LocationDataValue {\n");
    // The parent's text, which holds the odata.type line, comes before the ten field lines.
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    sb.append("    latitude: ").append(toIndentedString(latitude)).append("\n");
    sb.append("    longitude: ").append(toIndentedString(longitude)).append("\n");
    sb.append("    userEntry: ").append(toIndentedString(userEntry)).append("\n");
    sb.append("    city: ").append(toIndentedString(city)).append("\n");
    sb.append("    country: ").append(toIndentedString(country)).append("\n");
    sb.append("    locality: ").append(toIndentedString(locality)).append("\n");
    sb.append("    postalCode: ").append(toIndentedString(postalCode)).append("\n");
    sb.append("    state: ").append(toIndentedString(state)).append("\n");
    sb.append("    subthoroughfare: ").append(toIndentedString(subthoroughfare)).append("\n");
    sb.append("    thoroughfare: ").append(toIndentedString(thoroughfare)).append("\n");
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
    // A null field prints as the word null rather than causing an exception.
    return o.toString().replace("\n", "\n    ");
  }

    {
        // Runs after the field initializers above it, so every field is still null at this point,
        // apart from those with defaults.
        if (this instanceof ODataType) {
            ((ODataType)this).setOdataType("LocationDataValue");
        }
    }
}
