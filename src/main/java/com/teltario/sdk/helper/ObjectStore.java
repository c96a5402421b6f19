/*
 * Keeps arbitrary objects in a HashMap under string keys, shared through a lazily created
 * singleton; get returns the stored value cast to an ArrayList.
 */
package com.teltario.sdk.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ObjectStore {

    private final Map<String, Object> store;

    public ObjectStore() {
        store = new HashMap<>();
    }

    public static ObjectStore getInstance() {
        return Holder.INSTANCE;
    }

    public void remove(String key) {
        store.remove(key);
    }

    public void put(String key, Object data) {
        store.put(key, data);
    }

    public <T> ArrayList<T> get(String key) {
        Object data = store.get(key);
        // Both a missing key and a key stored with null give null.
        if (data == null) {
            return null;
        }

        try {
            return (ArrayList<T>) data;
        } catch (ClassCastException e) {
            return null;
        }
    }

    /**
     * The instance is created when Holder first loads, on the first getInstance call.
     */
    private static class Holder {

        private final static ObjectStore INSTANCE = new ObjectStore();
    }
}
