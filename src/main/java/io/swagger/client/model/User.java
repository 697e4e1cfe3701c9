/*
 * Describes a user by five strings mapped to the JSON keys "Id", "FirstName", "LastName",
 * "ShortName" and "EmailAddress", on top of the Principal parent. Each string has a fluent method
 * that returns this for chaining, plus a getter and a setter, and all start as null. equals,
 * hashCode and toString cover the five strings and then defer to Principal. An instance
 * initializer names the type "User" when the object is an ODataType.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * A ShareFile user picked in a contact field.
 */
public class User extends Principal {
  @SerializedName("Id")
  private String id = null;

  @SerializedName("FirstName")
  private String firstName = null;

  @SerializedName("LastName")
  private String lastName = null;

  @SerializedName("ShortName")
  private String shortName = null;

  @SerializedName("EmailAddress")
  private String emailAddress = null;

  /**
   * Returns this so calls chain, for example new User().id(a).firstName(b); there is no check on
   * the value, so null is accepted and simply clears the field.
   */
  public User id(String id) {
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

  public User firstName(String firstName) {
    this.firstName = firstName;
    return this;
  }

   /**
   * Get firstName
   * @return firstName
  **/
  public String getFirstName() {
    return firstName;
  }

  public void setFirstName(String firstName) {
    this.firstName = firstName;
  }

  public User lastName(String lastName) {
    this.lastName = lastName;
    return this;
  }

   /**
   * Get lastName
   * @return lastName
  **/
  public String getLastName() {
    return lastName;
  }

  public void setLastName(String lastName) {
    this.lastName = lastName;
  }

  public User shortName(String shortName) {
    this.shortName = shortName;
    return this;
  }

   /**
   * Get shortName
   * @return shortName
  **/
  public String getShortName() {
    return shortName;
  }

  public void setShortName(String shortName) {
    this.shortName = shortName;
  }

  public User emailAddress(String emailAddress) {
    this.emailAddress = emailAddress;
    return this;
  }

   /**
   * Get emailAddress
   * @return emailAddress
  **/
  public String getEmailAddress() {
    return emailAddress;
  }

  public void setEmailAddress(String emailAddress) {
    this.emailAddress = emailAddress;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    User user = (User) o;
    // All five strings must match, compared case-sensitively by String.equals, so two Users with
    // the same id but different email addresses are unequal.
    return Objects.equals(this.id, user.id) &&
        Objects.equals(this.firstName, user.firstName) &&
        Objects.equals(this.lastName, user.lastName) &&
        Objects.equals(this.shortName, user.shortName) &&
        Objects.equals(this.emailAddress, user.emailAddress) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    // Hashes the same fields that equals compares, with the parent's hash as the last element, so
    // equal Users give equal hashes.
    return Objects.hash(id, firstName, lastName, shortName, emailAddress, super.hashCode());
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class User {\n");
    // The parent's rendering comes first, with each of its later lines indented four spaces to sit
    // inside this class's braces.
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    firstName: ").append(toIndentedString(firstName)).append("\n");
    sb.append("    lastName: ").append(toIndentedString(lastName)).append("\n");
    sb.append("    shortName: ").append(toIndentedString(shortName)).append("\n");
    sb.append("    emailAddress: ").append(toIndentedString(emailAddress)).append("\n");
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
        // Runs after Principal's constructor, so the name is set whenever Principal is an
        // ODataType.
        if (this instanceof ODataType) {
            ((ODataType)this).setOdataType("User");
        }
    }
}
