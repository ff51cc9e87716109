package com.welrovan.smart.android.search.provider;

import java.util.Arrays;
import java.util.Collection;

/**
 * Web search engines offered by the search; the names are those of SearchFragment.searchEngines.
 */
public class SearchProvider {
    /** Engines enabled while the user has not chosen. */
    public static final Collection<String> _defaultsEnabled = Arrays.asList("CMM Search", "Google", "PlayStore");
}
