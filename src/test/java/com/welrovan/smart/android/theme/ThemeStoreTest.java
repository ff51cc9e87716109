/*
 * Drives the theme store screens end to end under Robolectric: the four-page ThemesActivity, its
 * search screen, pro themes gated by a rewarded video, the installed-themes page and the
 * promo-notification entry. Each test builds a real activity and polls with StoreFixture.waitFor
 * until lists, dialogs or started intents appear, then asserts on views, toasts and the next
 * started activity. The list, count and row helpers reach into the pager by fragment index: page 0
 * starts with a search header row, page 2 holds the pro themes and page 3 the installed ones. The
 * fixture is reset before each test and IronSource.fill is cleared after it, so a test that turns
 * ad fill on does not pass it to the next.
 */
package com.welrovan.smart.android.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ironsource.mediationsdk.IronSource;
import com.welrovan.smart.android.settings.ui.SearchThemesActivity;
import com.welrovan.smart.android.settings.ui.ThemesActivity;
import com.welrovan.smart.android.theme.adapter.AllThemesAdapter;
import com.welrovan.smart.android.theme.api.RequestServiceImpl;
import com.welrovan.smart.android.theme.api.db.ThemeEntity;
import com.welrovan.smart.android.theme.api.db.ThemesDatabase;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ThemeStoreTest {

    /**
     * Runs before every test so each one starts from the fixture's baseline rather than from what
     * the previous test left behind.
     */
    @Before
    public void reset() throws Exception {
        StoreFixture.reset();
    }

    @After
    public void noFill() {
        // The flag is static and several tests switch it on midway, so it is cleared after every
        // test whatever the outcome.
        IronSource.fill = false;
    }

    /**
     * Returns null until the pager holds all four fragments and the requested page has built its
     * view, so callers poll instead of failing on a page not yet created; the index relies on the
     * fragment order matching the tab order.
     */
    private static RecyclerView list(ThemesActivity activity, int page) {
        List<Fragment> pages = activity.getSupportFragmentManager().getFragments();
        if (pages.size() < 4 || pages.get(page).getView() == null) return null;
        return pages.get(page).getView().findViewById(R.id.recyclerView);
    }

    /**
     * -1 means "not ready yet", distinct from an empty list's 0, so a wait on a count cannot pass
     * early on an unbuilt page.
     */
    private static int count(ThemesActivity activity, int page) {
        RecyclerView list = list(activity, page);
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** The row at the position, once the list has laid it out. */
    private static View row(ThemesActivity activity, int page, int position) throws Exception {
        // findViewByPosition stays null until the layout manager has laid that row out, so the
        // wait re-resolves the list each time; the page's view can appear later than the fragment.
        StoreFixture.waitFor(() -> list(activity, page) != null
                && list(activity, page).getLayoutManager().findViewByPosition(position) != null);
        return list(activity, page).getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void storeShowsFourTabsFromTheCatalogAndSwitchesStyle() throws Exception {
        // A catalog fetched moments ago (in another screen) must not keep the store from its own.
        RequestServiceImpl._lastTimeLoaded = System.currentTimeMillis();
        ActivityController<ThemesActivity> controller = Robolectric.buildActivity(ThemesActivity.class).setup();
        ThemesActivity store = controller.get();
        // Waits for every page at once: 9 rows on page 0, one own theme on page 3 and the content
        // shown rather than the loader.
        StoreFixture.waitFor(() -> count(store, 0) == 9 && count(store, 3) == 1
                && store.findViewById(R.id.content_parent).getVisibility() == View.VISIBLE);
        assertEquals(2, count(store, 1));
        assertEquals(2, count(store, 2));
        assertEquals(View.GONE, store.findViewById(R.id.loading_parent).getVisibility());

        // The primary colour under the light style, captured before the sticky switch on page 0
        // toggles the style and recreates the activity.
        int lightBar = ThemesCollectionActivity.getAttrColor(store, R.attr.app_colorPrimary);
        store.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.stickySwitch).performClick();

        // Recreation swaps the controller's activity instance, so a change of identity marks the
        // restart.
        StoreFixture.waitFor(() -> controller.get() != store);
        ThemesActivity recreated = controller.get();
        assertTrue(ThemesCollectionActivity.isDark);
        // The same attribute now resolves to a different colour, showing the recreated activity
        // took the dark style.
        assertNotEquals(lightBar, ThemesCollectionActivity.getAttrColor(recreated, R.attr.app_colorPrimary));
        StoreFixture.waitFor(() -> count(recreated, 0) == 9);
    }

    @Test
    public void allTabHeaderSearchesBeforeCategoriesAndShowsThemOnceTheyCome() throws Exception {
        ThemesActivity store = Robolectric.buildActivity(ThemesActivity.class).setup().get();
        StoreFixture.waitFor(() -> count(store, 0) == 9);
        // A standalone adapter bound by hand lets the header be checked before any categories are
        // set, independent of the store's own list.
        AllThemesAdapter adapter = new AllThemesAdapter(store);
        adapter.addItems(List.of(new ThemeEntity()));
        // Position 0 is the header's view type in this adapter.
        RecyclerView.ViewHolder header = adapter.onCreateViewHolder(new FrameLayout(store), adapter.getItemViewType(0));
        adapter.onBindViewHolder(header, 0);
        // The header's search button starts SearchThemesActivity even while no categories have
        // been given.
        header.itemView.findViewById(R.id.adapter_search).performClick();
        assertEquals(SearchThemesActivity.class.getName(), shadowOf(store).getNextStartedActivity().getComponent().getClassName());

        // Once categories arrive, rebinding the same holder makes the horizontal category list
        // visible.
        adapter.setCategories(store.getCatItems());
        adapter.onBindViewHolder(header, 0);
        assertEquals(View.VISIBLE, header.itemView.findViewById(R.id.hr_list).getVisibility());
    }

    @Test
    public void proThemeOpensOnlyAfterARewardedVideo() throws Exception {
        ThemesActivity store = Robolectric.buildActivity(ThemesActivity.class).setup().get();
        StoreFixture.waitFor(() -> count(store, 2) == 2);
        // Row 0 of the pro page; its name is kept to match against the theme handed to the detail
        // screen.
        View proTheme = row(store, 2, 0);
        String name = ((TextView) proTheme.findViewById(R.id.tv_theme_name)).getText().toString();

        // First try with no ad fill: confirming the dialog closes it, no activity starts and a
        // toast explains why.
        proTheme.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        StoreFixture.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(store).getNextStartedActivity());
        assertEquals("Ad not loaded yet", ShadowToast.getTextOfLatestToast());

        // With fill on, the same tap and confirmation lead to the APPLY_THEME intent carrying the
        // theme as JSON under "THEME".
        IronSource.fill = true;
        proTheme.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        StoreFixture.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        Intent detail = shadowOf(store).getNextStartedActivity();
        assertEquals("com.welrovan.smart.android.intent.action.APPLY_THEME", detail.getAction());
        assertEquals(name, ThemeEntity.fromString(detail.getStringExtra("THEME")).getName());
    }

    @Test
    public void searchedProThemeNameAsksForARewardedVideo() throws Exception {
        SearchThemesActivity search = Robolectric.buildActivity(SearchThemesActivity.class).setup().get();
        AutoCompleteTextView field = search.findViewById(R.id.et_search_theme);
        StoreFixture.waitFor(() -> field.getAdapter() != null);
        // The typed text narrows the suggestions to exactly one entry, which is then picked from
        // the drop-down.
        field.setText("arbo");
        StoreFixture.waitFor(() -> field.getAdapter().getCount() == 1);
        field.showDropDown();
        ListPopupWindow dropDown = ShadowListPopupWindow.getLatestListPopupWindow();
        StoreFixture.waitFor(() -> dropDown.getListView().getChildCount() == 1);
        dropDown.performItemClick(0);
        // Waits for either outcome, a dialog or a started activity, so a pro pick that opened the
        // detail directly fails on the assertions below instead of timing out.
        StoreFixture.waitFor(() -> ShadowDialog.getLatestDialog() != null || shadowOf(search).peekNextStartedActivity() != null);
        assertNull(shadowOf(search).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void searchProDialogClosesAfterTheRewardedVideo() throws Exception {
        // The "TAG" extra opens the search screen filtered to one tag, which yields two result
        // rows.
        SearchThemesActivity search = Robolectric.buildActivity(SearchThemesActivity.class,
                new Intent().putExtra("TAG", "MINIMAL")).setup().get();
        RecyclerView results = search.findViewById(R.id.recyclerView);
        StoreFixture.waitFor(() -> results.getChildCount() == 2);
        View carbon = results.getChildAt(0); // the newer of the two, and pro

        carbon.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        StoreFixture.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Without fill the dialog closes and nothing opens.
        assertNull(shadowOf(search).getNextStartedActivity());

        IronSource.fill = true;
        carbon.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        StoreFixture.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // With fill the detail receives the pro theme tapped in the results.
        assertEquals("Carbon", ThemeEntity.fromString(shadowOf(search).getNextStartedActivity().getStringExtra("THEME")).getName());
    }

    @Test
    public void proThemeOpensAfterARewardedVideoOnReturnFromSearch() throws Exception {
        ActivityController<ThemesActivity> controller = Robolectric.buildActivity(ThemesActivity.class).setup();
        ThemesActivity store = controller.get();
        StoreFixture.waitFor(() -> count(store, 2) == 2);
        // Row 0 of page 0 is the header; its search button queues the search intent that is
        // replayed below.
        row(store, 0, 0).findViewById(R.id.adapter_search).performClick();
        controller.pause().stop();
        // The search screen is built from the very intent the store fired, then closed with back
        // and destroyed.
        ActivityController<SearchThemesActivity> search =
                Robolectric.buildActivity(SearchThemesActivity.class, shadowOf(store).getNextStartedActivity()).setup();
        search.get().onBackPressed();
        search.pause().stop().destroy();
        // restart, start and resume bring the store back to the foreground; the rewarded flow must
        // still reach the detail screen after this round trip.
        controller.restart().start().resume();

        IronSource.fill = true;
        row(store, 2, 0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        StoreFixture.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(shadowOf(store).getNextStartedActivity());
    }

    @Test
    public void mineListsTheAppliedOwnThemeAndRefreshesOnInstall() throws Exception {
        ThemesActivity store = Robolectric.buildActivity(ThemesActivity.class).setup().get();
        StoreFixture.waitFor(() -> count(store, 0) == 9 && count(store, 3) == 1);
        // The first row of the installed page is the app's own theme, labelled and marked as
        // applied.
        View own = row(store, 3, 0);
        assertEquals("Default Theme", ((TextView) own.findViewById(R.id.tv_theme_name)).getText().toString());
        assertEquals(View.VISIBLE, own.findViewById(R.id.im_theme_applied).getVisibility());

        PackageInfo forest = new PackageInfo();
        forest.packageName = "com.example.theme.forest";
        // Installing the package and sending ACTION_PACKAGE_ADDED with its package URI makes the
        // page reload to two rows; the new one is not marked applied.
        shadowOf(store.getPackageManager()).installPackage(forest);
        store.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.theme.forest")));

        StoreFixture.waitFor(() -> count(store, 3) == 2);
        assertEquals(View.GONE, row(store, 3, 1).findViewById(R.id.im_theme_applied).getVisibility());
    }

    @Test
    public void promoNotificationThemeOpensItsDetail() throws Exception {
        // Fills the database so the promo theme can be read back and serialised as the
        // notification would carry it.
        StoreFixture.sync();
        String json = ThemesDatabase.getInstance(RuntimeEnvironment.getApplication()).themesDao()
                .getThemeByPackage("com.example.theme.ocean").toJSonString();
        Intent fromNotification = new Intent().putExtra("THEME", json).putExtra("FROM", "PROMO_NOTIFICATION");

        ThemesActivity store = Robolectric.buildActivity(ThemesActivity.class, fromNotification).setup().get();

        // With FROM set to PROMO_NOTIFICATION the store starts the detail screen during setup,
        // with no wait for its lists.
        Intent detail = shadowOf(store).getNextStartedActivity();
        assertEquals("Ocean Blue", ThemeEntity.fromString(detail.getStringExtra("THEME")).getName());
    }
}
