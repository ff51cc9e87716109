/*
 * Shows the theme packages found on the device as cards, marks the one currently applied and acts
 * on a tap. updatePackages first re-reads the applied theme package and then loads the installed
 * themes through ProUtils, adding them and refreshing the list. onBindViewHolder fills each card:
 * name, a rounded thumbnail loaded by Glide through ThemeAssetUri, the applied marker, and side
 * padding that alternates by position. A tap goes to onApplyThemeClicked, which offers a reset
 * dialog, opens an in-app detail screen, or hands the theme to the launcher.
 */
package com.welrovan.smart.android.theme.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.welrovan.smart.android.theme.BaseThemeDetailActivity;
import com.welrovan.smart.android.theme.R;
import com.welrovan.smart.android.theme.api.db.ThemeEntity;
import com.welrovan.smart.android.theme.image.ThemeAssetUri;
import com.welrovan.smart.android.theme.utils.ProUtils;
import com.welrovan.smart.android.theme.utils.ThemeUtils;

public class MineThemeAdapter extends BaseThemeAdapter {

    protected final int[] size;

    /**
     * Field initializers run after super(activity) returns, so this read relies on mActivity
     * already being set by the superclass constructor; updatePackages refreshes the value later.
     */
    private String applied = ThemeUtils.get().getThemePackage(mActivity.getApplicationContext());

    public MineThemeAdapter(Activity activity) {
        super(activity);

        // The card width is a bit under half the screen width, and the height keeps a fixed ratio
        // to it; for a 1080 px wide screen, 1080 / 2.1 = 514.28 gives 514 and 514.28 * 1.6166
        // gives 831.
        float width = mActivity.getResources().getDisplayMetrics().widthPixels / 2.1f;
        this.size = new int[]{(int) (width), (int) (width * 1.6166f)};

    }

    @Override
    public int getItemViewType(int position) {
        // An empty list still yields one row of TYPE_EMPTY, matching the count of 1 from
        // getItemCount, so a placeholder is shown instead of a blank list.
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
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MineThemeItemViewHolder) {
            MineThemeItemViewHolder itemHolder = (MineThemeItemViewHolder) holder;
            ThemeEntity item = mItemList.get(position);
            itemHolder.tvName.setText(item.getName());

            // Even positions count as the left column: the outer side gets double padding and the
            // inner side single, e.g. with initPadding 8 a left card gets (16, 8, 8, 8) and a
            // right card (8, 8, 16, 8).
            boolean isLeft = position % 2 == 0;
            itemHolder.itemView.setPadding(
                    isLeft ? itemHolder.padding : itemHolder.initPadding,
                    itemHolder.initPadding,
                    isLeft ? itemHolder.initPadding : itemHolder.padding,
                    itemHolder.initPadding);

            // The corner radius is tied to the card's base padding, twice its value.
            RequestOptions requestOption = new RequestOptions().transform(new CenterCrop(),
                    new RoundedCorners(itemHolder.initPadding * 2));

            // Thumbnails of TYPE_RESOURCE themes are read from the theme's own package, while
            // TYPE_LOCAL thumbnails come from this app's package.
            if (item.getType() == ThemeEntity.ResourceType.TYPE_RESOURCE) {
                Glide.with(mActivity.getApplicationContext()).load(new ThemeAssetUri(item.getPackageName(), item.getThumb())).apply(requestOption).into(itemHolder.imImage);
            } else if (item.getType() == ThemeEntity.ResourceType.TYPE_LOCAL) {
                Glide.with(mActivity.getApplicationContext()).load(new ThemeAssetUri(mActivity.getPackageName(), item.getThumb())).apply(requestOption).into(itemHolder.imImage);
            }
            // The marker compares against the package cached in applied, so it is only as current
            // as the last constructor run or updatePackages call.
            itemHolder.imApplied.setVisibility(item.isApplied(applied) ? View.VISIBLE : View.GONE);

            itemHolder.itemView.setOnClickListener(view -> onApplyThemeClicked(item.getPackageName()));
        }
    }

    private void showAlertDefault(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.reset_theme_title)
                .setMessage(R.string.reset_theme_message)
                .setPositiveButton(R.string.reset_btn_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Confirming the reset applies the package named here, the same one that
                        // onApplyThemeClicked routes to this dialog.
                        ThemeUtils.applyTheme(activity, "com.welrovan.smart.android");
                    }
                })
                .setNegativeButton(R.string.reset_btn_no, null)
                .create()
                .show();
    }

    /**
     * Static, so it can be shown from any Activity; the positive button opens the market page for
     * the launcher package.
     */
    public static void noLauncherInstalled(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.launcher_name)
                .setMessage(R.string.launcher_info)
                .setPositiveButton(R.string.btn_download_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        ThemeUtils.openMarketPackage(activity, "com.welrovan.smart.android");
                    }
                })
                .setNegativeButton(R.string.btn_install_later, null)
                .create()
                .show();
    }

    /**
     * The order of checks matters: the reset package is caught first, builds whose package name
     * ends in ".beta" or contains "example" open the detail screen without needing the launcher,
     * and only then is the launcher required.
     */
    public void onApplyThemeClicked(String pkg) {
        if (pkg.equals("com.welrovan.smart.android")) {
            showAlertDefault(mActivity);
        } else if (mActivity.getPackageName().endsWith(".beta") || mActivity.getPackageName().contains("example")) {
            BaseThemeDetailActivity.start(mActivity, pkg);
        } else {
            if (!ThemeUtils.get().isLauncherInstalled(mActivity)) {
                noLauncherInstalled(mActivity);
                return;
            }
            try {
                // The apply action is sent only to the theme package; if starting it throws, the
                // theme's launch intent is tried instead, and a failure there is swallowed so the
                // tap does nothing.
                Intent intent = new Intent("com.welrovan.smart.android.intent.action.APPLY_THEME");
                intent.setPackage(pkg);
                mActivity.startActivity(intent);
            } catch (Exception e) {
                try {
                    mActivity.startActivity(mActivity.getPackageManager().getLaunchIntentForPackage(pkg));
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent) {
        return new MineThemeItemViewHolder(inflater.inflate(R.layout.adapter_item_theme_local, parent, false));
    }

    private static class MineThemeItemViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvName;
        private final ImageView imImage;
        private final ImageView imApplied;
        final int initPadding;
        final int padding;

        public MineThemeItemViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_theme_name);
            imImage = itemView.findViewById(R.id.im_theme_thumb);
            imApplied = itemView.findViewById(R.id.im_theme_applied);

            // The start padding is read once when the view is inflated, before onBindViewHolder
            // changes it, so recycled holders still alternate from the layout's original value.
            initPadding = itemView.getPaddingStart();
            padding = initPadding * 2;
        }
    }

    @Override
    public void updatePackages() {
        // The applied package is refreshed before the reload so that rebinding after the callback
        // shows the marker on the current theme.
        applied = ThemeUtils.get().getThemePackage(mActivity.getApplicationContext());

        ProUtils.INSTANCE.getInstalledThemes(mActivity.getApplicationContext(), themeKeys -> {
            addItems(themeKeys);
            notifyDataSetChanged();
        });
    }
}
