/*
 * Holds one user's sign-in details, server location and profile values as a mutable bean. getCPURL
 * joins the domain and API control plane into a base URI, and getSFOAuthToken packs the token
 * fields with DEFAULT_EXPIRY into a new b. isValid checks that the access token, API control plane
 * and domain are all present, since the URI and the token depend on them. Aliases can arrive as a
 * list and are stored as one comma-joined string. A Parcel constructor rebuilds an instance from
 * strings and int flags read in a fixed order.
 */
package com.bradarex.customworkflow.database.model;

import android.os.Parcel;
import android.text.TextUtils;

import com.pelvaro.sharefile.api.authentication.b;
import com.pelvaro.sharefile.api.models.SFAccount;

import java.net.URI;
import java.util.List;

public class Account {
    /**
     * Starts at -1 and stays so until setId is called, so getIdString then yields "-1".
     */
    private long        id = -1;
    private String      username;
    private String      password;
    private String      domain;
    /**
     * Host suffix placed after the domain in getCPURL, and one of the three values isValid
     * requires.
     */
    private String      apiControlPlane;

    /**
     * Passed to b separately from apiControlPlane in getSFOAuthToken; isValid and getCPURL ignore
     * it.
     */
    private String      appControlPlane;

    private String      accessToken;
    private String      refreshToken;
    private String      tokenType;
    private boolean     signedOff;
    private String      firstname;
    private String      lastname;
    private boolean     isSSOLogin;
    private String      deviceToken;
    private String      sharefileUserId;
    /**
     * Comma-joined alias text. It is null until a setter runs, and it becomes "" after the list
     * setter gets a null or empty list.
     */
    private String      accountAliases;
    private String      sharefileAccountId;
    private boolean     isAccountLocked;
    /**
     * Null unless set; isWorkspaceSSO then returns false.
     */
    private LoginType   loginType;
    private String      storeAddress;

    /**
     * Sent as the last argument of every b built by getSFOAuthToken, because this class stores no
     * expiry value of its own.
     */
    public static final long DEFAULT_EXPIRY = 3600;
    /**
     * Must stay a single character, because setAccountAliases trims only one character after the
     * last alias.
     */
    public static final String SUBDOMAIN_SEPARATOR = ",";

    public long getId() {
        return id;
    }

    /**
     * Use this method if you want to pass the id in string format eg. intent
     */
    public String getIdString() {
        return String.valueOf(getId());
    }
    public String getTokenType() { return tokenType; }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getDomain() {
        return domain;
    }

    public String getApiControlPlane() {
        return apiControlPlane;
    }

    public String getAppControlPlane() {
        return appControlPlane;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public boolean isSignedOff() {
        return signedOff;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setApiControlPlane(String controlPlane) {
        this.apiControlPlane = controlPlane;
    }

    public void setAppControlPlane(String controlPlane) {
        this.appControlPlane = controlPlane;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setTokenType(String tokenType) {

        this.tokenType = tokenType;
    }

    public void setSignedOff(boolean signedOff) {
        this.signedOff = signedOff;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public Account() {

    }

    /**
     * Fills the sixteen core fields. The parameter named controlPlane fills the API control plane,
     * not the app one. id stays -1, and aliases, login type and store address stay null.
     */
    public Account(String username, String password, String domain, String controlPlane, String appControlPlane, String accessToken, String refreshToken, String tokenType, boolean signedOff,
                   String firstname, String lastname, boolean isSSOLogin,String deviceToken, String sharefileUserId, String sharefileAccountId, boolean isAccountLocked) {
        this.username = username;
        this.password = password;
        this.domain = domain;
        this.apiControlPlane = controlPlane;
        this.appControlPlane = appControlPlane;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.tokenType = tokenType;
        this.signedOff = signedOff;
        this.firstname = firstname;
        this.lastname = lastname;
        this.isSSOLogin = isSSOLogin;
        this.deviceToken = deviceToken;
        this.sharefileUserId = sharefileUserId;
        this.sharefileAccountId = sharefileAccountId;
        this.isAccountLocked = isAccountLocked;
    }

    public Account(String username, String password, String domain, String controlPlane, String appControlPlane, String accessToken, String refreshToken, String tokenType, boolean signedOff,
                   String firstname, String lastname, boolean isSSOLogin,String deviceToken, String sharefileUserId, String sharefileAccountId, boolean isAccountLocked,SFAccount sfAccount,
                   LoginType loginType,String storeAddress) {

        this(username,password,domain,controlPlane,appControlPlane,accessToken,refreshToken,tokenType,
            signedOff,firstname,lastname,isSSOLogin,deviceToken,sharefileUserId,sharefileAccountId,isAccountLocked);

        // With no account object, the aliases stay null rather than becoming the "" that the list
        // setter would store.
        if (sfAccount != null){
            this.setAccountAliases(sfAccount.getSubdomains());
        }
        // Login type and store address are set even when null is passed, so a null here leaves
        // isWorkspaceSSO false.
        this.setLoginType(loginType);
        this.setStoreAddress(storeAddress);
    }

    /**
     * Values must be read in the same order they were written to the parcel, or each field gets
     * its neighbour's value. id is not read and keeps -1.
     */
    public Account(Parcel parcelIn) {
        this.username = parcelIn.readString();
        this.password = parcelIn.readString();
        this.domain = parcelIn.readString();
        this.apiControlPlane = parcelIn.readString();
        this.appControlPlane = parcelIn.readString();
        this.accessToken = parcelIn.readString();
        this.tokenType = parcelIn.readString();

        // Flags travel as ints; only 1 means true, so 0 or any other value reads as false.
        this.signedOff = parcelIn.readInt() == 1 ? true : false;
        this.firstname = parcelIn.readString();
        this.lastname = parcelIn.readString();
        this.isSSOLogin = parcelIn.readInt() == 1 ? true : false;
        this.deviceToken = parcelIn.readString();
        this.sharefileUserId = parcelIn.readString();
        this.sharefileAccountId = parcelIn.readString();
    }

    /**
     * getSFOAuthToken - Method To get the OAuth token object from the Account
     * for API calls
     */
    public b getSFOAuthToken() {
        // Builds a new object on each call from the current field values: access token, refresh
        // token, token type, app control plane, API control plane, domain and DEFAULT_EXPIRY.
        // Tokens set later do not reach objects built earlier.
        return new b(getAccessToken(), getRefreshToken(), getTokenType(), getAppControlPlane(), getApiControlPlane(), getDomain(), DEFAULT_EXPIRY);
    }

    /**
     * isValid - Helper Method to check if the current Account has authentication details
     * and if it needs to be used in a Query Call
     * @return boolean - If the Account has Authentication details
     */
    public boolean isValid() {
        // TextUtils.isEmpty treats null and "" alike, so either one fails the check. The refresh
        // token, token type and app control plane are not checked here.
        if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(apiControlPlane)
                && !TextUtils.isEmpty(domain)) {
            return true;
        } else {
            return false;
        }
    }

    public URI getCPURL() {
        URI cpurl = null;
        // Returns null, not a partial URI, when the domain or the API control plane is null or
        // empty.
        if (!TextUtils.isEmpty(apiControlPlane)
                && !TextUtils.isEmpty(domain)) {
            cpurl = URI.create("https://" + getDomain() + "." + getApiControlPlane());
        }
        return cpurl;
    }

    public boolean isSSOLogin() {
        return isSSOLogin;
    }

    public void setSSOLogin(boolean isSSOLogin) {
        this.isSSOLogin = isSSOLogin;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) { this.deviceToken = deviceToken; }

    public String getSharefileUserId() {
        return sharefileUserId;
    }

    public void setSharefileUserId(String sharefileUserId) {
        this.sharefileUserId = sharefileUserId;
    }

    public String getSharefileAccountId() {
        return sharefileAccountId;
    }

    public void setSharefileAccountId(String sharefileAccountId) {
        this.sharefileAccountId = sharefileAccountId;
    }

    public boolean isAccountLocked() {
        return isAccountLocked;
    }

    public void setAccountLocked(boolean accountLocked) {
        isAccountLocked = accountLocked;
    }

    public String getAccountAliases() {
        return accountAliases;
    }

    public void setAccountAliases(List<String> accountAliases) {
        // Reset first, so a null or empty list leaves "" instead of the old value.
        this.accountAliases = "";
        if (accountAliases != null && !accountAliases.isEmpty()) {
            StringBuilder accountAliasesBuilder = new StringBuilder();
            for (String alias : accountAliases) {
                // Each alias is followed by a separator; a null alias is appended as the text
                // null.
                accountAliasesBuilder.append(alias + Account.SUBDOMAIN_SEPARATOR);
            }
            // Drops the trailing separator: the list [a, b] builds a,b, and ends as a,b. The list
            // is known to be non-empty here, so there is always a character to remove.
            accountAliasesBuilder.deleteCharAt(accountAliasesBuilder.length() - 1);
            this.accountAliases = accountAliasesBuilder.toString();
        }
    }

    public void setAccountAliases(String accountAliases) {
        // Stores the text unchanged, with no joining or trimming, unlike the list overload; null
        // stays null.
        this.accountAliases = accountAliases;
    }

    public LoginType getLoginType() {
        return loginType;
    }

    public void setLoginType(LoginType loginMethod) {
        this.loginType = loginMethod;
    }

    public boolean isWorkspaceSSO() {
        // Compares enum identity, so a null login type returns false instead of throwing.
        return loginType == LoginType.WORKSPACE_LOGIN;
    }

    /**
     * Returns whatever setStoreAddress or the long constructor stored, whatever the login type.
     */
    public String getWorkspaceStoreAddress() {
        return storeAddress;
    }

    public void setStoreAddress(String address) {
        this.storeAddress = address;
    }

    /**
     * Each constant carries an explicit int, so reordering the constants does not change getValue
     * or getLoginTypeString; WORKSPACE_LOGIN gives 2 and "2".
     */
    public enum LoginType {
        WEB_LOGIN(0),
        SAML_LOGIN(1),
        WORKSPACE_LOGIN(2);

        private final int value;

        private LoginType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public String getLoginTypeString() {
            return String.valueOf(value);
        }
    }
}
