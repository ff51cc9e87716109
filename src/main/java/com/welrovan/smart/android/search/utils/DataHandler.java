package com.welrovan.smart.android.search.utils;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

/**
 * Holds the search's data sources; one per process until disconnected.
 */
public class DataHandler {
    /** Search result providers, in the order of R.array.search_providers. */
    public static final List<String> PROVIDER_NAMES = Arrays.asList("app", "contacts", "shortcuts", "calculator", "settings");

    private static DataHandler instance;

    private DataHandler() {
    }

    /**
     * Synchronized on the class, which is the same lock disconnectAll takes, so a disconnect never
     * races the first creation. The context is not used.
     */
    public static synchronized DataHandler get(Context context) {
        if (instance == null) {
            instance = new DataHandler();
        }
        return instance;
    }

    /** Drops the connections; the next get() starts afresh. */
    public void disconnectAll() {
        synchronized (DataHandler.class) {
            // Only the current instance clears the slot, so a stale handle that disconnects again
            // leaves a newer instance in place.
            if (instance == this) {
                instance = null;
            }
        }
    }
}
