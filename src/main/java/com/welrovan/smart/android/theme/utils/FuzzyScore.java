package com.welrovan.smart.android.theme.utils;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Case-insensitive fuzzy match of a pattern against a text: every pattern code point must appear
 * in the text in order. Each matched code point scores 1, plus 2 when it follows the previous
 * match directly and 3 when it starts a word, so whole-word prefixes rank first.
 */
public class FuzzyScore {
    private final int[] pattern;
    private final boolean recordSequences;

    public FuzzyScore(int[] pattern) {
        this(pattern, false);
    }

    /**
     * @param recordSequences keep the matched runs of the text for highlighting
     */
    public FuzzyScore(int[] pattern, boolean recordSequences) {
        // The pattern is lower-cased once here, so match only has to lower-case the text.
        this.pattern = new int[pattern.length];
        for (int i = 0; i < pattern.length; i++) {
            this.pattern[i] = Character.toLowerCase(pattern[i]);
        }
        this.recordSequences = recordSequences;
    }

    public MatchInfo match(int[] text) {
        MatchInfo info = new MatchInfo();
        int p = 0;
        int runStart = -1;
        // Greedy, left to right: each pattern code point takes the first equal text code point
        // after the previous match. The loop stops once the pattern is used up.
        for (int t = 0; t < text.length && p < pattern.length; t++) {
            if (Character.toLowerCase(text[t]) != pattern[p]) {
                continue;
            }
            // Example: pattern "ab" in text "ab" scores (1 + 3) + 3 = 7. "a" starts the text; "b"
            // follows it directly.
            boolean follows = t > 0 && info.lastIndex == t - 1;
            info.score += follows ? 3 : 1;
            if (t == 0 || !Character.isLetterOrDigit(text[t - 1])) {
                info.score += 3;
            }
            // A gap closes the previous run, which ends just after its last match.
            if (!follows) {
                if (recordSequences && runStart >= 0) {
                    info.sequences.add(new Pair<>(runStart, info.lastIndex + 1));
                }
                runStart = t;
            }
            info.lastIndex = t;
            p++;
        }
        // An empty pattern always matches, with score 0.
        info.match = p == pattern.length;
        if (!info.match) {
            // A partial match scores 0, so it never outranks a full one.
            info.score = 0;
        } else if (recordSequences && runStart >= 0) {
            info.sequences.add(new Pair<>(runStart, info.lastIndex + 1));
        }
        return info;
    }

    public static class MatchInfo {
        public boolean match;
        public int score;
        private int lastIndex = -1;
        private final List<Pair<Integer, Integer>> sequences = new ArrayList<>();

        /**
         * Runs of matched text code points as (start, end exclusive); empty unless recorded.
         */
        public Iterable<Pair<Integer, Integer>> getMatchedSequences() {
            return sequences;
        }
    }
}
