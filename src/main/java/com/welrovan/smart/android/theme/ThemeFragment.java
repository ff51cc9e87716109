/*
 * Shows one page of the theme catalogue as a two-column grid under a header that shrinks and lifts
 * as the list scrolls. The page index comes from the arguments or from saved state. It picks the
 * adapter, the header title and whether the dark-mode switch is shown. The host must be a
 * ThemesCollectionActivity, which supplies the theme switch and the categories. Items come back
 * through RequestServiceImpl.loadTheme. A receiver registered in onAttach and removed in onDestroy
 * tells the adapter to refresh whenever packages change.
 */
package com.welrovan.smart.android.theme;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrovan.smart.android.theme.adapter.AllThemesAdapter;
import com.welrovan.smart.android.theme.adapter.BaseThemeAdapter;
import com.welrovan.smart.android.theme.adapter.MineThemeAdapter;
import com.welrovan.smart.android.theme.adapter.ThemesAdapter;
import com.welrovan.smart.android.theme.api.RequestServiceImpl;
import com.welrovan.smart.android.theme.api.db.ThemeEntity;
import com.welrovan.smart.android.theme.widget.StickySwitch;

import java.util.List;

import me.crosswall.lib.coverflow.core.Utils;

public class ThemeFragment extends Fragment
{
    /**
     * Argument key for the page index (0 to 3). It also indexes names, so it must stay within that
     * range.
     */
    protected static final String ARG_POSITION = "position";
    /**
     * Only the presence of this key matters, not its boolean value; setupRecyclerView checks it
     * with containsKey before giving categories to the page-0 adapter.
     */
    protected static final String ARG_CAT = "cats";
    protected int mPosition;
    protected RecyclerView mRecyclerView;
    private BroadcastReceiver mReceiver;
    protected BaseThemeAdapter recyclerAdapter;
    /**
     * These defaults are replaced in onViewCreated before any scroll callback can read them.
     */
    private float MAX_ELEVATION = 12f;
    private float MAX_HEIGHT_TO_SCROLL = 360f;
    private float MAX_TRANSLATE = 0;
    private int MAX_PADDING = 0;
    public final int[] names = {R.string.home_menu_item_themes, R.string.theme_nav_top, R.string.theme_nav_pro,
            R.string.theme_nav_mine};

    /**
     * Used for the first page, so that page's adapter also receives categories.
     */
    public static Fragment newInstance(int position, boolean cats)
    {
        Fragment fragment = new ThemeFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        b.putBoolean(ARG_CAT, cats);
        fragment.setArguments(b);
        return fragment;
    }

    public static Fragment newInstance(int position)
    {
        Fragment fragment = new ThemeFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Registration happens here, before any view exists, so broadcasts can arrive while
     * recyclerAdapter is still null.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        if (context instanceof Activity)
        {
            register((Activity) context);
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_fragment, container, false);
    }

    /**
     * The saved index is read in onViewCreated only when the arguments lack ARG_POSITION.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putInt(ARG_POSITION, mPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Arguments win over saved state; with neither, the method returns early and the page
        // stays empty with no adapter or scroll handling.
        if (getArguments() != null && getArguments().containsKey(ARG_POSITION))
        {
            mPosition = getArguments().getInt(ARG_POSITION);
        } else if (savedInstanceState != null)
        {
            mPosition = savedInstanceState.getInt(ARG_POSITION);
        } else
        {
            return;
        }
        final ThemesCollectionActivity activity =
                getActivity() == null || !(getActivity() instanceof ThemesCollectionActivity) ? null :
                        (ThemesCollectionActivity) getActivity();
        if (activity == null)
        {
            return;
        }
        view.findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
        // Header metrics, e.g. with MAX_ELEVATION 8 px: MAX_TRANSLATE = 160, MAX_PADDING =
        // (int)(160 / 0.6) = 266, and on a 2000 px tall screen MAX_HEIGHT_TO_SCROLL = 600.
        MAX_ELEVATION = Utils.dpToPx(activity.getResources(), 4);
        MAX_HEIGHT_TO_SCROLL = activity.getResources().getDisplayMetrics().heightPixels * 0.3f;
        MAX_TRANSLATE = MAX_ELEVATION * 20;
        MAX_PADDING = (int) (MAX_TRANSLATE / 0.6f);
        final View header = view.findViewById(R.id.header);
        final TextView tv = view.findViewById(R.id.header_title);
        mRecyclerView = view.findViewById(R.id.recyclerView);
        StickySwitch ss = view.findViewById(R.id.stickySwitch);
        // The dark-mode switch exists only on page 0 and from Lollipop up; flipping it to RIGHT
        // asks the activity for the dark theme.
        if (mPosition == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            ss.setDirection(ThemesCollectionActivity.isDark ? StickySwitch.Direction.RIGHT : StickySwitch.Direction.LEFT);
            ss.setOnSelectedChangeListener((direction, s) -> activity.switchTheme(direction == StickySwitch.Direction.RIGHT));
        } else
        {
            ss.setVisibility(View.INVISIBLE);
        }
        // This must run before the load request, because the callback's overload fills the
        // recyclerAdapter created here.
        setupRecyclerView(activity);
        mRecyclerView.setPadding(0, (int) MAX_TRANSLATE, 0, 0);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                // Scroll position is tracked as a running sum of deltas. It is reset to 0 whenever
                // the list can no longer scroll up, so rounding drift cannot leave the header half
                // collapsed at the top.
                mCurrentY += dy;
                if (!recyclerView.canScrollVertically(-1))
                {
                    mCurrentY = 0;
                }
                onScroll(header, tv, mCurrentY);
            }
        });
        tv.setText(names[mPosition]);
        RequestServiceImpl.get().loadTheme(activity, mPosition, list -> setupRecyclerView(activity, list));
    }

    /**
     * Accumulated vertical scroll of the list, in pixels, since it was last at the top.
     */
    private int mCurrentY = 0;

    /**
     * The header is restyled only when this value changes, so repeated scrolls past the
     * full-collapse point do no extra work.
     */
    private float mLastElevation = 0;

    /**
     * Maps scroll to a 0..1 fraction, capped at MAX_HEIGHT_TO_SCROLL. With the values above and
     * offsetY 300, scrollY = 0.5: elevation 4, translationZ 8, header moved up 160*0.5*0.15 = 12
     * px, list top padding (int)(266*0.6*0.5) = 79 and title size (1 - 0.25)*12 + 14 = 23 sp. At
     * scrollY 0 the title is 26 sp with padding 159; at 1 it is 20 sp with padding 0.
     */
    private void onScroll(View header, TextView tv, int offsetY)
    {
        float scrollY = Math.min(offsetY, MAX_HEIGHT_TO_SCROLL) / MAX_HEIGHT_TO_SCROLL;
        float currentElevation = MAX_ELEVATION * scrollY;
        if (Float.compare(mLastElevation, currentElevation) != 0)
        {
            mLastElevation = currentElevation;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                header.setElevation(mLastElevation);
                header.setTranslationZ(mLastElevation * 2);
            }
            float translate = MAX_TRANSLATE * scrollY * 0.15f;
            int max_padding = (int) (MAX_PADDING * 0.6f * (1 - scrollY));
            header.setTranslationY(-translate);
            mRecyclerView.setPadding(0, max_padding, 0, 0);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (1f - 0.5f * scrollY) * 12f + 14f);
        }
    }

    /**
     * The same receiver is registered twice: once for actions without data and once with the
     * package scheme.
     */
    protected void register(Activity context)
    {
        mReceiver = new PackageChangedReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welrovan.smart.android.intent.action.PACKGE_CHANGED");
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        if (context != null)
        {
            context.registerReceiver(mReceiver, intentFilter);
            // Package broadcasts carry a package: URI and match only a filter with that scheme.
            IntentFilter packageFilter = new IntentFilter(intentFilter);
            packageFilter.addDataScheme("package");
            context.registerReceiver(mReceiver, packageFilter);
        }
    }

    @Override
    public void onDestroy()
    {
        // One unregisterReceiver call removes every registration of this receiver, so both filters
        // from register are dropped.
        if (mReceiver != null && getActivity() != null)
        {
            getActivity().unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    /**
     * Runs when the load callback delivers items. It does nothing if the activity is finishing or
     * the view is gone by then.
     */
    private void setupRecyclerView(ThemesCollectionActivity activity, List<ThemeEntity> themeEntities)
    {
        if (activity == null || activity.isFinishing() || getView() == null)
        {
            return;
        }
        getView().findViewById(R.id.progressbar).setVisibility(View.GONE);
        recyclerAdapter.addItems(themeEntities);
        mRecyclerView.setAdapter(recyclerAdapter);
        if (recyclerAdapter instanceof AllThemesAdapter && getArguments() != null && getArguments().containsKey(ARG_CAT))
        {
            ((AllThemesAdapter) recyclerAdapter).setCategories(activity.getCatItems());
        }
    }

    private void setupRecyclerView(ThemesCollectionActivity activity)
    {
        final GridLayoutManager mLayout = new GridLayoutManager(activity, 2);
        mRecyclerView.setLayoutManager(mLayout);
        // Page 0 shows all themes, page 3 the user's own, and pages 1 and 2 the plain adapter.
        recyclerAdapter =
                mPosition == 0 ? new AllThemesAdapter(activity) : mPosition == 3 ? new MineThemeAdapter(activity) :
                        new ThemesAdapter(activity);
        mLayout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
        {
            @Override
            public int getSpanSize(int position)
            {
                // Regular theme items take one of the two columns; every other view type spans the
                // full row.
                return recyclerAdapter.getItemViewType(position) == BaseThemeAdapter.TYPE_ITEM ? 1 : 2;
            }
        });
    }

    /**
     * Refreshes installed-package state in the adapter; the null check covers broadcasts that
     * arrive before the view has been set up.
     */
    public class PackageChangedReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (recyclerAdapter != null)
            {
                recyclerAdapter.updatePackages();
            }
        }
    }
}
