package com.pelvaro.sharefile.api.models;

import java.util.List;

/**
 * Stand-in for the ShareFile SDK (not served by any registry):  the account a user belongs to.
 */
public class SFAccount extends SFODataObject {
    private List<String> subdomains;

    public List<String> getSubdomains() {
        return subdomains;
    }

    public void setSubdomains(List<String> subdomains) {
        this.subdomains = subdomains;
    }
}
