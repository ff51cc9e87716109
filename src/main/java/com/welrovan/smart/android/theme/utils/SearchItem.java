package com.welrovan.smart.android.theme.utils;

/**
 * Item of a search filter
 */
@SuppressWarnings("ALL")
public class SearchItem {

        /**
         * Filtered Item Title
         */
        public final String name;
        /**
         * This is the normalized form of name, computed once when the item is built so it is not
         * recomputed for each query.
         */
        public final StringNormalizer.Result queryNormalized;
        public final boolean isTag;
        /**
         * This field is mutable and starts at 0, so callers can set a score after the item is
         * built.
         */
        public int relevance = 0;

        /**
         * Creates a search item that is not a tag
         * @param name Filtered Result
         */
        public SearchItem(final String name) {
            this.name = name;
            this.isTag = false;
            this.queryNormalized = StringNormalizer.normalizeWithResult(name, false);
        }

        /**
         * This constructor does the same as the one-argument form but lets the caller mark the
         * item as a tag.
         */
        public SearchItem(final String name, final boolean isTag) {
            this.name = name;
            this.isTag = isTag;
            this.queryNormalized = StringNormalizer.normalizeWithResult(name, false);
        }

        @Override
        public String toString() {
            return name;
        }

}
