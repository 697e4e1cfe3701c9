package com.bradarex.customworkflow.dictionary;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide in-memory cache of decrypted values (the plain form descriptions), keyed by the
 * form id string, so lists need not decrypt a description again for every row.
 */
public final class DictionaryStore {
    private static final DictionaryStore instance = new DictionaryStore();

    /**
     * Only the synchronized get and put touch this map, so one instance can be shared across
     * threads.
     */
    private final Map<String, String> values = new HashMap<>();

    private DictionaryStore() {
    }

    public static DictionaryStore getInstance() {
        return instance;
    }

    /**
     * Null when the key has not been stored yet.
     */
    public synchronized String get(String key) {
        return values.get(key);
    }

    public synchronized void put(String key, String value) {
        values.put(key, value);
    }
}
