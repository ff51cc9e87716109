/*
 * Suggests search items in a dropdown, ranked by fuzzy match against the typed text, with matched
 * characters shown in bold. The Filter copies the full item list, normalizes the query, scores
 * each item's normalized name, keeps positive scores sorted from highest to lowest and swaps them
 * into the adapter. As a side effect it stores a FuzzyScore in a shared field that getView then
 * uses to highlight, with null meaning plain text. performFiltering runs on the Filter's worker
 * thread while getView runs on the UI thread, so both touch that field.
 */
package com.welrovan.smart.android.theme.adapter;

import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.welrovan.smart.android.theme.R;
import com.welrovan.smart.android.theme.SearchThemeActivity;
import com.welrovan.smart.android.theme.utils.FuzzyScore;
import com.welrovan.smart.android.theme.utils.SearchItem;
import com.welrovan.smart.android.theme.utils.StringNormalizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SearchListAdapter extends ArrayAdapter<SearchItem> {

    private Filter filter = null;

    /**
     * Written by the filter on each query; null after an empty query, which turns highlighting off
     * in getView.
     */
    private FuzzyScore fuzzyScore;

    /**
     * A full copy of the starting items, needed because publishResults clears and refills the
     * adapter itself; each query filters from this list, not from the previous results.
     */
    private final List<SearchItem> mOriginalValues;

    public SearchListAdapter(SearchThemeActivity activity, List<SearchItem> items) {
        super(activity, android.R.layout.simple_dropdown_item_1line, items);
        mOriginalValues = new ArrayList<>(items);
    }


    protected boolean displayHighlighted(StringNormalizer.Result query, String string, TextView view) {
        // Read once into a local because the filter thread may replace or clear the field while
        // this method runs.
        FuzzyScore fuzzyScore = this.fuzzyScore;
        if(fuzzyScore==null) {
            view.setText(string);
            return false;
        }
        FuzzyScore.MatchInfo info = fuzzyScore.match(query.codePoints);
        if (!info.match) {
            view.setText(string);
            return false;
        }

        SpannableString spannableString = new SpannableString(string);

        // Matched runs are in normalized code-point positions, and mapPosition turns them back
        // into positions in the displayed string before bolding.
        for (Pair<Integer, Integer> match : info.getMatchedSequences()) {
            spannableString.setSpan(
                    new StyleSpan(Typeface.BOLD),
                    query.mapPosition(match.first),
                    query.mapPosition(match.second),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
            );
        }
        view.setText(spannableString);
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        if(view instanceof TextView){
            SearchItem item = getItem(position);
            TextView textView = (TextView) view;
            // The item's own normalized name is passed as the query argument, since
            // displayHighlighted matches it against the stored FuzzyScore built from the typed
            // text.
            displayHighlighted(item.queryNormalized, item.name, textView);
            // The icon goes in the right-hand drawable slot: a tag icon for tag items, otherwise a
            // launch icon.
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, item.isTag ? R.drawable.ic_tag : R.drawable.ic_launch, 0);
        }

        return view;
    }

    @NonNull
    @Override
    public Filter getFilter() {
        if (filter == null)
            filter = new ArrayFilter();

        return filter;
    }

    private List<SearchItem> search(String query, List<SearchItem> objects) {
        final List<SearchItem> list = new ArrayList<>();
        StringNormalizer.Result filter = StringNormalizer.normalizeWithResult(query, false);

        // If normalization leaves no code points, no item can match, so an empty list is returned
        // without scoring.
        if (filter.codePoints.length == 0) {
            return list;
        }

        final FuzzyScore fuzzyScore = new FuzzyScore(filter.codePoints);

        for (SearchItem original : objects) {
            FuzzyScore.MatchInfo matchInfo = fuzzyScore.match(original.queryNormalized.codePoints);
            // The score is written onto the shared SearchItem objects themselves and is then read
            // by the sorts below.
            if (matchInfo.match && matchInfo.score > 0) {
                original.relevance = matchInfo.score;
                list.add(original);
            }
        }

        // List.sort is only used on API levels above M; negating relevance orders it from highest
        // to lowest.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            try {
                list.sort(Comparator.comparingInt(o -> -o.relevance));
                return list;
            } catch(Exception e) {
                // falls through to the sort below
            }
        }
        // This fallback also orders by relevance in descending order, as the branch above.
        // Ties are broken by comparing hash codes.
        Collections.sort(list, (a, b) -> {
            int result = 0;
            // Integer.compare is only used from KITKAT on; the manual branch below gives the same
            // descending order.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                result = Integer.compare(b.relevance, a.relevance);
            }
            else {
                if (a.relevance < b.relevance) {
                    result = 1;
                } else if (a.relevance > b.relevance) {
                    result = -1;
                }
            }
            return result != 0
                    ? result
                    : Integer.compare(a.hashCode(), b.hashCode());
        });
        return list;
    }

    private class ArrayFilter extends Filter {

        private final Object mLock = new Object();

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {

            FilterResults results = new FilterResults();

            // An empty or null query clears highlighting and publishes an empty list, so the
            // dropdown shows no suggestions.
            if (prefix == null || prefix.length() == 0) {
                fuzzyScore = null;
                synchronized (mLock) {
                    results.values = new ArrayList<>();
                    results.count = 0;
                }
            } else {
                String prefixString = prefix.toString();

                final List<SearchItem> values;
                synchronized (mLock) {
                    // Filtering works on a snapshot so that changes to the adapter during
                    // publishResults never reach the list being scored.
                    values = new ArrayList<>(mOriginalValues);
                }

                final List<SearchItem> newValues;
                synchronized (mLock) {
                    newValues = search(prefixString, values);
                }

                results.values = newValues;
                results.count = newValues.size();

                StringNormalizer.Result filter = StringNormalizer.normalizeWithResult(prefixString, false);

                if (filter.codePoints.length > 0) {
                    // A separate FuzzyScore, built with the extra true flag, is kept for getView
                    // rather than reusing the one from search.
                    fuzzyScore = new FuzzyScore(filter.codePoints, true);
                } else {
                    fuzzyScore = null;
                }
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (results != null && results.values != null) {
                List<SearchItem> newItems = (List<SearchItem>) results.values;

                // Notifications are paused so that clear and addAll cause one update instead of
                // two; no results invalidates the data set, and auto-notify is then restored.
                SearchListAdapter.this.setNotifyOnChange(false);
                SearchListAdapter.this.clear();
                SearchListAdapter.this.addAll(newItems);
                if (results.count > 0) {
                    SearchListAdapter.this.notifyDataSetChanged();
                } else {
                    SearchListAdapter.this.notifyDataSetInvalidated();
                }
                SearchListAdapter.this.setNotifyOnChange(true);
            }
        }
    }
}
