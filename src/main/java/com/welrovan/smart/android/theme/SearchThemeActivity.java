/*
 * Provides a theme search screen with an autocomplete search box over tags and theme names, a
 * panel of tag chips and color swatches, and a two-column grid of results. onCreate builds the
 * views and the grid, then asks RequestServiceImpl.loadTags for tags and theme names. That
 * callback fills the chips, swatches and suggestions and installs the input listeners. Picking a
 * tag goes through updateTag and picking a theme name through updateTagApp; both load
 * asynchronously and refill the one shared grid adapter. Opening a theme always passes through
 * openThemeDetail, which puts pro themes behind a dialog whose reward hooks are empty in this
 * class.
 */
package com.welrovan.smart.android.theme;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.akexorcist.localizationactivity.ui.LocalizationFragmentActivity;
import com.welrovan.smart.android.theme.adapter.BaseThemeAdapter;
import com.welrovan.smart.android.theme.adapter.SearchListAdapter;
import com.welrovan.smart.android.theme.adapter.ThemesAdapter;
import com.welrovan.smart.android.theme.api.RequestServiceImpl;
import com.welrovan.smart.android.theme.api.db.ThemeEntity;
import com.welrovan.smart.android.theme.utils.SearchItem;
import com.welrovan.smart.android.theme.widget.FlowLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class SearchThemeActivity extends LocalizationFragmentActivity {

    protected RecyclerView mRecyclerView;
    private View emptyState;
    private BaseThemeAdapter recyclerAdapter;
    /**
     * colorLayout receives one round swatch for each known color name found among the tags;
     * mFlowLayout receives one text chip per tag.
     */
    private FlowLayout mFlowLayout, colorLayout;
    AutoCompleteTextView etTheme;
    ImageButton clear;
    /**
     * True once the label over the search box has been hidden and its text moved into the hint.
     * onCreate sets it from the launch intent, and the first non-empty text flips it to true.
     */
    boolean hidePlaceholder = true;
    /**
     * Current tag. It is null when the screen was opened without a TAG extra, and each updateTag
     * call sets it again.
     */
    private String tag;

    /**
     * When the network is up, pro themes go through a confirm dialog; all others open the detail
     * screen directly. Both paths send the theme, serialized with toJSonString, under THEME with
     * request code 36, which onActivityResult here does not handle.
     */
    public void openThemeDetail(final ThemeEntity theme) {
        if (shouldShowWatchButton(theme)) {
            final Dialog dialog = new Dialog(this);
            if (dialog.getWindow() != null) {
                // A transparent window background lets the inflated layout's own rounded
                // background show.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            }
            View layout = getLayoutInflater().inflate(R.layout.dialog_pro_theme, null);
            if (ThemesCollectionActivity.isDark) {
                layout.findViewById(R.id.root).setBackgroundResource(R.drawable.round_dialog_bg_dark);
            }
            dialog.setContentView(layout);
            final View progress = layout.findViewById(R.id.dialog_progress);
            layout.findViewById(R.id.dialog_negative).setOnClickListener(v -> {
                cancelRewardCallback();
                dialog.dismiss();
            });
            // The button stays disabled and the progress shown until startWatch calls back, so a
            // second tap cannot start a second watch.
            layout.findViewById(R.id.dialog_positive).setOnClickListener(v -> {
                progress.setVisibility(View.VISIBLE);
                final View button = v;
                button.setEnabled(false);
                startWatch(result -> {
                    try {
                        progress.setVisibility(View.INVISIBLE);
                        button.setEnabled(true);
                        dialog.dismiss();
                        if (result) {
                            // Stamped before serializing, so the detail screen receives the new
                            // open time.
                            theme.setLastOpenTime(System.currentTimeMillis());
                            Intent intent = BaseThemeDetailActivity.getLaunchIntent(SearchThemeActivity.this)
                                    .putExtra("THEME", theme.toJSonString());
                            startActivityForResult(intent, 36);
                        }
                    } catch (Exception ignored) {
                    }
                });
            });
            dialog.show();
        } else {
            Intent intent = BaseThemeDetailActivity.getLaunchIntent(this)
                    .putExtra("THEME", theme.toJSonString());
            startActivityForResult(intent, 36);
        }
    }

    /**
     * True only when a network is available and the theme is pro; offline, pro themes open
     * directly.
     */
    public final boolean shouldShowWatchButton(ThemeEntity themeEntity) {
        return RequestServiceImpl.isNetworkAvailable(getApplicationContext()) && themeEntity.isPro();
    }

    /**
     * Empty in this class. The dialog relies on startWatch invoking its callback to hide the
     * progress, re-enable the button and open the theme.
     */
    protected void cancelRewardCallback() {
    }

    protected void startWatch(ThemesCollectionActivity.RewardAdCallback callback) {
    }

    @Override
    public void onBackPressed() {
        // hideKeyboard uses the focused view's window token, so it must run before clearFocus
        // moves focus away.
        hideKeyboard();
        etTheme.clearFocus();
        super.onBackPressed();
    }

    /**
     * Takes a View parameter, as a layout onClick handler does. The filter panel is hidden only
     * while the results grid is visible.
     */
    public void hideFilter(View view) {
        if (mRecyclerView.getVisibility() == View.VISIBLE) {
            toggleFilter(false);
        }
    }

    private void startVoiceSearch() {
        // Request code 1 matches the voice branch in onActivityResult.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        try {
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            Toast.makeText(SearchThemeActivity.this, "Oops! Your device doesn't support Speech to Text", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only voice results are handled; request code 36 from the detail screen goes to super
        // alone.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null && data.hasExtra(RecognizerIntent.EXTRA_RESULTS)) {
            try {
                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // The first entry is taken as the best match. An empty or null list throws here
                // and is ignored, which leaves the text unchanged.
                String searchWrd = result.get(0);
                // This setText filters, unlike the tag choices, and the text watcher switches the
                // clear button to the close icon.
                etTheme.setText(searchWrd);
                etTheme.setSelection(searchWrd.length());
            } catch (Exception ignored) {}
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The theme is applied before setContentView so that the inflated views use it.
        setTheme(ThemesCollectionActivity.isDark ? R.style.ThemeListThemeFixedLightStatus : R.style.ThemeListThemeFixedLightStatus_Light);
        setContentView(R.layout.activity_search_theme);
        mRecyclerView = findViewById(R.id.recyclerView);
        emptyState = findViewById(R.id.empty_state);
        mFlowLayout = findViewById(R.id.flow_tag_layout);
        colorLayout = findViewById(R.id.colorLayout);
        clear = findViewById(R.id.ib_clear);
        emptyState.setVisibility(View.GONE);
        // Both the filter panel and the results stay hidden until loadTags or a search shows them.
        mRecyclerView.setVisibility(View.GONE);
        etTheme = findViewById(R.id.et_search_theme);
        findViewById(R.id.ib_back).setOnClickListener(v -> onBackPressed());
        // The grid adapter must exist before any loadTags callback calls updateTag.
        setupRecyclerView();
        // With a TAG extra the screen opens straight onto that tag. The label is hidden and its
        // text becomes the hint, so hidePlaceholder starts true.
        if (getIntent().hasExtra("TAG")) {
            tag = getIntent().getStringExtra("TAG");
            hideKeyboard();
            etTheme.clearFocus();
            findViewById(R.id.tv_search_theme).setVisibility(View.INVISIBLE);
            etTheme.setHint(getString(R.string.setting_title_search) + " " + getString(R.string.setting_title_theme));
            hidePlaceholder = true;
        } else {
            ((TextView) findViewById(R.id.tv_search_theme)).setText(getString(R.string.setting_title_search) + " " + getString(R.string.setting_title_theme));
            // setTransitionName exists from API 21; these calls name the views for a
            // shared-element transition.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                findViewById(R.id.search_bar).setTransitionName("search_bar");
                findViewById(R.id.im_search).setTransitionName("search_icon");
                findViewById(R.id.tv_search_theme).setTransitionName("text");
            }
            tag = null;
            hidePlaceholder = false;
        }
        clear.setVisibility(View.VISIBLE);
        // All listeners that depend on the tag list are installed here. Until loadTags calls
        // back, the clear button, the editor action and suggestions do nothing.
        RequestServiceImpl.get().loadTags(this, (tags, themes) -> {
            // Sorted in place, so the suggestions and the editor check see the sorted list. Only
            // the chips use a shuffled copy.
            Collections.sort(tags);
            if (tags.size() > 0) {
                addColors(tags);
            }
            // Without a tag the user starts typing. The filter panel is shown when there are tags,
            // the keyboard is forced up, and the clear button becomes a mic until text is typed.
            if (tag == null) {
                if (tags.size() > 0) {
                    toggleFilter(true);
                }
                etTheme.setFocusableInTouchMode(true);
                etTheme.requestFocus();
                showKeyboard();
                etTheme.performClick();
                clear.setImageResource(R.drawable.ic_mic_search);
            } else {
                // The false flag keeps the autocomplete from filtering and dropping down its list
                // for this programmatic text.
                etTheme.setText(tag, false);
                updateTag(tag);
                toggleFilter(false);
                clear.setImageResource(R.drawable.ic_close_dialog);
                clear.setVisibility(View.VISIBLE);
            }

            // Tags come first in sorted order and are marked as tags. Theme names follow,
            // deduplicated through the HashSet, in no fixed order. A name equal to a tag appears
            // twice, once as each kind.
            List<SearchItem> searchItems = new ArrayList<>();
            for (String t : tags) {
                searchItems.add(new SearchItem(t, true));
            }
            HashSet<String> hashSet = new HashSet<>(themes);
            for (String s : hashSet) {
                searchItems.add(new SearchItem(s));
            }

            final SearchListAdapter adapter = new SearchListAdapter(this, searchItems);
            etTheme.setAdapter(adapter);
            // Selection and click both route by item kind: tags load the tag's themes, and other
            // names search by theme name.
            etTheme.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    SearchItem item = adapter.getItem(position);
                    if (item.isTag) updateTag(item.name);
                    else updateTagApp(item.name);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            etTheme.setOnItemClickListener((parent, view, position, id) -> {
                SearchItem item = adapter.getItem(position);
                if (item.isTag) updateTag(item.name);
                else updateTagApp(item.name);
            });
            clear.setOnClickListener(v -> {
                // Trimmed, so text made only of spaces counts as empty here and starts voice
                // search rather than being cleared.
                String query = etTheme.getText().toString().trim();
                if (query.isEmpty()) {
                    startVoiceSearch();
                } else {
                    etTheme.setText("");
                }
            });

            etTheme.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable editable) {
                }

                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                // Runs on every change. The first non-empty text hides the label once; after that
                // the icon follows the length, so "" gives the mic and "re" gives the close icon.
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    final int length = charSequence.length();
                    if (!SearchThemeActivity.this.hidePlaceholder && length > 0) {
                        SearchThemeActivity.this.hidePlaceholder = true;
                        findViewById(R.id.tv_search_theme).setVisibility(View.INVISIBLE);
                        etTheme.setHint(getString(R.string.setting_title_search) + " " + getString(R.string.setting_title_theme));
                    }
                    clear.setImageResource(length > 0 ? R.drawable.ic_close_dialog : R.drawable.ic_mic_search);
                }
            });

            // Toggles by the panel's current visibility: a visible panel is hidden, and any other
            // state shows it.
            findViewById(R.id.ib_filter).setOnClickListener(v -> toggleFilter(emptyState.getVisibility() != View.VISIBLE));

            // Returning true consumes the search action only when a tag was loaded; false lets the
            // default action proceed.
            etTheme.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String query = v.getText().toString();
                    // Tags are upper case, so the typed text is compared upper-cased, as
                    // loadThemesOfTag looks it up; the loop below then matches it in any case.
                    if (tags.contains(query.toUpperCase())) {
                        boolean tagExists = false;
                        for (String tag : tags) {
                            if (tag.equalsIgnoreCase(query)) {
                                tagExists = true;
                                break;
                            }
                        }
                        if (tagExists) {
                            updateTag(query);
                            return true;
                        } else {
                            hideKeyboard();
                        }
                    } else {
                        hideKeyboard();
                    }
                }
                return false;
            });

        });

    }

    /**
     * Adds one swatch for each entry of the fixed color map whose upper-case name is an exact
     * element of tags, then one chip per tag. HashMap iteration gives the swatches no fixed order.
     */
    private void addColors(final List<String> tags) {
        final Map<String, Integer> colors = new HashMap<String, Integer>() {{
            put("WHITE", 0xFFFFFFFF);
            put("BLUE", 0xFF0000FF);
            put("RED", 0xFFFF0000);
            put("BROWN", 0xFF654321);
            put("BLACK", 0xFF000000);
            put("PINK", 0xFFffc0cb);
            put("YELLOW", 0xFFFFFF00);
            put("GOLDEN", 0xFFffd700);
            put("CYAN", 0xFF00FFFF);
            put("PURPLE", 0xFF9400D3);
            put("GRAY", 0xFF787878);
            put("ORANGE", 0xFFffa500);
            put("METAL", 0xFFc0c0c0);
            put("AQUA", 0xFF00FF00);
        }};
        // Clears earlier swatches, so a repeat call does not duplicate them.
        colorLayout.removeAllViews();
        // At density 2.0 this gives a 16 px margin and a 60 px size; the padding below is then 16
        // / 3 = 5 px.
        int margin = dip2px(this, 8), size = dip2px(this, 30);
        for (final Map.Entry<String, Integer> entry : colors.entrySet()) {
            final String colorStr = entry.getKey();
            if (tags.contains(colorStr)) {
                ImageView v = new ImageView(this);
                int color = entry.getValue();
                v.setImageResource(R.drawable.color_oval);
                v.setBackgroundResource(R.drawable.color_oval);
                // SRC_ATOP tints only the opaque pixels of the oval image with the color.
                v.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                ViewGroup.MarginLayoutParams p = new ViewGroup.MarginLayoutParams(size, size);
                p.setMargins(margin, margin, margin, margin);
                int padding = margin / 3;
                v.setPadding(padding, padding, padding, padding);
                colorLayout.addView(v, p);
                // Tapping a swatch searches its color name as a tag, just as a chip does.
                v.setOnClickListener(view -> {
                    etTheme.setText(colorStr, false);
                    updateTag(colorStr);
                    etTheme.clearFocus();
                });
            }
        }
        // The layout calls come only after every child has been added.
        colorLayout.specifyLines(2);
        colorLayout.relayoutToCompressAndAlign();

        // The copy is shuffled so that the caller's sorted list, reused for suggestions, keeps its
        // order.
        List<String> shuffledTags = new ArrayList<>(tags);
        Collections.shuffle(shuffledTags);
        for (String s : shuffledTags) {
            addTag(s);
        }
        mFlowLayout.specifyLines(4);
        mFlowLayout.relayoutToCompressAndAlign();
    }

    /**
     * Converts dp to pixels, rounding to nearest by adding 0.5 before truncation. Density 2.625
     * and 30 dp give 78.75 + 0.5 = 79.25, so 79. Negative inputs truncate toward zero instead.
     */
    public static int dip2px(Context context, float dpValue) {
        return (int) (0.5f + (context.getResources().getDisplayMetrics().density * dpValue));
    }

    /**
     * SHOW_FORCED toggles the keyboard up without a request from a view; errors from the input
     * service are ignored.
     */
    private void showKeyboard() {
        try {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        } catch (Exception ignored) {
        }
    }

    /**
     * Does nothing when no view holds focus, since the window token comes from the focused view.
     */
    public void hideKeyboard() {
        try {
            View currentFocus = getCurrentFocus();
            if (currentFocus != null) {
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The panel is the empty_state view; the results grid is shown or hidden by the search
     * callbacks.
     */
    private void toggleFilter(boolean show) {
        emptyState.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * The tag is stored immediately, before the load returns. The results replace the adapter's
     * list (addItems clears it first).
     */
    public void updateTag(String tag) {
        this.tag = tag;
        // The callback hides the panel, shows the grid and refills it. The keyboard is hidden at
        // once, not after the load.
        RequestServiceImpl.get().loadThemesOfTag(this, tag, themes -> {
            toggleFilter(false);
            mRecyclerView.setVisibility(View.VISIBLE);
            recyclerAdapter.addItems(themes);
            recyclerAdapter.notifyDataSetChanged();
            etTheme.clearFocus();
        });
        hideKeyboard();
    }

    /**
     * Searches by theme name and leaves the stored tag alone. An empty result still shows the
     * grid, now empty.
     */
    public void updateTagApp(String name) {
        RequestServiceImpl.get().searchThemeByName(this, name, themes -> {
            // An exact single hit skips the grid and opens as a tap in it does (pro gate included).
            if (themes.size() == 1) {
                openThemeDetail(themes.get(0));
            } else {
                mRecyclerView.setVisibility(View.VISIBLE);
                recyclerAdapter.addItems(themes);
                recyclerAdapter.notifyDataSetChanged();
                toggleFilter(false);
                etTheme.clearFocus();
            }
        });
        hideKeyboard();
    }

    protected void setupRecyclerView() {
        // Two columns: TYPE_ITEM rows take one column, and any other view type spans both, as the
        // lookup below returns.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        recyclerAdapter = new ThemesAdapter(this);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return recyclerAdapter.getItemViewType(position) == BaseThemeAdapter.TYPE_ITEM ? 1 : 2;
            }
        });
        mRecyclerView.setAdapter(recyclerAdapter);
    }


    /**
     * Each chip is 30 dp high and as wide as its text, with 10 dp side margins and 15 dp side
     * padding. It is drawn in a fixed red on a light or dark background chosen by isDark.
     */
    private void addTag(final String text) {
        int height = dip2px(this, 30);
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);

        int margin = dip2px(this, 10);
        int padding = dip2px(this, 15);
        layoutParams.setMargins(margin, 0, margin, 0);

        TextView textView = new TextView(this);
        textView.setPadding(padding, 0, padding, 0);
        textView.setTextColor(Color.parseColor("#FF3030"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setText(text);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setLines(1);
        textView.setBackgroundResource(ThemesCollectionActivity.isDark ? R.drawable.bg_tag_dark : R.drawable.bg_tag);
        mFlowLayout.addView(textView, layoutParams);
        // A chip tap puts its text in the box without filtering, loads that tag and gives focus to
        // the grid.
        textView.setOnClickListener(v -> {
            etTheme.setText(text, false);
            updateTag(text);
            etTheme.clearFocus();
            mRecyclerView.requestFocus();
        });
    }
}
