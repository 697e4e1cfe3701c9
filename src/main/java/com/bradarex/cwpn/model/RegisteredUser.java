/*
 * Gson-mapped pair of user id and account id naming one user served by a device token. It is the
 * element type of a registration's user list and the body of a registration delete. Equality and
 * hashing use both ids, so any lookup or removal that relies on equals matches a user only when
 * both ids agree. Either id may be null, and two nulls compare equal.
 */
package com.bradarex.cwpn.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * A ShareFile user (and account) for whom a device token receives notifications.
 */
public class RegisteredUser {
  @SerializedName("UserId")
  private String userId = null;

  @SerializedName("AccountId")
  private String accountId = null;

  /**
   * Returns this so both ids can be set in a chain, as in new
   * RegisteredUser().userId(u).accountId(a).
   */
  public RegisteredUser userId(String userId) {
    this.userId = userId;
    return this;
  }

   /**
   * Get userId
   * @return userId
  **/
  public String getUserId() {
    return userId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public RegisteredUser accountId(String accountId) {
    this.accountId = accountId;
    return this;
  }

   /**
   * Get accountId
   * @return accountId
  **/
  public String getAccountId() {
    return accountId;
  }

  public void setAccountId(String accountId) {
    this.accountId = accountId;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    RegisteredUser registeredUser = (RegisteredUser) o;
    return Objects.equals(this.userId, registeredUser.userId) &&
        Objects.equals(this.accountId, registeredUser.accountId);
  }

  @Override
  public int hashCode() {
    // Consistent with equals: two users with the same two ids get the same hash.
    return Objects.hash(userId, accountId);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class RegisteredUser {\n");
    sb.append("    userId: ").append(toIndentedString(userId)).append("\n");
    sb.append("    accountId: ").append(toIndentedString(accountId)).append("\n");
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
