/*
 * Shows one theme's details: the screen loads the theme through the subclass's getThemeModel, then
 * fills in a title, an options menu, a full-screen pager of screenshots, a blurred backdrop and a
 * two-column grid of related themes. onCreate picks the dark or light style, builds the views and
 * grid, and passes initTheme as the callback. initTheme then asks ThemeUtils for related themes,
 * and that callback stores the launcher package, feeds the adapter and calls the subclass's
 * onLoaded. The grid and the pager switch between each other through onItemSelected and
 * onHideItemSelected, and the dark flag is the static field shared with ThemesCollectionActivity.
 */
package com.welrovan.smart.android.theme;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.bumptech.glide.Glide;
import com.welrovan.smart.android.theme.adapter.DetailsThemesAdapter;
import com.welrovan.smart.android.theme.api.db.ThemeEntity;
import com.welrovan.smart.android.theme.image.BlurBitmapTransform;
import com.welrovan.smart.android.theme.image.ThemeAssetUri;
import com.welrovan.smart.android.theme.utils.AppModel;
import com.welrovan.smart.android.theme.utils.ThemeUtils;
import com.welrovan.smart.android.theme.widget.FullImageView2;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;

import java.util.List;

public abstract class BaseThemeDetailActivity extends LocalizationActivity {
    /**
     * Request code for the system uninstall screen, matched again in onActivityResult.
     */
    private static final int UNINSTALL_REQUEST_CODE = 1;

    /**
     * Built in showOption, so it stays null until a theme has loaded; onBackPressed checks for
     * that.
     */
    private FloatingActionMenu circleMenu;

    /**
     * Container of the full-screen pager; whether it is visible decides what the back button does.
     */
    private View fullView;
    private ViewPager mViewPagerFull;
    /**
     * Target package for the back-navigation intent; the related-theme callback replaces this
     * default with the package of the returned AppModel.
     */
    private String LAUNCHER_PACKAGE = "com.welrovan.smart.android";
    private DetailsThemesAdapter recyclerAdapter;

    /**
     * Reads night mode from the current configuration and is always false below Lollipop; onCreate
     * uses it only as the default for the stored "dark" preference.
     */
    private boolean isSystemDark() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        int flag = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return flag == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Launches the details screen with the caller's value in the "theme_package" extra, which
     * makes onCreate reload the dark preference.
     */
    public static void start(Activity a, String from) {
        a.startActivity(getLaunchIntent(a).putExtra("theme_package", from));
    }

    /**
     * Prefers an activity in this app's own package that handles the APPLY_THEME action; if none
     * resolves or the lookup throws, the explicit FallbackThemeDetailActivity intent is returned.
     */
    public static Intent getLaunchIntent(Activity activity) {
        try {
            Intent intent = new Intent("com.welrovan.smart.android.intent.action.APPLY_THEME");
            intent.setPackage(activity.getPackageName());
            if (activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                return intent;
            }
        } catch (Exception ignored) {
        }
        return new Intent(activity, FallbackThemeDetailActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a launch carrying "theme_package" rereads the stored preference; otherwise the
        // static isDark keeps whatever value was last set.
        if (getIntent().hasExtra("theme_package")) {
            SharedPreferences pref = getApplicationContext().getSharedPreferences("_theme", Context.MODE_PRIVATE);
            ThemesCollectionActivity.isDark = pref.getBoolean("dark", isSystemDark());
        }
        // The style must be set before setContentView so the layout is inflated with it.
        setTheme(ThemesCollectionActivity.isDark ? R.style.ThemeListThemeFixedLightStatus : R.style.ThemeListThemeFixedLightStatus_Light);
        setContentView(R.layout.activity_theme_details);
        // The content stays hidden until initTheme has a non-null theme, so a failed load never
        // shows an empty page.
        findViewById(R.id.content).setVisibility(View.INVISIBLE);
        findViewById(R.id.btn_back).setOnClickListener(view -> onBackPressed());

        fullView = findViewById(R.id.frame_fullview);
        mViewPagerFull = findViewById(R.id.vp_themes_detail);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        fullView.setVisibility(View.INVISIBLE);
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(manager);

        recyclerAdapter = new DetailsThemesAdapter(this);
        // Grid items take one of the two columns; every other view type spans both, so with two
        // columns a header fills the full row.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (recyclerAdapter.getItemViewType(position) == DetailsThemesAdapter.TYPE_ITEM) {
                    return 1;
                } else {
                    return 2;
                }
            }
        });
        recyclerView.setAdapter(recyclerAdapter);

        // The subclass delivers the theme to initTheme, possibly later; the views above must
        // already exist when it does.
        getThemeModel(this::initTheme);
    }

    protected abstract void getThemeModel(ThemeUtils.ThemeReader callback);

    private void initTheme(ThemeEntity theme) {
        // The ThemeUtils refresh runs before the null check, so it happens on the error path too.
        ThemeUtils.get().update(getApplicationContext());
        // A missing theme shows a short error toast and closes the screen instead of leaving it
        // blank.
        if (theme == null) {
            Toast.makeText(this, "Error Occurred", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        ThemeUtils.updateThemeLaunch(getApplicationContext(), theme);
        findViewById(R.id.content).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.title_detail)).setText(theme.getName());
        showOption(theme);

        mViewPagerFull.setAdapter(new PromoPager(this, theme));

        ImageView blurView = findViewById(R.id.image_blur);

        // The callback may arrive after the screen is closed; it returns early then, since
        // Glide.with on a destroyed activity throws and the views are gone.
        ThemeUtils.get().getRelatedTheme(this, theme, (inst, list) -> {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            LAUNCHER_PACKAGE = inst.getPackageName();
            // Only the first screen is blurred into the backdrop; a theme with no screens leaves
            // the image view as it is.
            if (theme.getScreens().size() > 0) {
                // Installed and own themes read the screen from the theme package's own assets;
                // catalog themes load the screen value directly as a remote path.
                if (theme.getType() != ThemeEntity.ResourceType.TYPE_REMOTE) {
                    Glide.with(this).load(new ThemeAssetUri(theme.getPackageName(), theme.getScreens().get(0)))
                            .transform(new BlurBitmapTransform(getApplicationContext())).into(blurView);
                } else {
                    Glide.with(this).load(theme.getScreens().get(0))
                            .transform(new BlurBitmapTransform(getApplicationContext())).into(blurView);
                }
            }

            // The theme and its AppModel go to the adapter before the related list is added.
            recyclerAdapter.setTheme(theme, inst);
            recyclerAdapter.addItems(list);

            // onLoaded runs last, after the adapter is filled and the launcher package is known.
            onLoaded(inst);
        });
    }

    protected abstract void onLoaded(AppModel inst);

    /**
     * Looks up the platform "status_bar_height" dimension; returns 0 below KitKat or when the
     * resource id is not found.
     */
    public int getStatusBarHeight() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return 0;
        }
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Delete is offered only for installed themes: three buttons spread over 95 to 150 degrees, or
     * two buttons over 100 to 145 degrees with a different radius dimension.
     */
    private void showOption(ThemeEntity theme) {
        View overlay = findViewById(R.id.overlay);

        ImageView itemDelete = new ImageView(this);
        ImageView itemRate = new ImageView(this);
        ImageView itemShare = new ImageView(this);
        itemDelete.setImageResource(R.drawable.ic_theme_delete);
        itemRate.setImageResource(R.drawable.ic_theme_rateus);
        itemShare.setImageResource(R.drawable.ic_theme_share);
        // 5 dp of padding, for example 13 px at density 2.625 after dip2px rounds.
        int p = dip2px(this, 5);
        itemDelete.setPadding(p, p, p, p);
        itemRate.setPadding(p, p, p, p);
        itemShare.setPadding(p, p, p, p);

        // One builder is reused; each build() call wraps whatever content view was set just before
        // it.
        SubActionButton.Builder builder = new SubActionButton.Builder(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        itemDelete.setLayoutParams(params);
        itemRate.setLayoutParams(params);
        itemShare.setLayoutParams(params);

        if (theme.isInstalled(this)) {
            circleMenu = new FloatingActionMenu.Builder(this)
                    .setStartAngle(95).setEndAngle(150)
                    .setRadius(getResources().getDimensionPixelSize(R.dimen.action_menu_radius_))
                    .addSubActionView(builder.setContentView(itemDelete).build())
                    .addSubActionView(builder.setContentView(itemRate).build())
                    .addSubActionView(builder.setContentView(itemShare).build())
                    .attachTo(findViewById(R.id.btn_more))
                    .build();
        } else {
            circleMenu = new FloatingActionMenu.Builder(this)
                    .setStartAngle(100).setEndAngle(145)
                    .setRadius(getResources().getDimensionPixelSize(R.dimen.action_menu_radius))
                    .addSubActionView(builder.setContentView(itemRate).build())
                    .addSubActionView(builder.setContentView(itemShare).build())
                    .attachTo(findViewById(R.id.btn_more))
                    .build();
        }

        // Opening or closing the menu shows or hides the overlay through toggle.
        circleMenu.setStateChangeListener(new FloatingActionMenu.MenuStateChangeListener() {
            @Override
            public void onMenuOpened(FloatingActionMenu menu) {
                toggle(true);
            }

            @Override
            public void onMenuClosed(FloatingActionMenu menu) {
                toggle(false);
            }
        });

        // Tapping the overlay closes the menu with its animation.
        overlay.setOnClickListener(view -> circleMenu.close(true));
        // Each menu item closes the menu before it acts, so the overlay is hidden again.
        itemDelete.setOnClickListener(view -> {
            circleMenu.close(true);
            uninstallRequest(theme);
        });
        itemShare.setOnClickListener(view -> {
            circleMenu.close(true);
            ThemeUtils.shareLauncherTheme(this, theme.getPackageName(), theme.getName());
        });
        itemRate.setOnClickListener(view -> {
            circleMenu.close(true);
            ThemeUtils.openMarketPackage(this, theme.getPackageName());
        });
    }

    /**
     * Asks the system to uninstall the theme package with EXTRA_RETURN_RESULT, so the outcome
     * comes back to onActivityResult; if starting that screen throws, ThemeUtils.uninstall is used
     * and finishOnDelete is called at once.
     */
    private void uninstallRequest(ThemeEntity theme) {
        try {
            Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
            intent.setData(Uri.parse("package:" + theme.getPackageName()));
            intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
            startActivityForResult(intent, UNINSTALL_REQUEST_CODE);
        } catch (Exception e) {
            ThemeUtils.uninstall(this, theme.getPackageName());
            finishOnDelete();
        }
    }

    /**
     * Unregisters itself and clears the flag when it fires, so onDestroy does not unregister it a
     * second time.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent i) {
            context.unregisterReceiver(this);
            registered = false;
            finishOnDelete();
        }
    };
    private boolean registered = false;

    /**
     * Hook called once the theme is taken as deleted; it does nothing unless a subclass overrides
     * it.
     */
    protected void finishOnDelete() {
    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws for a receiver that is not registered, hence the flag check.
        if (registered) {
            unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == UNINSTALL_REQUEST_CODE) {
            // Only RESULT_OK counts as a deletion; a cancelled uninstall leaves the screen open.
            if (resultCode == RESULT_OK) {
                finishOnDelete();
            }
        }
    }

    /**
     * Stops the grid's auto-scroll, jumps the pager to the tapped item without animation, and
     * shows it full screen with the status bar hidden.
     */
    public void onItemSelected(int position) {
        disableAutoScroll();
        mViewPagerFull.setCurrentItem(position, false);
        fullView.setVisibility(View.VISIBLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void onHideItemSelected() {
        // The grid is moved to the page the user ended on before the pager is hidden.
        recyclerAdapter.setPosition(mViewPagerFull.getCurrentItem());
        fullView.setVisibility(View.INVISIBLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onBackPressed() {
        // Back closes the full-screen pager first, then an open menu, and only then leaves the
        // screen.
        if (fullView.getVisibility() == View.VISIBLE) {
            onHideItemSelected();
        } else {
            if (circleMenu != null && circleMenu.isOpen()) {
                circleMenu.close(true);
            } else {
                // With the "FROM" extra, the launcher's VIEW_THEME screen is started before
                // leaving; if that fails, the error is printed and back still proceeds.
                if (getIntent().hasExtra("FROM")) {
                    try {
                        Intent i = new Intent("com.welrovan.smart.android.intent.action.VIEW_THEME");
                        i.putExtra("from_theme", true);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.setPackage(LAUNCHER_PACKAGE);
                        startActivity(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                super.onBackPressed();
            }
        }
    }

    public void disableAutoScroll() {
        recyclerAdapter.disable();
    }

    /**
     * Below Lollipop the overlay fades its alpha in or out; from Lollipop on it uses a circular
     * reveal.
     */
    private void toggle(boolean show) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (show) {
                findViewById(R.id.overlay).setVisibility(View.VISIBLE);
                ObjectAnimator.ofFloat(findViewById(R.id.overlay), "alpha", 0f, 1f).start();
            } else {
                Animator disappearAnim = ObjectAnimator.ofFloat(findViewById(R.id.overlay), "alpha", 1f, 0f);
                disappearAnim.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        findViewById(R.id.overlay).setVisibility(View.GONE);
                    }
                });
                disappearAnim.start();
            }
            return;
        }
        final View menuLayout = findViewById(R.id.btn_more);
        final View toolbar = findViewById(R.id.content);
        final View main = findViewById(R.id.main);
        final View layoutButtons = findViewById(R.id.overlay);

        if (show) {
            // The reveal grows from the toolbar's top-right corner, offset by the menu button's
            // width, out to the diagonal of the main view, for example about 2202 px for 1080 by
            // 1920, so the circle covers it fully.
            int x = toolbar.getRight() - menuLayout.getWidth();
            int y = toolbar.getTop();
            int startRadius = 0;
            int endRadius = (int) Math.hypot(main.getWidth(), main.getHeight());

            Animator anim = ViewAnimationUtils.createCircularReveal(layoutButtons, x, y, startRadius, endRadius);

            layoutButtons.setVisibility(View.VISIBLE);
            anim.start();
        } else {
            int x = layoutButtons.getRight() - menuLayout.getWidth();
            int y = layoutButtons.getTop();
            // Hiding shrinks from the larger toolbar side down to 0, and the overlay is set GONE
            // only when the animation ends.
            int startRadius = Math.max(toolbar.getWidth(), toolbar.getHeight());
            int endRadius = 0;

            Animator anim = ViewAnimationUtils.createCircularReveal(layoutButtons, x, y, startRadius, endRadius);
            anim.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    layoutButtons.setVisibility(View.GONE);
                }
            });

            anim.start();
        }
    }

    /**
     * Converts dp to px with rounding: 5 dp at density 2.625 gives 13.125 + 0.5 = 13.625, cast
     * down to 13.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Pager adapter with one page per screen entry of the theme; tapping a page returns to the
     * grid.
     */
    private static class PromoPager extends PagerAdapter {
        private final ThemeEntity themePojo;
        private final BaseThemeDetailActivity activity;
        private final LayoutInflater mInflater;
        private List<String> screens;
        private ThemeEntity themeLocal;

        PromoPager(BaseThemeDetailActivity activity, ThemeEntity pojo) {
            this.activity = activity;
            this.themePojo = pojo;
            this.screens = themePojo.getScreens();
            // themeLocal is null for remote themes, which sends every page of such a theme to the
            // plain-string load.
            this.themeLocal = pojo.getType() == ThemeEntity.ResourceType.TYPE_REMOTE ? null : pojo;
            mInflater = activity.getLayoutInflater();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView;
            ImageView imageView;
            // A theme with a non-default ratio uses FullImageView2 sized by that ratio; otherwise
            // the plain full-item layout is used.
            if (themePojo.getRatio() != ThemeEntity.DEFAULT_RATIO) {
                itemView = mInflater.inflate(R.layout.item_pager_full_item_2, container, false);
                FullImageView2 lay = itemView.findViewById(R.id.image);
                lay.updateRatio(themePojo.getRatio());
                imageView = lay;
            } else {
                itemView = mInflater.inflate(R.layout.item_pager_full_item, container, false);
                imageView = itemView.findViewById(R.id.image);
            }
            // themeLocal is set for installed and own themes, whose screens are assets of their
            // package; every other page loads from the plain screen string below.
            if (themePojo.isInstalled(activity) && themeLocal != null) {
                // The application context ties these loads to the application rather than to the
                // activity's lifecycle.
                Glide.with(activity.getApplicationContext())
                        .load(new ThemeAssetUri(themePojo.getPackageName(), screens.get(position)))
                        .placeholder(ThemesCollectionActivity.isDark ? R.drawable.empty_screen_dark : R.drawable.empty_screen)
                        .error(ThemesCollectionActivity.isDark ? R.drawable.empty_screen_dark : R.drawable.empty_screen).into(imageView);
            } else {
                // Catalog themes load the screen value directly, with a 0.4 scale thumbnail
                // shown first.
                Glide.with(activity.getApplicationContext()).load(screens.get(position)).thumbnail(0.4f)
                        .placeholder(ThemesCollectionActivity.isDark ? R.drawable.empty_screen_dark : R.drawable.empty_screen)
                        .error(ThemesCollectionActivity.isDark ? R.drawable.empty_screen_dark : R.drawable.empty_screen)
                        .into(imageView);
            }
            itemView.setOnClickListener(v -> activity.onHideItemSelected());
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem returned; isViewFromObject depends on
            // that identity.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // The page count comes from the screens list taken from the theme when the adapter was
            // built.
            return screens.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }
}
