package com.pelvaro.sharefile.api.models;

import java.net.URI;

/**
 * Stand-in for the ShareFile SDK (not served by any registry):  base of the OData model objects.
 */
public class SFODataObject {
    private String id;
    private URI url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public URI geturl() {
        return url;
    }

    public void seturl(URI url) {
        this.url = url;
    }
}
