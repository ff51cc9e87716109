/*
 * Robolectric tests of the theme store screens and image loading, each starting from
 * StoreFixture.reset. After StoreFixture.sync, the detail screen is built from a theme's JSON row
 * in ThemesDatabase and checked for its header, related themes, apply or download button and
 * screenshot auto-scroll. Further tests cover the app's own theme detail, the search screen's
 * suggestions and tag results, and the home-screen theme strip. Two tests drive Glide directly on
 * ThemeAssetUri models to check asset loading, stream closing and the memory cache for blurred
 * bitmaps. Helpers wait for async results through StoreFixture.waitFor, which keeps the main
 * looper running meanwhile.
 */
package com.welrovan.smart.android.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.welrovan.smart.android.settings.ui.SearchThemesActivity;
import com.welrovan.smart.android.settings.ui.ThemeDetailActivity;
import com.welrovan.smart.android.settings.ui.ThemesActivity;
import com.welrovan.smart.android.theme.adapter.SearchListAdapter;
import com.welrovan.smart.android.theme.api.db.ThemesDatabase;
import com.welrovan.smart.android.theme.image.BlurBitmapTransform;
import com.welrovan.smart.android.theme.image.ThemeAssetModelLoaderFactory;
import com.welrovan.smart.android.theme.image.ThemeAssetUri;
import com.welrovan.smart.android.widget.ThemesLayout;

import java.io.InputStream;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import me.crosswall.lib.coverflow.core.PagerContainer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ThemeScreensTest {

    @Before
    public void reset() throws Exception {
        StoreFixture.reset();
    }

    /**
     * Collects theme names from the rows currently laid out, not from the whole adapter, and skips
     * rows without a name view.
     */
    private static Set<String> names(RecyclerView list) {
        Set<String> names = new HashSet<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_theme_name);
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }

    /**
     * Opens the detail screen on the stored theme with that package, passed in JSON form as the
     * THEME extra. It returns only once the list holds the header and more rows, children are laid
     * out, and the header button has text, which is set later than setup.
     */
    private static ActivityController<ThemeDetailActivity> detail(String pkg) throws Exception {
        String json = ThemesDatabase.getInstance(RuntimeEnvironment.getApplication()).themesDao().getThemeByPackage(pkg).toJSonString();
        ActivityController<ThemeDetailActivity> controller = Robolectric.buildActivity(ThemeDetailActivity.class,
                new Intent().putExtra("THEME", json)).setup();
        RecyclerView list = controller.get().findViewById(R.id.recyclerView);
        StoreFixture.waitFor(() -> list.getAdapter().getItemCount() > 1 && list.getChildCount() > 1
                && ((Button) list.getChildAt(0).findViewById(R.id.item_btn)).getText().length() > 0);
        return controller;
    }

    /** The header's screenshot pager at the list's top. */
    private static ViewPager screens(ThemeDetailActivity detail) {
        // Found through the layout manager at adapter position 0, which is the header row.
        View header = ((RecyclerView) detail.findViewById(R.id.recyclerView)).getLayoutManager().findViewByPosition(0);
        return ((PagerContainer) header.findViewById(R.id.pc_themes_detail)).getViewPager();
    }

    /** Pages the pager turns to by itself in five seconds (auto-scroll turns one every two). */
    private static int turns(ViewPager pager) {
        // Counts onPageSelected calls while 5 seconds of looper time pass; at one turn every two
        // seconds, a running auto-scroll gives about two.
        AtomicInteger turns = new AtomicInteger();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                turns.incrementAndGet();
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return turns.get();
    }

    /** Waits for the Glide load of the image's first page and tells whether it succeeded. */
    private static boolean loaded(ViewGroup pager) throws Exception {
        StoreFixture.waitFor(() -> pager.getChildCount() > 0);
        // A new DrawableImageViewTarget on the same image view reads back the request Glide stored
        // on that view.
        Request request = new DrawableImageViewTarget(pager.getChildAt(0).findViewById(R.id.image)).getRequest();
        StoreFixture.waitFor(() -> !request.isRunning());
        // isComplete is true only for a finished successful load; a failed one leaves it false.
        return request.isComplete();
    }

    @Test
    public void detailShowsTheThemeAndAppliesOrDownloadsIt() throws Exception {
        StoreFixture.sync();
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.theme.forest";
        // Installed under the catalog's package so the detail screen treats the theme as installed
        // and offers Apply.
        installed.versionCode = 5;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);

        ThemeDetailActivity forest = detail("com.example.theme.forest").get();
        assertEquals("Forest", ((TextView) forest.findViewById(R.id.title_detail)).getText().toString());
        RecyclerView list = forest.findViewById(R.id.recyclerView);
        View header = list.getChildAt(0);
        // The download count is shown with a trailing plus.
        assertTrue(((TextView) header.findViewById(R.id.item_theme_downloads)).getText().toString().endsWith("+"));
        ViewPager screens = ((PagerContainer) header.findViewById(R.id.pc_themes_detail)).getViewPager();
        // The forest theme carries two screenshots.
        assertEquals(2, screens.getAdapter().getCount());
        // The seven themes not installed follow the header.
        assertEquals(7 + 1, list.getAdapter().getItemCount());
        Set<String> related = names(list);
        // Only laid-out rows are named, so the check asks for some related names and no Forest
        // rather than all seven.
        assertTrue(related.size() > 0 && !related.contains("Forest"));

        Button apply = header.findViewById(R.id.item_btn);
        assertEquals(forest.getString(R.string.btn_apply_theme), apply.getText().toString());
        apply.performClick();
        Intent applied = shadowOf(forest).getNextStartedActivity();
        assertEquals("com.welrovan.smart.android.ApplyThemeActivity", applied.getComponent().getClassName());
        assertEquals("com.example.theme.forest", applied.getStringExtra("package"));

        ThemeDetailActivity carbon = detail("com.example.theme.carbon").get();
        Button download = ((RecyclerView) carbon.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.item_btn);
        // Carbon is not installed, so its button offers a download that opens the store page for
        // its package.
        assertEquals(carbon.getString(R.string.btn_download_now), download.getText().toString());
        download.performClick();
        assertEquals("market://details?id=com.example.theme.carbon", shadowOf(carbon).getNextStartedActivity().getDataString());
    }

    @Test
    public void screenshotAutoScrollStaysOffAfterATapAndEndsWithTheScreen() throws Exception {
        StoreFixture.sync();
        ThemeDetailActivity forest = detail("com.example.theme.forest").get();
        // Before any tap, the screenshots turn on their own.
        assertTrue(turns(screens(forest)) > 0);
        // A tap on the first screenshot, then Back, each followed by a second of looper time.
        screens(forest).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        forest.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After the tap, the pager no longer turns.
        assertEquals(0, turns(screens(forest)));

        ActivityController<ThemeDetailActivity> carbon = detail("com.example.theme.carbon");
        ViewPager carbonScreens = screens(carbon.get());
        // Destroying the screen must also stop the turns of the pager it leaves behind.
        carbon.pause().stop().destroy();
        assertEquals(0, turns(carbonScreens));
    }

    @Test
    public void ownThemeDetailShowsItsScreensFromItsAssets() throws Exception {
        // With no THEME extra, the screen shows the app's own theme, whose screenshots come from
        // its assets.
        ThemeDetailActivity own = Robolectric.buildActivity(ThemeDetailActivity.class).setup().get();
        RecyclerView list = own.findViewById(R.id.recyclerView);
        StoreFixture.waitFor(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.pc_themes_detail) != null);
        assertTrue(loaded(screens(own)));
        // Selecting screenshot 0 opens the full pager vp_themes_detail, whose first image must
        // load as well.
        own.onItemSelected(0);
        assertTrue(loaded(own.findViewById(R.id.vp_themes_detail)));
    }

    @Test
    public void searchSuggestsByPartOfANameAndListsATagsThemes() throws Exception {
        SearchThemesActivity search = Robolectric.buildActivity(SearchThemesActivity.class).setup().get();
        ViewGroup tags = search.findViewById(R.id.flow_tag_layout);
        // Tags arrive asynchronously, so the test waits for the flow layout to fill before typing.
        StoreFixture.waitFor(() -> tags.getChildCount() > 0);
        AutoCompleteTextView field = search.findViewById(R.id.et_search_theme);
        SearchListAdapter suggestions = (SearchListAdapter) field.getAdapter();

        // Part of a name is enough: "uror" matches only Aurora.
        field.setText("uror");
        StoreFixture.waitFor(() -> suggestions.getCount() == 1);
        assertEquals("Aurora", suggestions.getItem(0).name);
        Spanned shown = (Spanned) ((TextView) suggestions.getView(0, null, new FrameLayout(search))).getText();
        // The bold span marks the match inside the name: "uror" starts at index 1 of "Aurora" and
        // ends before index 5.
        StyleSpan bold = shown.getSpans(0, shown.length(), StyleSpan.class)[0];
        assertEquals(1, shown.getSpanStart(bold));
        assertEquals(5, shown.getSpanEnd(bold));

        for (int i = 0; i < tags.getChildCount(); i++) {
            if (((TextView) tags.getChildAt(i)).getText().toString().equals("DARK")) tags.getChildAt(i).performClick();
        }
        RecyclerView results = search.findViewById(R.id.recyclerView);
        StoreFixture.waitFor(() -> results.getChildCount() == 3);
        assertEquals(Set.of("Midnight", "Neon City", "Carbon"), names(results));

        field.setText("neon");
        // Submitting with the IME search action fills the results list, and waiting for Aurora
        // ensures the DARK results are gone.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        StoreFixture.waitFor(() -> names(results).contains("Aurora"));
        assertEquals(Set.of("Midnight", "Neon City", "Aurora"), names(results));

        // Devices up to API 23 sort the suggestions in a fallback: the worst match still goes last.
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 23 to reach the older sort path. It is restored in finally, since
        // it is a static field that other tests also read.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        try {
            field.setText("ne");
            StoreFixture.waitFor(() -> suggestions.getCount() == 4);
            assertEquals("Ocean Blue", suggestions.getItem(3).name);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }

        field.setText("");
        // An empty query, when submitted, keeps the previous results on screen and shows no
        // suggestions.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        StoreFixture.waitFor(() -> true);
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(Set.of("Midnight", "Neon City", "Aurora"), names(results));
        assertEquals(0, suggestions.getCount());
    }

    @Test
    public void stripShowsPromoThemesAndOpensTheStore() throws Exception {
        StoreFixture.sync();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ThemesLayout strip = (ThemesLayout) LayoutInflater.from(home).inflate(com.welrovan.smart.android.R.layout.layout_themes, null);
        home.setContentView(strip);

        // The strip fills only after reload, and the wait covers both its becoming visible and its
        // showing two rows.
        strip.reload();
        RecyclerView list = strip.findViewById(R.id.recyclerView);
        StoreFixture.waitFor(() -> strip.getVisibility() == View.VISIBLE && list.getChildCount() == 2);
        assertEquals(Set.of("Ocean Blue", "Neon City"), names(list));

        // The more button leads to the full ThemesActivity store.
        strip.findViewById(R.id.btn_side_more).performClick();
        assertEquals(ThemesActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void glideLoadsAThemesOwnAssets() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // submit returns a future target with no view, so the bitmap is taken from the future once
        // it is done.
        FutureTarget<Bitmap> cover = Glide.with(host).asBitmap()
                .load(new ThemeAssetUri(host.getPackageName(), "preview/cover.png")).submit();
        // waitFor keeps the main looper running, which Glide needs in order to deliver its result.
        StoreFixture.waitFor(cover::isDone);
        assertTrue(cover.get().getWidth() > 0);
    }

    @Test
    public void glideClosesAThemeAssetAndFindsItsBlurInMemory() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ThemeAssetUri cover = new ThemeAssetUri(host.getPackageName(), "preview/cover.png");
        // The fetcher is taken straight from the model loader to check its stream outside Glide's
        // own pipeline; build(null) passes no multi-model factory.
        DataFetcher<InputStream> fetcher = new ThemeAssetModelLoaderFactory(host).build(null)
                .buildLoadData(cover, 0, 0, new Options()).fetcher;
        AtomicReference<InputStream> stream = new AtomicReference<>();
        // The callback keeps the stream it is handed so that it can be read after cleanup.
        fetcher.loadData(Priority.NORMAL, new DataFetcher.DataCallback<InputStream>() {
            public void onDataReady(InputStream data) { stream.set(data); }
            public void onLoadFailed(Exception e) { }
        });
        fetcher.cleanup();
        // cleanup closes the stream, so a later read throws.
        assertThrows(Exception.class, () -> stream.get().read());

        // The first blurred load decodes, blurs and fills the memory cache.
        FutureTarget<Bitmap> blurred = Glide.with(host).asBitmap().load(cover).transform(new BlurBitmapTransform(host)).submit();
        StoreFixture.waitFor(blurred::isDone);
        assertTrue(blurred.get().getWidth() > 0);
        AtomicReference<DataSource> again = new AtomicReference<>();
        // A fresh BlurBitmapTransform instance still hits the cache, which in Glide requires
        // transforms that are equal and hash alike.
        Glide.with(host).asBitmap().load(cover).transform(new BlurBitmapTransform(host)).listener(new RequestListener<Bitmap>() {
            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean first) { return false; }
            public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, DataSource source, boolean first) {
                again.set(source);
                // Returning false lets Glide go on to deliver the bitmap to the target.
                return false;
            }
        }).submit();
        StoreFixture.waitFor(() -> again.get() != null);
        assertEquals(DataSource.MEMORY_CACHE, again.get());
    }
}

