/*
 * Feeds a RecyclerView with a discover header above a list of themes. Position 0 is the header,
 * and each later position p binds theme p - 1 from the inherited list. The header carries a search
 * bar and a strip of exactly four category images set through setCategories. Each image opens the
 * search screen with that category's tag. When the theme list is empty, the only row is the empty
 * view and no header is drawn; getSearchIntent lets a ThemesCollectionActivity host supply its own
 * search intent.
 */
package com.welrovan.smart.android.theme.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.welrovan.smart.android.theme.R;
import com.welrovan.smart.android.theme.SearchThemeActivity;
import com.welrovan.smart.android.theme.ThemesCollectionActivity;
import com.welrovan.smart.android.theme.api.db.ThemeEntity;
import com.welrovan.smart.android.theme.utils.CatItem;

import java.util.ArrayList;

public class AllThemesAdapter extends BaseThemeAdapter {
	/**
	 * Holds either exactly four categories or none, as setCategories builds it, and stays null
	 * until setCategories is first called.
	 */
	private ArrayList<CatItem> cItems;
	
	public AllThemesAdapter(Activity context) {
		super(context);
	}
	
	@Override
	public int getItemViewType(int position) {
		// An empty list turns the sole row into the empty view, so the header with its search bar
		// only appears once themes are loaded.
		if (mItemList.size() == 0) {
			return TYPE_EMPTY;
		}
		if (position == 0) {
			return TYPE_HEADER;
		}
		return TYPE_ITEM;
	}
	
	@Override
	public int getItemCount() {
		// One extra row is added for the header: 10 themes give 11 rows, and no themes give 1 row
		// for the empty view.
		return mItemList.size() != 0 ? mItemList.size() + 1 : 1;
	}
	
	@Override
	protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent) {
		return new ThemeItemViewHolder(inflater.inflate(R.layout.adapter_item_theme, parent, false));
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == TYPE_HEADER) {
			return new HeaderViewHolder(inflater.inflate(R.layout.adapter_item_discover, parent, false));
		}
		// Other types fall to the base class: TYPE_ITEM goes to onCreateItemViewHolder and
		// TYPE_EMPTY to the empty layout.
		return super.onCreateViewHolder(parent, viewType);
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The empty-view holder is the base class's HeaderViewHolder, not this class's, so it
		// matches neither branch and nothing is bound to it.
		if (position > 0 && holder instanceof ThemeItemViewHolder) {
			ThemeItemViewHolder baseHolder = (ThemeItemViewHolder) holder;
			ThemeEntity pojo = mItemList.get(position - 1);
			// Passing true tells the holder that position 0 is the header, so odd positions get
			// the wider left padding.
			baseHolder.onBind(mActivity, pojo, applied, true);
		} else if (position == 0 && holder instanceof HeaderViewHolder) {
			// Fewer than four categories hides the strip and binds the search bar alone, since the
			// header fills exactly four fixed image slots.
			if (cItems == null || cItems.size() < 4) {
				holder.itemView.findViewById(R.id.hr_list).setVisibility(View.GONE);
				((HeaderViewHolder) holder).onBind(mActivity, new ArrayList<CatItem>());
				return;
			}
			holder.itemView.findViewById(R.id.hr_list).setVisibility(View.VISIBLE);
			HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
			headerViewHolder.onBind(mActivity, cItems);
		}
	}
	
	public void setCategories(ArrayList<CatItem> cItems) {
		// A list of three or fewer leaves this empty, which hides the strip in onBindViewHolder;
		// longer lists are cut to their first four.
		this.cItems = new ArrayList<CatItem>();
		if (cItems.size() >= 4) {
			for (int i = 0; i < 4; i++) {
				this.cItems.add(cItems.get(i));
			}
		}
		// Only the header row is redrawn; theme rows keep their views.
		notifyItemChanged(0);
	}
	
	public static class HeaderViewHolder extends RecyclerView.ViewHolder {
		/**
		 * Slot order follows cItems order, so category i goes to ids[i].
		 */
		private final int[] ids = {R.id.category_1, R.id.category_2, R.id.category_3, R.id.category_4};
		private final View searchBar;
		
		public HeaderViewHolder(View v) {
			super(v);
			searchBar = v.findViewById(R.id.adapter_search);
			// These names must equal the strings paired in the search bar click below, or the
			// shared-element animation cannot match the views.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				searchBar.setTransitionName("search_bar");
				v.findViewById(R.id.im_search).setTransitionName("search_icon");
				v.findViewById(R.id.tv_search).setTransitionName("text");
			}
		}
		
		public void onBind(Activity activity, ArrayList<CatItem> cItems) {
			((TextView) itemView.findViewById(R.id.tv_search)).setText(activity.getString(R.string.setting_title_search) + " " + activity.getString(R.string.setting_title_theme));
			int i = 0;
			for (final CatItem catItem : cItems) {
				// ids has four slots, so this relies on cItems holding at most four entries, which
				// setCategories ensures.
				ImageView imageView = itemView.findViewById(ids[i++]);
				RequestOptions requestOptions = new RequestOptions().transform(new CenterCrop(), new RoundedCorners(16));
				Glide.with(itemView.getContext()).load(catItem.getUrl()).apply(requestOptions).thumbnail(0.4f).into(imageView);
				// The category's tag travels as the "TAG" extra on the search intent.
				imageView.setOnClickListener(v -> activity.startActivity(getSearchIntent(activity).putExtra("TAG", catItem.getTag())));
			}
			searchBar.setOnClickListener(v -> {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					// Shared-element transitions exist from Lollipop on; older versions start
					// search without the animation.
					activity.startActivity(getSearchIntent(activity), ActivityOptionsCompat.makeSceneTransitionAnimation(activity, new Pair<View, String>(v, "search_bar"), new Pair<View, String>(itemView.findViewById(R.id.im_search), "search_icon"), new Pair<View, String>(itemView.findViewById(R.id.tv_search), "text")).toBundle());
				} else {
					activity.startActivity(getSearchIntent(activity));
				}
			});
		}
	}
	
	/**
	 * A ThemesCollectionActivity host builds its own search intent; any other activity gets a
	 * plain intent for SearchThemeActivity.
	 */
	static Intent getSearchIntent(Activity activity) {
		if (activity instanceof ThemesCollectionActivity) {
			return ((ThemesCollectionActivity) activity).getSearchIntent();
		} else {
			return new Intent(activity, SearchThemeActivity.class);
		}
	}
	
	@Override
	public void updatePackages() {
		// Rebinds every row, the header included.
		notifyDataSetChanged();
	}
}
