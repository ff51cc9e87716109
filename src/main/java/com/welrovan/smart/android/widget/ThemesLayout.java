/*
 * Shows a horizontal strip of promoted themes fetched through ThemeUtils, with a button that opens
 * the full themes screen. onFinishInflate wires the RecyclerView to a ThemeAdapter. After that,
 * load and reload fetch the themes asynchronously. They hide the whole layout when none arrive,
 * and otherwise reverse the list before handing it to the adapter. Tapping an item opens that
 * theme's detail page.
 */
package com.welrovan.smart.android.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.welrovan.smart.android.R;
import com.welrovan.smart.android.settings.ui.ThemeDetailActivity;
import com.welrovan.smart.android.settings.ui.ThemesActivity;
import com.welrovan.smart.android.theme.BaseThemeDetailActivity;
import com.welrovan.smart.android.theme.adapter.BaseThemeAdapter;
import com.welrovan.smart.android.theme.api.db.ThemeEntity;
import com.welrovan.smart.android.theme.utils.AppModel;
import com.welrovan.smart.android.theme.utils.ThemeUtils;

import java.util.Collections;
import java.util.List;

public class ThemesLayout extends LinearLayout {

    public ThemesLayout(Context context) {
        super(context);
    }

    public ThemesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemesLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ThemesLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Both fields stay null until onFinishInflate runs outside edit mode, which is why load and
     * reload return early when either is missing.
     */
    private ThemeAdapter adapter;
    RecyclerView recyclerView;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Layout previews skip the view lookup and adapter setup, so the fields stay null there.
        if (isInEditMode()) return;

        recyclerView = findViewById(R.id.recyclerView);
        // The hosting context must be an Activity, because the cast throws otherwise; the adapter
        // uses it to start detail screens.
        adapter = new ThemeAdapter((Activity) getContext());

        LinearLayoutManager phoneLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(phoneLayoutManager);
        recyclerView.setAdapter(adapter);

        findViewById(R.id.btn_side_more).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                getContext().startActivity(new Intent(getContext(), ThemesActivity.class));
            }
        });
    }

    public void load() {
        if (adapter == null || recyclerView == null) return;

        ThemeUtils.get().getPromoThemes(getContext(), new ThemeUtils.ThemesReader() {
            @Override
            public void onThemes(AppModel application, List<ThemeEntity> themes) {
                if (themes == null || themes.size() == 0) {
                    setVisibility(GONE);
                } else {
                    setVisibility(VISIBLE);
                    // Reverses the received list in place before the adapter gets it, so items
                    // appear in the opposite order to how they arrived.
                    Collections.reverse(themes);
                    adapter.addItems(themes);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    public void reload() {
        if (adapter == null || recyclerView == null) return;

        // getCount reports only real items, whereas getItemCount reports one for an empty list, so
        // this branch fetches only when nothing has been loaded yet.
        if (adapter.getCount() <= 0) {
            ThemeUtils.get().getPromoThemes(getContext(), (application, themes) -> {
                if (themes == null || themes.size() == 0) {
                    setVisibility(GONE);
                } else {
                    setVisibility(VISIBLE);
                    Collections.reverse(themes);
                    adapter.addItems(themes);
                    adapter.notifyDataSetChanged();
                    // The scroll is posted so that it runs after the RecyclerView has laid out the
                    // new items; with 5 themes it jumps to position 4, the last item of the
                    // reversed list.
                    recyclerView.post(() -> {
                        recyclerView.scrollToPosition(themes.size() - 1);
                    });
                }
            });
        } else {
            // When themes are already loaded, the layout is shown again and animates to the last
            // item instead of fetching.
            setVisibility(VISIBLE);
            recyclerView.post(() -> {
                recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
            });
        }
    }

    public static class ThemeAdapter extends BaseThemeAdapter {
        /**
         * Target pixel size for the thumbnail load; the constructor replaces these initial values
         * with dpToPx of 150 and 180.
         */
        private int sizeW = 150, height = 202;

        public ThemeAdapter(Activity activity) {
            super(activity);
            sizeW = dpToPx(activity, 150);
            height = dpToPx(activity, 180);
        }

        @Override
        protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent) {
            return new ThemeItemViewHolder(inflater.inflate(R.layout.item_theme_side, parent, false));
        }

        @SuppressWarnings("rawtypes")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only real item holders are bound; any other holder is left as it is.
            if (holder instanceof ThemeItemViewHolder) {
                ThemeItemViewHolder hld = (ThemeItemViewHolder) holder;

                final ThemeEntity entity = mItemList.get(position);

                hld.tvName.setText(entity.getName());
                // The download count and the applied marker are always hidden in this strip.
                hld.tvDownloads.setVisibility(GONE);
                hld.imApplied.setVisibility(GONE);

                // Glide is tied to the application context rather than the item view. It shows a
                // thumbnail at 40% size first, and empty_cover if the load fails.
                RequestBuilder<Drawable> builder = Glide.with(hld.itemView.getContext().
                        getApplicationContext()).load(entity.getThumb()).
                        thumbnail(0.4f).error(R.drawable.empty_cover);

                builder.override(sizeW, height).fitCenter().into(hld.imImage);

                hld.itemView.setOnClickListener(view -> {
                    // Inside a theme detail screen, the page opens through ThemeUtils. Elsewhere,
                    // ThemeDetailActivity starts for result with request code 36 and the entity as
                    // JSON under THEME.
                    if (mActivity instanceof BaseThemeDetailActivity)
                        ThemeUtils.openThemePage(mActivity, entity);
                    else
                        mActivity.startActivityForResult(new Intent(mActivity, ThemeDetailActivity.class).putExtra("THEME", entity.toJSonString()), 36);
                });
            }
        }

        @Override
        public void updatePackages() {
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            int size = mItemList.size();
            // Reports one item for an empty list, so the RecyclerView still requests a view at
            // position 0.
            return size == 0 ? 1 : size;
        }

        @Override
        public int getItemViewType(int position) {
            // View type 1 marks that empty-list slot; real items use type 0.
            if (mItemList.size() == 0) return 1;
            return 0;
        }

        public int getCount() {
            return mItemList.size();
        }
    }
}
