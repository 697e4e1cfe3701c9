package com.pelvaro.mdx.sdk;

/**
 * The MDX account's type and authentication type, as the agent reports them.
 */
public class AccountInfo {
    /**
     * Plain holder: both values are null until set and are not checked against any list of types.
     */
    private String accountType;
    private String authType;

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getAuthType() {
        return authType;
    }

    public void setAuthType(String authType) {
        this.authType = authType;
    }
}
