package com.pelvaro.sharefile.api.models;

import java.util.ArrayList;

/**
 * Stand-in for the ShareFile SDK (not served by any registry):  a list of results.
 */
public class SFODataFeed<T> extends SFODataObject {
    private ArrayList<T> feed = new ArrayList<>();

    public ArrayList<T> getFeed() {
        return feed;
    }

    public void setFeed(ArrayList<T> feed) {
        this.feed = feed;
    }
}
