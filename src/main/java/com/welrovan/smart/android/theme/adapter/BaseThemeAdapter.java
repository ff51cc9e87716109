/*
 * Shared base for the theme list adapters. It owns the theme list, the inflater, the host activity
 * and the package of the applied theme, and maps the three view types to holders. Subclasses
 * supply the item holder, the item count and the type mapping, and usually replace the header
 * holder with their own. ThemeItemViewHolder draws one theme card: it loads the thumbnail with
 * Glide, marks applied and premium state, and routes a tap by the kind of host activity.
 */
package com.welrovan.smart.android.theme.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.welrovan.smart.android.theme.BaseThemeDetailActivity;
import com.welrovan.smart.android.theme.R;
import com.welrovan.smart.android.theme.SearchThemeActivity;
import com.welrovan.smart.android.theme.ThemesCollectionActivity;
import com.welrovan.smart.android.theme.api.db.ThemeEntity;
import com.welrovan.smart.android.theme.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * Header and empty types share the empty layout here; subclasses override onCreateViewHolder
	 * to give the header its own layout.
	 */
	protected final static int TYPE_HEADER = 2;
	protected final static int TYPE_EMPTY = 1;
	
	public final static int TYPE_ITEM = 0;
	
	protected final Activity mActivity;
	/**
	 * Holds theme rows only; subclasses put a header at position 0, so row p shows mItemList.get(p
	 * - 1).
	 */
	protected final List<ThemeEntity> mItemList = new ArrayList<ThemeEntity>();
	protected final LayoutInflater inflater;
	
	/**
	 * Read once in the constructor; item holders compare each theme to it to decide whether to
	 * show the applied mark.
	 */
	protected String applied;
	
	public BaseThemeAdapter(Activity context) {
		mActivity = context;
		inflater = LayoutInflater.from(context);
		applied = ThemeUtils.get().getThemePackage(mActivity);
	}
	
	public void addItems(List<ThemeEntity> items) {
		// Replaces rather than appends and does not notify, so rows change only after a notify
		// call such as updatePackages.
		mItemList.clear();
		mItemList.addAll(items);
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == TYPE_HEADER) {
			View v = inflater.inflate(R.layout.adapter_item_empty, parent, false);
			return new HeaderViewHolder(v);
		} else if (viewType == TYPE_EMPTY) {
			View v = inflater.inflate(R.layout.adapter_item_empty, parent, false);
			return new HeaderViewHolder(v);
		} else if (viewType == TYPE_ITEM) {
			return onCreateItemViewHolder(parent);
		}
		// Any type other than the three constants fails here at holder creation.
		throw new RuntimeException("Invalid view type " + viewType);
	}
	
	protected abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent);
	
	public abstract void updatePackages();
	
	public static int dpToPx(Context context, int dp) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		// Rounds to the nearest pixel: 16 dp at density 2.75 gives 44 px.
		return Math.round(dp * (displayMetrics.density));
	}
	
	public static class HeaderViewHolder extends RecyclerView.ViewHolder {
		public HeaderViewHolder(View v) {
			super(v);
		}
	}
	
	public static class ThemeItemViewHolder extends RecyclerView.ViewHolder {
		
		public final TextView tvName, tvDownloads;
		public final ImageView imImage, imApplied, imPro;
		
		/**
		 * Horizontal padding taken from the layout; rows double it on one side so that alternate
		 * rows mirror each other.
		 */
		final int initPadding;
		final int padding;
		
		public ThemeItemViewHolder(View v) {
			super(v);
			tvName = v.findViewById(R.id.tv_theme_name);
			imImage = v.findViewById(R.id.im_theme_thumb);
			imApplied = v.findViewById(R.id.im_theme_dl);
			imPro = v.findViewById(R.id.im_theme_pro);
			tvDownloads = v.findViewById(R.id.theme_downloads);
			
			initPadding = v.getPaddingStart();
			padding = initPadding * 2;
		}
		
		/**
		 * With no header, even positions get the wider left padding.
		 */
		public void onBind(Activity activity, final ThemeEntity themePojo, String _applied) {
			onBind(activity, themePojo, _applied, false);
		}
		
		public void onBind(final Activity activity, final ThemeEntity themePojo, String _applied, boolean headerExists) {
			boolean fixWidth = false;
			// The parity flips when a header exists, so themes 0, 2, 4 of the list always get the
			// wider left side. With initPadding 8, those rows get left 16 and right 8, and the
			// others get left 8 and right 16.
			if (getBindingAdapterPosition() % 2 == (headerExists ? 1 : 0)) {
				fixWidth = true;
			}
			itemView.setPadding(fixWidth ? padding : initPadding, initPadding, fixWidth ? initPadding : padding, initPadding);
			
			tvName.setText(themePojo.getName());
			
			// The corner radius follows the layout padding at twice initPadding.
			RequestOptions requestOptions = new RequestOptions().transform(new CenterCrop(), new RoundedCorners(initPadding * 2));
			
			Glide.with(itemView.getContext().getApplicationContext())
					.load(themePojo.getThumb())
					.thumbnail(0.4f)
					.apply(requestOptions)
					.placeholder(ThemesCollectionActivity.isDark ? R.drawable.empty_cover_dark : R.drawable.empty_cover)
					.error(ThemesCollectionActivity.isDark ? R.drawable.empty_cover_dark : R.drawable.empty_cover)
					.into(imImage);
			
			ImageView im = itemView.findViewById(R.id.im_play_store);
			// The layout may lack this icon, so it is set only when found.
			if (im != null) {
				im.setImageResource(themePojo.isInstalled() ? R.drawable.ic_download_done : R.drawable.ic_theme_google_play);
			}
			// Downloads show with a plus sign: 500 becomes "500+".
			tvDownloads.setText(themePojo.getDownloads() + "+");
			
			imApplied.setVisibility(themePojo.isApplied(_applied) ? View.VISIBLE : View.INVISIBLE);
			// The premium badge is hidden on the detail screen and for the applied theme.
			imPro.setVisibility(themePojo.isPremium() && !themePojo.isApplied(_applied) && !(activity instanceof BaseThemeDetailActivity) ? View.VISIBLE : View.GONE);
			
			if (themePojo.isPremium() && !themePojo.isApplied(_applied)) {
				Glide.with(imPro).asGif().load(R.drawable.ic_pro_anim).into(imPro);
			} else {
				// Clearing the image stops a recycled holder from keeping the animation of an
				// earlier premium theme.
				imPro.setImageResource(0);
			}
			
			itemView.setOnClickListener(v -> {
				// Hosts are checked in this order. A detail screen opens the theme's page, and the
				// collection and search screens open their own detail view. Any other host
				// launches the detail screen for a result, passing the theme as JSON.
				if (activity instanceof BaseThemeDetailActivity) {
					ThemeUtils.openThemePage(activity, themePojo);
				} else if (activity instanceof ThemesCollectionActivity) {
					((ThemesCollectionActivity) activity).openThemeDetail(themePojo);
				} else if (activity instanceof SearchThemeActivity) {
					((SearchThemeActivity) activity).openThemeDetail(themePojo);
				} else {
					activity.startActivityForResult(BaseThemeDetailActivity.getLaunchIntent(activity).putExtra("THEME", themePojo.toJSonString()), 36);
				}
			});
		}
	}
}
