package com.welrovan.smart.android.theme.utils;

import java.text.Normalizer;

/**
 * Reduces a string to code points for fuzzy search: accents are dropped (NFD, combining marks
 * removed) and, if asked, letters are lower-cased. The result keeps where each code point came
 * from in the original string, so matches can be highlighted there.
 */
public class StringNormalizer {

    public static Result normalizeWithResult(String string, boolean lowerCase) {
        IntSequenceBuilder codePoints = new IntSequenceBuilder(string.length());
        IntSequenceBuilder positions = new IntSequenceBuilder(string.length());
        for (int i = 0; i < string.length(); ) {
            int codePoint = string.codePointAt(i);
            // Each code point is decomposed on its own, so an accent splits from its letter. For
            // example, "é" becomes "e" plus a combining acute.
            String decomposed = Normalizer.normalize(new String(Character.toChars(codePoint)), Normalizer.Form.NFD);
            for (int j = 0; j < decomposed.length(); ) {
                int c = decomposed.codePointAt(j);
                j += Character.charCount(c);
                // Skipping non-spacing marks drops the accents. A decomposition can still keep
                // several code points, and all of them map to the same source index.
                if (Character.getType(c) == Character.NON_SPACING_MARK) {
                    continue;
                }
                codePoints.add(lowerCase ? Character.toLowerCase(c) : c);
                // i is the char index where the code point starts, so a surrogate pair maps to its
                // first char.
                positions.add(i);
            }
            i += Character.charCount(codePoint);
        }
        return new Result(codePoints.toArray(), positions.toArray(), string.length());
    }

    public static class Result {
        public final int[] codePoints;
        private final int[] positions;
        private final int length;

        Result(int[] codePoints, int[] positions, int length) {
            this.codePoints = codePoints;
            this.positions = positions;
            this.length = length;
        }

        /**
         * Index in the original string of the code point at normalizedIndex; the end
         * (codePoints.length) maps to the string's length.
         */
        public int mapPosition(int normalizedIndex) {
            // Indices past the last code point map to the string's length, so an exclusive run end
            // maps too.
            return normalizedIndex < positions.length ? positions[normalizedIndex] : length;
        }
    }
}
