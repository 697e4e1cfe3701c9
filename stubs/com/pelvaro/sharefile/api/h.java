package com.pelvaro.sharefile.api;

/**
 * Stand-in for the ShareFile SDK (not served by any registry): a user name and password for a
 * server.
 */
public class h {
    private final String user;
    private final String password;

    public h(String user, String password) {
        this.user = user;
        this.password = password;
    }

    /** The user name. */
    public String a() {
        return user;
    }

    /** The password. */
    public String b() {
        return password;
    }
}
