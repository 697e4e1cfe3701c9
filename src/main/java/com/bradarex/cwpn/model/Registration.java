/*
 * Gson-mapped device registration: the API version, the app package and version, the platform, the
 * push token, and the list of users the token serves. Every field has a chaining builder, a getter
 * and a setter. The user list starts empty, so addRegisteredUsersItem works on a new object. The
 * list setter and builder store the caller's list itself, so later changes to that list show here.
 * Equality compares all six fields, including the order of the list.
 */
package com.bradarex.cwpn.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A device registration: the app, its platform and push token, and the users it serves.
 */
public class Registration {
  /**
   * Platform of the device
   */
  public enum PlatformEnum {
    /**
     * The SerializedName values are the JSON text Gson writes and reads, Android or iOS; a
     * platform string other than these two maps to neither constant.
     */
    @SerializedName("Android")
    ANDROID("Android"),
    
    @SerializedName("iOS")
    IOS("iOS");

    private String value;

    PlatformEnum(String value) {
      this.value = value;
    }

    /**
     * Returns the same text as the serialized name, so a printed Registration shows Android or iOS
     * rather than the constant name.
     */
    @Override
    public String toString() {
      return String.valueOf(value);
    }
  }

  @SerializedName("APIVersion")
  private String apIVersion = null;

  @SerializedName("PackageId")
  private String packageId = null;

  @SerializedName("ApplicationVersion")
  private String applicationVersion = null;

  @SerializedName("Platform")
  private PlatformEnum platform = null;

  /**
   * Push token of the device
   */
  @SerializedName("Token")
  private String token = null;

  /**
   * Starts as an empty list rather than null, so users can be added without setup; a setter can
   * still replace it with null.
   */
  @SerializedName("RegisteredUsers")
  private List<RegisteredUser> registeredUsers = new ArrayList<RegisteredUser>();

  public Registration apIVersion(String apIVersion) {
    this.apIVersion = apIVersion;
    return this;
  }

   /**
   * Get apIVersion
   * @return apIVersion
  **/
  public String getApIVersion() {
    return apIVersion;
  }

  public void setApIVersion(String apIVersion) {
    this.apIVersion = apIVersion;
  }

  public Registration packageId(String packageId) {
    this.packageId = packageId;
    return this;
  }

   /**
   * Get packageId
   * @return packageId
  **/
  public String getPackageId() {
    return packageId;
  }

  public void setPackageId(String packageId) {
    this.packageId = packageId;
  }

  public Registration applicationVersion(String applicationVersion) {
    this.applicationVersion = applicationVersion;
    return this;
  }

   /**
   * Get applicationVersion
   * @return applicationVersion
  **/
  public String getApplicationVersion() {
    return applicationVersion;
  }

  public void setApplicationVersion(String applicationVersion) {
    this.applicationVersion = applicationVersion;
  }

  public Registration platform(PlatformEnum platform) {
    this.platform = platform;
    return this;
  }

   /**
   * Get platform
   * @return platform
  **/
  public PlatformEnum getPlatform() {
    return platform;
  }

  public void setPlatform(PlatformEnum platform) {
    this.platform = platform;
  }

  public Registration token(String token) {
    this.token = token;
    return this;
  }

   /**
   * Push token of the device
   * @return token
  **/
  public String getToken() {
    return token;
  }

  public void setToken(String token) {
    this.token = token;
  }

  public Registration registeredUsers(List<RegisteredUser> registeredUsers) {
    this.registeredUsers = registeredUsers;
    return this;
  }

  /**
   * Appends to whatever list the field holds at that moment. It throws NullPointerException if the
   * list was set to null, and fails on a list that does not support add.
   */
  public Registration addRegisteredUsersItem(RegisteredUser registeredUsersItem) {
    this.registeredUsers.add(registeredUsersItem);
    return this;
  }

   /**
   * Get registeredUsers
   * @return registeredUsers
  **/
  public List<RegisteredUser> getRegisteredUsers() {
    return registeredUsers;
  }

  public void setRegisteredUsers(List<RegisteredUser> registeredUsers) {
    this.registeredUsers = registeredUsers;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Registration registration = (Registration) o;
    // The user lists match only when they hold equal RegisteredUser entries in the same order.
    return Objects.equals(this.apIVersion, registration.apIVersion) &&
        Objects.equals(this.packageId, registration.packageId) &&
        Objects.equals(this.applicationVersion, registration.applicationVersion) &&
        Objects.equals(this.platform, registration.platform) &&
        Objects.equals(this.token, registration.token) &&
        Objects.equals(this.registeredUsers, registration.registeredUsers);
  }

  @Override
  public int hashCode() {
    return Objects.hash(apIVersion, packageId, applicationVersion, platform, token, registeredUsers);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Registration {\n");
    sb.append("    apIVersion: ").append(toIndentedString(apIVersion)).append("\n");
    sb.append("    packageId: ").append(toIndentedString(packageId)).append("\n");
    sb.append("    applicationVersion: ").append(toIndentedString(applicationVersion)).append("\n");
    sb.append("    platform: ").append(toIndentedString(platform)).append("\n");
    sb.append("    token: ").append(toIndentedString(token)).append("\n");
    // The list prints through its own toString, and its entries' multi-line text is indented under
    // the label.
    sb.append("    registeredUsers: ").append(toIndentedString(registeredUsers)).append("\n");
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
}
