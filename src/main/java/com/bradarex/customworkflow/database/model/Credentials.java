package com.bradarex.customworkflow.database.model;

import android.text.TextUtils;

/**
 * User name and password saved for a server other than the ShareFile API host, keyed by host,
 * port and scheme (Credentials table).
 */
public class Credentials {
    private long id;
    private String userName;
    private String password;
    private String domain;
    private String host;
    /**
     * The port is text, not a number, like the other parts of the host, port and scheme key.
     */
    private String port;
    private String scheme;
    /**
     * Set once the cached credentials have been handed out; not stored.
     */
    private boolean tried;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getIdString() {
        return String.valueOf(id);
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    /**
     * Starts false on every new instance, since the flag is kept in memory only.
     */
    public boolean isTried() {
        return tried;
    }

    public void setTried(boolean tried) {
        this.tried = tried;
    }

    /**
     * "domain\\user" when a domain is set, else the user name alone.
     */
    public String getUsernameWithDomain() {
        return TextUtils.isEmpty(domain) ? userName : domain + "\\" + userName;
    }
}
