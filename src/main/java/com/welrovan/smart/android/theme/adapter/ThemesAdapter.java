/*
 * Binds theme entities to cards built from adapter_item_theme, leaving the filling of each card to
 * the view holder's onBind, which gets the activity, the entity and the applied value. An empty
 * list is shown as one placeholder row of TYPE_EMPTY, and updatePackages only redraws the current
 * items without loading new ones.
 */
package com.welrovan.smart.android.theme.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welrovan.smart.android.theme.R;
import com.welrovan.smart.android.theme.api.db.ThemeEntity;

public class ThemesAdapter extends BaseThemeAdapter {

    public ThemesAdapter(Activity activity) {
        super(activity);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent) {
        return new ThemeItemViewHolder(inflater.inflate(R.layout.adapter_item_theme, parent, false));
    }


    @Override
    public int getItemViewType(int position) {
        // The view type depends only on whether the list is empty, so getItemCount must report 1
        // in that case for the placeholder to appear.
        if (mItemList.size() == 0) {
            return TYPE_EMPTY;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        if (mItemList.size() == 0) {
            return 1;
        } else {
            return mItemList.size();
        }
    }

    @Override
    public void updatePackages() {
        // Only rebinds the existing items, for example after the applied theme changes, and
        // reloads nothing.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ThemeItemViewHolder) {
            ThemeItemViewHolder itemHolder = (ThemeItemViewHolder) holder;
            ThemeEntity item = mItemList.get(position);
            itemHolder.onBind(mActivity, item, applied);
        }
    }
}
