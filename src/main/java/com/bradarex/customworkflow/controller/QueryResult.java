/*
 * Holds one query's string metadata and its list of sync items; both fields are null until set.
 */
package com.bradarex.customworkflow.controller;

import java.util.List;
import java.util.Map;

public class QueryResult {
    private Map<String, String> metadata;
    private List<SyncItem> items;

    public Map<String, String> getMetadata() {
        return metadata;
    }

    public void setMetadata(Map<String, String> metadata) {
        this.metadata = metadata;
    }

    public List<SyncItem> getItems() {
        return items;
    }

    public void setItems(List<SyncItem> items) {
        this.items = items;
    }
}
