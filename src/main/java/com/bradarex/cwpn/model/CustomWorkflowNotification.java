/*
 * Gson-mapped base of the push notifications sent to a user, holding the NotificationType
 * discriminator plus the target user and account ids. Subclasses set the discriminator in their
 * constructors and add their own fields. Each field has a chaining builder, a getter and a setter.
 * Equality, hashing and printing cover all three fields, and the subclasses build on them through
 * super calls.
 */
package com.bradarex.cwpn.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * A push notification for a user; the subclass is named in "NotificationType".
 */
public class CustomWorkflowNotification {
  /**
   * Simple class name of the notification
   */
  @SerializedName("NotificationType")
  private String notificationType = null;

  @SerializedName("UserId")
  private String userId = null;

  @SerializedName("AccountId")
  private String accountId = null;

  /**
   * Returns this for chaining, but typed as the base class, so in a chain on a subclass the
   * subclass's own builders must come before these.
   */
  public CustomWorkflowNotification notificationType(String notificationType) {
    this.notificationType = notificationType;
    return this;
  }

   /**
   * Simple class name of the notification
   * @return notificationType
  **/
  public String getNotificationType() {
    return notificationType;
  }

  public void setNotificationType(String notificationType) {
    this.notificationType = notificationType;
  }

  public CustomWorkflowNotification userId(String userId) {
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

  public CustomWorkflowNotification accountId(String accountId) {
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
    // Comparing exact classes rather than using instanceof keeps equality symmetric between base
    // and subclass objects, since each subclass's equals also calls this method.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    CustomWorkflowNotification customWorkflowNotification = (CustomWorkflowNotification) o;
    return Objects.equals(this.notificationType, customWorkflowNotification.notificationType) &&
        Objects.equals(this.userId, customWorkflowNotification.userId) &&
        Objects.equals(this.accountId, customWorkflowNotification.accountId);
  }

  @Override
  public int hashCode() {
    // Hashes the same three fields that equals compares, so equal objects hash alike.
    return Objects.hash(notificationType, userId, accountId);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class CustomWorkflowNotification {\n");
    sb.append("    notificationType: ").append(toIndentedString(notificationType)).append("\n");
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
    // A multi-line value, such as a nested printout, gets each later line indented four spaces.
    return o.toString().replace("\n", "\n    ");
  }
}
