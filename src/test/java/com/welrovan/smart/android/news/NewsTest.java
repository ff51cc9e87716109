/*
 * Exercises the trending-search chips, the launcher's news panel, the web reader and the game
 * notice under Robolectric, with StandIns started before each test. setUp seeds a country code in
 * the shared preferences file the trending block reads its country from. Several views fill in
 * asynchronously, so tests either poll with waitFor or run a fixed settle loop before asserting.
 * Clicks are checked by taking the next started intent from the activity's shadow, so each
 * assertion consumes one intent in the order the clicks happened.
 */
package com.welrovan.smart.android.news;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taboola.android.TBLClassicUnit;
import com.welrovan.smart.android.Launcher;
import com.welrovan.smart.android.StandIns;
import com.welrovan.smart.android.backup.GameZopUtils;
import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.settings.SearchSettings;
import com.welrovan.smart.android.settings.ui.SettingsActivity;
import com.welrovan.smart.android.theme.BrowserActivity;
import com.welrovan.smart.android.theme.widget.FlowLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowWebView;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    private Context app;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        // The application context is fetched fresh for each test, and commit() writes the country
        // code synchronously so views built afterwards see IN.
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("GameZop", Context.MODE_PRIVATE).edit().putString("countryCode", "IN").commit();
    }

    @After
    public void tearDown() {
        // fillUrl is static, so it is cleared after every test to keep one test's feed address
        // from leaking into the next.
        TBLClassicUnit.fillUrl = null;
    }

    /**
     * Polls up to 200 rounds of 25 ms each (about 5 s), settling pending work each round until the
     * view is visible. On timeout it returns without failing, so the caller's next assertion
     * reports the problem.
     */
    private static void waitFor(View view) throws Exception {
        for (int i = 0; i < 200 && view.getVisibility() != View.VISIBLE; i++) {
            StandIns.settle();
            Thread.sleep(25);
        }
    }

    /**
     * Measures at an exact width of 480 px with unbounded height and then lays out to the measured
     * height, so chip positions reflect wrapping at that width.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, 480, view.getMeasuredHeight());
    }

    @Test
    public void trendingChipsComeFromTheStoredCountryInTwoLinesAndOpenTheWebSearch() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TrendingLayout trending = new TrendingLayout(activity);
        activity.setContentView(trending);
        trending.create(activity, true);
        waitFor(trending);

        FlowLayout flow = trending.findViewById(com.welrovan.smart.android.R.id.flow_tag_layout);
        // All twelve chips are added even when not all of them fit; after layout, a chip whose
        // width is zero counts as not shown.
        assertEquals(12, flow.getChildCount());
        layOut(trending);
        Set<Integer> rows = new HashSet<>();
        View shown = null;
        for (int i = 0; i < flow.getChildCount(); i++) {
            View chip = flow.getChildAt(i);
            // Only chips with a width are counted; the number of distinct top offsets is the
            // number of rows, which must be exactly two.
            if (chip.getWidth() > 0) {
                rows.add(chip.getTop());
                shown = chip;
            }
        }
        assertEquals(2, rows.size());

        // The two-row assertion guarantees that at least one chip had a width, so shown, the last
        // visible chip, is non-null here.
        shown.performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(((TextView) shown).getText().toString(), search.getStringExtra(BrowserActivity.EXTRA_KEYWORD));
        // Starting the browser with the click's intent checks that the keyword is loaded as a
        // search URL on the default engine.
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, search).setup().get();
        assertTrue(shadowOf((android.webkit.WebView) browser.findViewById(com.welrovan.smart.android.R.id.browser_web))
                .getLastLoadedUrl().startsWith("https://www.google.com/search?q="));
        // Enabling another engine's preference changes what searchUrl builds, and the space in the
        // keyword is encoded as %20.
        SearchSettings.get().getDefaultPreferencesEditor().putBoolean("searchenable-DuckDuckGo", true).commit();
        assertEquals("https://duckduckgo.com/?q=Gold%20price", BrowserActivity.searchUrl("Gold price"));
    }

    @Test
    public void searchScreenShowsTheTrendingChipsAndAChipSearchesIt() throws Exception {
        // Built without extras, the browser shows its own trending block, which fills
        // asynchronously like the launcher's and yields the same twelve chips.
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        View trending = browser.findViewById(com.welrovan.smart.android.R.id.browser_trending);
        waitFor(trending);
        FlowLayout flow = trending.findViewById(com.welrovan.smart.android.R.id.flow_tag_layout);
        assertEquals(12, flow.getChildCount());
        TextView chip = (TextView) flow.getChildAt(0);
        chip.performClick();
        Intent search = shadowOf(browser).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(chip.getText().toString(), search.getStringExtra(BrowserActivity.EXTRA_KEYWORD));
    }

    @Test
    public void trendingStaysHiddenOfflineAndForACountryWithoutTrends() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Capabilities with no transport type make the active network look unusable, so after
        // settling the block must be GONE.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TrendingLayout trending = new TrendingLayout(activity);
        trending.create(activity, true);
        StandIns.settle();
        assertEquals(View.GONE, trending.getVisibility());

        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        // Back on Wi-Fi but with country ZZ, update(true) must still leave the block GONE. There
        // is no visible change to poll for, so a fixed loop waits about 0.5 s (20 × 25 ms).
        app.getSharedPreferences("GameZop", Context.MODE_PRIVATE).edit().putString("countryCode", "ZZ").commit();
        trending.update(true);
        for (int i = 0; i < 20; i++) {
            StandIns.settle();
            Thread.sleep(25);
        }
        assertEquals(View.GONE, trending.getVisibility());
    }

    @Test
    public void launcherPanelShowsSearchTrendsAndFeedAndItsButtonsReachTheListener() throws Exception {
        // The story click below is expected to carry exactly this address as news_url.
        TBLClassicUnit.fillUrl = "https://news.example/story";
        app.getSharedPreferences("GameZop", Context.MODE_PRIVATE).edit().putBoolean("eula_accepted", true).commit();
        AppSettings.get().setAppFirstLaunch(false);
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // The home loads the games feed, which gives the game's address.
        for (int i = 0; i < 200 && GameZopUtils.isRunning; i++) Thread.sleep(25);
        NewsLayout news = launcher.findViewById(com.welrovan.smart.android.R.id.news_layout);
        waitFor(news.findViewById(R.id.trending));
        assertTrue(news.findViewById(R.id.mt_searchbar).isShown());
        assertTrue(news.findViewById(R.id.trending).isShown());
        ViewGroup unit = news.findViewById(R.id.taboola_view);
        assertTrue(unit.isShown());

        // The first child of the feed unit is the story; clicking it opens FullNewsActivity with
        // the fill address.
        unit.getChildAt(0).performClick();
        Intent story = shadowOf(launcher).getNextStartedActivity();
        assertEquals(FullNewsActivity.class.getName(), story.getComponent().getClassName());
        assertEquals("https://news.example/story", story.getStringExtra("news_url"));

        // The settings button opens SettingsActivity with EXTRA_ID set to the search row's id. A
        // missing extra reads as 0, which would fail the comparison.
        news.findViewById(R.id.btn_open_settings).performClick();
        Intent settings = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(com.welrovan.smart.android.R.id.lin_search, settings.getIntExtra(SettingsActivity.EXTRA_ID, 0));
        news.findViewById(R.id.fab_to_game).performClick();
        // The game button opens the banners.url system property followed by games/, which is the
        // address the feed loaded above provides.
        assertEquals(System.getProperty("banners.url") + "games/", shadowOf(launcher).getNextStartedActivity().getStringExtra("news_url"));

        // Search asks for its permissions first, unless the user turned that prompt off.
        news.findViewById(R.id.mt_searchbar).performClick();
        assertNotNull(shadowOf(launcher).getLastRequestedPermission());
        SearchSettings.get().getDefaultPreferencesEditor().putBoolean("show_search_permission", false).commit();
        news.findViewById(R.id.mt_searchbar).performClick();
        assertEquals(BrowserActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void readerShowsThePageAndBackGoesBackInThePageFirst() {
        Intent intent = new Intent(app, FullNewsActivity.class).putExtra("news_title", "Story")
                .putExtra("news_url", "https://news.example/story");
        FullNewsActivity reader = Robolectric.buildActivity(FullNewsActivity.class, intent).setup().get();
        // The reader loads news_url on creation and uses news_title as its action bar title.
        AdvancedWebView web = reader.findViewById(R.id.newswebview);
        ShadowWebView page = shadowOf(web);
        assertEquals("https://news.example/story", page.getLastLoadedUrl());
        assertEquals("Story", reader.getActionBar().getTitle().toString());

        // Two history entries let the first back press call goBack instead of finishing. After
        // that, only one entry remains, so the second back press finishes the activity.
        page.pushEntryToHistory("https://news.example/story");
        page.pushEntryToHistory("https://news.example/next");
        reader.onBackPressed();
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(reader.isFinishing());
        reader.onBackPressed();
        assertTrue(reader.isFinishing());
    }

    @Test
    public void gameShowsTheNoticeUntilAgreedThenOpensTheGame() {
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        // With no game url stored yet, openGameZop shows no dialog at all.
        FullNewsActivity.openGameZop(launcher);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Once a url is stored, the notice appears and nothing starts until the user acts. Read
        // more opens the bundled eula page in the reader.
        app.getSharedPreferences("GameZop", Context.MODE_PRIVATE).edit().putString("url", "https://games.example/").commit();
        FullNewsActivity.openGameZop(launcher);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notice.isShowing());
        assertNull(shadowOf(launcher).getNextStartedActivity());
        notice.findViewById(R.id.readmore).performClick();
        assertEquals("file:///android_asset/eula.html", shadowOf(launcher).getNextStartedActivity().getStringExtra("news_url"));

        // Agreeing dismisses the notice and opens the stored url under a fixed title.
        notice.findViewById(R.id.btn_agree).performClick();
        assertFalse(notice.isShowing());
        Intent game = shadowOf(launcher).getNextStartedActivity();
        assertEquals("https://games.example/", game.getStringExtra("news_url"));
        assertEquals("GameZop", game.getStringExtra("news_title"));

        // After agreement the notice is not built again: the latest dialog is still the old one,
        // and the game opens directly.
        FullNewsActivity.openGameZop(launcher);
        assertEquals(notice, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("https://games.example/", shadowOf(launcher).getNextStartedActivity().getStringExtra("news_url"));
    }
}
