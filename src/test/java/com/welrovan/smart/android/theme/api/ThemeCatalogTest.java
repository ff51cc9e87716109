/*
 * Exercises RequestServiceImpl against a local CatalogServer and the ThemesDatabase Room store,
 * without any screen. Every request answers through a listener from background work; await idles
 * the main looper and polls an AtomicReference until a non-null value lands, failing with "no
 * answer" after 20 seconds. sync wraps loadThemes, tab wraps loadTheme with a tab flag, and the
 * tests cover filling and pruning the database, tab contents, tag and name searches, offline
 * fallbacks and the JSON round trip of a ThemeEntity.
 */
package com.welrovan.smart.android.theme.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.welrovan.smart.android.theme.StoreFixture;
import com.welrovan.smart.android.theme.api.db.ThemeEntity;
import com.welrovan.smart.android.theme.api.db.ThemesDatabase;
import com.welrovan.smart.android.theme.utils.AppModel;
import com.welrovan.smart.android.theme.utils.CatItem;
import com.welrovan.stubs.CatalogServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeCatalogTest {

    private CatalogServer server;
    private Context context;

    @Before
    public void reset() throws Exception {
        StoreFixture.reset();
        // The server starts after the reset, and its base URL is what the stored sources and
        // screen URLs are compared with.
        server = StoreFixture.start();
        context = RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the background work has handed a value back. */
    private static <T> T await(AtomicReference<T> result) throws InterruptedException {
        // 20 s deadline; each turn idles the main looper so callbacks posted to it run, then
        // sleeps 5 ms to give background threads time.
        long end = System.currentTimeMillis() + 20000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // A timeout fails here instead of returning null; because null means "not yet", a
        // reference reused for a second call has to be cleared first.
        assertNotNull("no answer", result.get());
        return result.get();
    }

    /** Calls loadThemes and returns either the [AppModel, categories] result or the [error, installed] answer. */
    private Object[] sync() throws InterruptedException {
        // Both callbacks write a two-element array to the same reference, so index 0 tells them
        // apart: the String error or an AppModel. The cancel flag is not kept.
        AtomicReference<Object[]> answer = new AtomicReference<>();
        RequestServiceImpl.get().loadThemes(context, new RequestService.IThemeSyncListener() {
            @Override
            public void onError(String error, List<ThemeEntity> installed) {
                answer.set(new Object[]{error, installed});
            }

            @Override
            public void setResult(AppModel appModel, ArrayList<CatItem> list, boolean cancel) {
                answer.set(new Object[]{appModel, list});
            }
        });
        return await(answer);
    }

    /**
     * Flag 0 lists all themes, 1 the promo ones, 2 the pro ones and 3 the installed ones, as the
     * assertions below show.
     */
    private List<ThemeEntity> tab(int flag) throws InterruptedException {
        AtomicReference<List<ThemeEntity>> result = new AtomicReference<>();
        RequestServiceImpl.get().loadTheme(context, flag, result::set);
        return await(result);
    }

    private static Set<String> names(List<ThemeEntity> themes) {
        Set<String> names = new HashSet<>();
        for (ThemeEntity theme : themes) names.add(theme.getName());
        return names;
    }

    private static Set<String> set(String... values) {
        return new HashSet<>(Arrays.asList(values));
    }

    @Test
    public void syncFillsRoomAndDropsThemesOfDeletedSources() throws Exception {
        // A theme tied to a source the catalog no longer offers; its absence after the sync shows
        // themes of dropped sources are removed.
        ThemeEntity retired = ThemeEntity.fromJson(new JSONObject("{\"packageName\":\"com.example.theme.old\",\"tags\":[\"DARK\"]}"),
                server.baseUrl() + "/sources/retired.json");
        ThemesDatabase.getInstance(context).themesDao().insertOrUpdateThemes(Arrays.asList(retired));

        Object[] result = sync();

        AppModel launcher = (AppModel) result[0];
        assertEquals("Smart Launcher", launcher.getName());
        assertEquals(30, launcher.getVersion());
        Set<String> tags = new HashSet<>();
        for (CatItem cat : (List<CatItem>) result[1]) tags.add(cat.getTag());
        // The categories come back as five distinct tags.
        assertEquals(set("DARK", "NEON", "NATURE", "MINIMAL", "CUTE"), tags);

        List<ThemeEntity> all = ThemesDatabase.getInstance(context).themesDao().getAllThemes();
        // Eight themes remain: the seeded retired theme is gone and none is duplicated.
        assertEquals(8, all.size());
        assertNull(ThemesDatabase.getInstance(context).themesDao().getThemeByPackage("com.example.theme.old"));
        ThemeEntity neon = ThemesDatabase.getInstance(context).themesDao().getThemeByPackage("com.example.theme.neon_city");
        // Sources and screenshot URLs are resolved against the server's base URL, and the tag
        // order from the catalog is kept.
        assertEquals(server.baseUrl() + "/sources/fresh.json", neon.getSource());
        assertEquals(Arrays.asList("NEW", "NEON", "DARK", "PROMO"), neon.getTags());
        assertEquals(server.baseUrl() + "/images/neon_city_1.png", neon.getScreens().get(0));
        // The sync also records a fetch time for each source, checked here only against a fixed
        // lower bound.
        assertTrue(ThemesDatabase.getInstance(context).sourceDao().getSourceTime(neon.getSource()) > 1710000000L);
    }

    @Test
    public void tabsListAllPromoProAndInstalledThemes() throws Exception {
        sync();
        PackageInfo forest = new PackageInfo();
        forest.packageName = "com.example.theme.forest";
        // Only the package manager learns of the package; tab 3 must still list it.
        shadowOf(context.getPackageManager()).installPackage(forest);

        List<ThemeEntity> all = tab(0);
        assertEquals(8, all.size());
        assertEquals("Neon City", all.get(0).getName());
        assertEquals(set("Ocean Blue", "Neon City"), names(tab(1)));
        assertEquals(set("Midnight", "Carbon"), names(tab(2)));

        List<ThemeEntity> installed = tab(3);
        assertEquals(2, installed.size());
        // The installed tab puts the app's own theme first as TYPE_LOCAL, followed by installed
        // theme packages as TYPE_RESOURCE.
        assertEquals(context.getPackageName(), installed.get(0).getPackageName());
        assertEquals(ThemeEntity.ResourceType.TYPE_LOCAL, installed.get(0).getType());
        assertEquals("com.example.theme.forest", installed.get(1).getPackageName());
        assertEquals(ThemeEntity.ResourceType.TYPE_RESOURCE, installed.get(1).getType());
    }

    @Test
    public void tagsAndSearchFindThemesByTagAndName() throws Exception {
        // An empty database: loadTags syncs first, then answers from Room.
        AtomicReference<List<String>[]> answer = new AtomicReference<>();
        RequestService.ITagsLoadListener listener = (tags, themeNames) -> answer.set(new List[]{tags, themeNames});
        RequestServiceImpl.get().loadTags(context, listener);
        List<String>[] first = await(answer);
        // Only three tags come back here, not the five categories, together with all eight theme
        // names.
        assertEquals(set("DARK", "NEON", "NATURE"), new HashSet<>(first[0]));
        assertEquals(8, first[1].size());
        // Cleared so await waits for the second answer, which now comes straight from Room.
        answer.set(null);
        RequestServiceImpl.get().loadTags(context, listener);
        assertEquals(set("DARK", "NEON", "NATURE"), new HashSet<>(await(answer)[0]));

        AtomicReference<List<ThemeEntity>> found = new AtomicReference<>();
        // The lower-case tag still finds the DARK-tagged themes.
        RequestServiceImpl.get().loadThemesOfTag(context, "dark", found::set);
        assertEquals(set("Midnight", "Neon City", "Carbon"), names(await(found)));
        found.set(null);
        RequestServiceImpl.get().searchThemeByName(context, "Aurora", found::set);
        assertEquals(set("Aurora"), names(await(found)));
        found.set(null);
        // This search returns three themes, more than the one named after the query, so it matches
        // on more than the name.
        RequestServiceImpl.get().searchTheme(context, "NEON", found::set);
        assertEquals(set("Midnight", "Neon City", "Aurora"), names(await(found)));
    }

    @Test
    public void offlineSyncReportsErrorWithInstalledThemes() throws Exception {
        // Offline with an empty database, the sync falls back to onError with "Error" and the
        // installed themes, which here are only the app's own.
        StoreFixture.setOnline(false);

        Object[] result = sync();

        assertEquals("Error", result[0]);
        List<ThemeEntity> installed = (List<ThemeEntity>) result[1];
        assertEquals(1, installed.size());
        assertEquals(context.getPackageName(), installed.get(0).getPackageName());
        assertEquals("preview/cover.png", installed.get(0).getThumb());
        assertFalse(installed.get(0).isPremium());
    }

    @Test
    public void offlineAfterASyncAnswersFromTheSavedCatalog() throws Exception {
        // A first online sync saves the catalog; the offline sync after it answers from that copy
        // with the same app model and five categories.
        sync();
        StoreFixture.setOnline(false);

        Object[] result = sync();

        assertEquals("Smart Launcher", ((AppModel) result[0]).getName());
        assertEquals(5, ((List<CatItem>) result[1]).size());
    }

    @Test
    public void themeSurvivesTheJsonHandOverToTheDetailScreen() throws Exception {
        sync();
        ThemeEntity theme = ThemesDatabase.getInstance(context).themesDao().getThemeByPackage("com.example.theme.midnight");
        // Set only on the in-memory object, so the copy proves the JSON carries the open time.
        theme.setLastOpenTime(1234L);

        ThemeEntity copy = ThemeEntity.fromString(theme.toJSonString());

        assertEquals(theme.getTags(), copy.getTags());
        assertEquals(theme.getScreens(), copy.getScreens());
        assertEquals(theme.getUrl(), copy.getUrl());
        assertEquals(theme.getSource(), copy.getSource());
        assertEquals(1234L, copy.getLastOpenTime());
        // The ratio survives exactly (delta 0), and pro and remote type are kept.
        assertEquals(1.6667, copy.getRatio(), 0);
        assertTrue(copy.isPro());
        assertEquals(ThemeEntity.ResourceType.TYPE_REMOTE, copy.getType());
        // An installed theme keeps TYPE_LOCAL through the same round trip.
        assertEquals(ThemeEntity.ResourceType.TYPE_LOCAL,
                ThemeEntity.fromString(tab(3).get(0).toJSonString()).getType());
    }
}
