/*
 * Drives the theme detail screen: row 0 is a header for one theme set by setTheme, and later rows
 * are related themes from the base list. The header shows downloads, rating, a pager of the
 * theme's screenshots and a button that downloads, updates or applies the theme. The pager scrolls
 * itself every two seconds, bouncing between its ends, until a page tap calls disable. The adapter
 * keeps the current page in itemPos so that a rebind of row 0 restores it. Each setter calls
 * notifyItemChanged(0), so the header rebinds whenever the theme, the page or the scroll state
 * changes.
 */
package com.welrovan.smart.android.theme.adapter;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.welrovan.smart.android.theme.BaseThemeDetailActivity;
import com.welrovan.smart.android.theme.R;
import com.welrovan.smart.android.theme.ThemesCollectionActivity;
import com.welrovan.smart.android.theme.api.db.ThemeEntity;
import com.welrovan.smart.android.theme.image.ThemeAssetUri;
import com.welrovan.smart.android.theme.utils.AppModel;
import com.welrovan.smart.android.theme.utils.ThemeUtils;
import com.welrovan.smart.android.theme.widget.FullImageView;

import java.util.List;

import me.crosswall.lib.coverflow.core.PagerContainer;
import me.crosswall.lib.coverflow.core.Utils;

public class DetailsThemesAdapter extends BaseThemeAdapter {
	/**
	 * Null until setTheme is called; before then the header row is left unbound.
	 */
	private ThemeEntity mTheme;
	private AppModel appModel;
	
	private boolean disable = false, changed = false;
	/**
	 * The pager page to restore on each header bind; setPosition and the pager listener both write
	 * it.
	 */
	private int itemPos = 0;
	
	public DetailsThemesAdapter(Activity context) {
		super(context);
	}
	
	@Override
	public int getItemViewType(int position) {
		// Unlike in AllThemesAdapter, the header comes first even when the list is empty, so the
		// single row is then the header.
		if (position == 0) {
			return TYPE_HEADER;
		}
		if (mItemList.size() == 0) {
			return TYPE_EMPTY;
		}
		return TYPE_ITEM;
	}
	
	@Override
	public int getItemCount() {
		return mItemList.size() != 0 ? mItemList.size() + 1 : 1;
	}
	
	@Override
	protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent) {
		return new ThemeItemViewHolder(inflater.inflate(R.layout.adapter_item_theme, parent, false));
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == TYPE_HEADER) {
			return new HeaderViewHolder(inflater.inflate(R.layout.adapter_item_detail, parent, false));
		}
		return super.onCreateViewHolder(parent, viewType);
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (position > 0 && holder instanceof ThemeItemViewHolder) {
			ThemeItemViewHolder baseHolder = (ThemeItemViewHolder) holder;
			ThemeEntity pojo = mItemList.get(position - 1);
			// Passing true because position 0 is the header.
			baseHolder.onBind(mActivity, pojo, applied, true);
		} else if (position == 0 && holder instanceof HeaderViewHolder) {
			if (mTheme == null)
				return;
			HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
			headerViewHolder.onBind(this, mTheme, appModel);
			// Passing false jumps without animation, so the restored page shows at once.
			headerViewHolder.mViewPagerTop.setCurrentItem(itemPos, false);
			
			// Every rebind after disable() stops auto-scroll again. Since onBind sets scrollStep to 1
			// first, this has to run after it.
			if (disable) {
				headerViewHolder.scrollStep = 0;
				changed = false;
			}
		}
	}
	
	public void setTheme(ThemeEntity pojo, AppModel app) {
		mTheme = pojo;
		appModel = app;
		
		notifyItemChanged(0);
	}
	
	public void disable() {
		// Repeat calls return early and trigger no extra rebind.
		if (disable)
			return;
		disable = true;
		changed = true;
		notifyItemChanged(0);
	}
	
	@Override
	public void updatePackages() {
		notifyDataSetChanged();
	}
	
	public void setPosition(int position) {
		itemPos = position;
		notifyItemChanged(0);
	}
	
	private static class PromoPager extends PagerAdapter {
		private final LayoutInflater mInflater;
		List<String> screens;
		private final BaseThemeDetailActivity activity;
		private final ThemeEntity themePojo;
		
		PromoPager(BaseThemeDetailActivity activity, ThemeEntity pojo) {
			this.activity = activity;
			themePojo = pojo;
			screens = themePojo.getScreens();
			mInflater = activity.getLayoutInflater();
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View view = mInflater.inflate(R.layout.item_pager_full_item, container, false);
			FullImageView fullImageView = view.findViewById(R.id.image);
			// Only a non-default ratio is pushed to the image view.
			if (themePojo.getRatio() != ThemeEntity.DEFAULT_RATIO) {
				fullImageView.updateRatio(themePojo.getRatio());
			}
			// Installed and own themes keep their screens as assets of their package; others as URLs.
			Glide.with(activity.getApplicationContext())
					.load(themePojo.getType() == ThemeEntity.ResourceType.TYPE_REMOTE ? screens.get(position)
							: new ThemeAssetUri(themePojo.getPackageName(), screens.get(position)))
					.placeholder(ThemesCollectionActivity.isDark ? R.drawable.empty_screen_dark : R.drawable.empty_screen)
					.into(fullImageView);
			
			// A tap passes the page index to the detail activity.
			view.setOnClickListener(v -> activity.onItemSelected(position));
			container.addView(view);
			return view;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object obj) {
			container.removeView((View) obj);
		}
		
		@Override
		public int getCount() {
			// The page count equals the screenshot count; an empty list gives no pages, and the
			// scroll tick then stops at its count check.
			return screens.size();
		}
		
		@Override
		public boolean isViewFromObject(View v, Object o) {
			// Views serve as their own keys, since instantiateItem returns the view.
			return v == o;
		}
	}
	
	public static class HeaderViewHolder extends RecyclerView.ViewHolder {
		private final TextView tvDownload, tvRating;
		private final RatingBar ratingBar;
		
		final PagerContainer container;
		private ViewPager mViewPagerTop;
		
		/**
		 * A value of 1 or -1 is the direction of the next auto-scroll step.
		 */
		int scrollStep = 0;
		private ViewPager.OnPageChangeListener pageListener;
		/**
		 * Bound to the looper of the thread that builds the holder, so the ticks run on that
		 * thread.
		 */
		private final Handler mHandler = new Handler();
		private final Runnable mRunnable = new Runnable() {
			@Override
			public void run() {
				// A scrollStep of 0 means auto-scroll is stopped; returning without reposting ends the
				// loop.
				if (scrollStep == 0)
					return;
				int count = mViewPagerTop.getAdapter().getCount();
				if (count == 0)
					return;
				int currentItem = mViewPagerTop.getCurrentItem();
				// The ends turn the direction around: with 3 pages the sequence runs 0, 1, 2, 1,
				// 0, 1 and so on.
				if (currentItem >= count - 1) {
					scrollStep = -1;
				} else if (currentItem == 0) {
					scrollStep = 1;
				}
				int position = currentItem + scrollStep;
				// The modulo keeps a one-page pager at page 0: there the step becomes -1, and -1 %
				// 1 is 0.
				mViewPagerTop.setCurrentItem(position % count, true);
				// Reposts itself, so each tick schedules the next one.
				mHandler.postDelayed(mRunnable, 2000);
			}
		};
		
		public HeaderViewHolder(View v) {
			super(v);
			tvDownload = v.findViewById(R.id.item_theme_downloads);
			tvRating = v.findViewById(R.id.item_theme_rating);
			ratingBar = v.findViewById(R.id.item_theme_ratingbar);
			container = v.findViewById(R.id.pc_themes_detail);
			
			LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
			// Tints the third layer of the star drawable with a fixed colour.
			stars.getDrawable(2).setColorFilter(0xFF009BD3, PorterDuff.Mode.SRC_ATOP);
			
			// The tick runs only while the header is on a window: it ends when the row is recycled
			// or the screen closes, and starts again when the row comes back.
			v.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
				@Override
				public void onViewAttachedToWindow(View view) {
					// Removing first leaves at most one pending tick after repeated attaches.
					mHandler.removeCallbacks(mRunnable);
					if (scrollStep != 0)
						mHandler.postDelayed(mRunnable, 2000);
				}
				
				@Override
				public void onViewDetachedFromWindow(View view) {
					mHandler.removeCallbacks(mRunnable);
				}
			});
		}
		
		public void onBind(final DetailsThemesAdapter adapter, final ThemeEntity themePojo, AppModel app) {
			// The pager comes from the coverflow container and is fetched again on each bind.
			mViewPagerTop = container.getViewPager();
			// When the ratio differs from 1.688, the container height becomes 160 times the ratio
			// in dp: a ratio of 2 gives 320 dp, converted to pixels.
			if (themePojo.getRatio() != 1.688) {
				int h = (int) (160 * themePojo.getRatio());
				container.getLayoutParams().height = Utils.dpToPx(adapter.mActivity.getResources(), h);
			}
			// Zero downloads hides the count rather than showing "0+".
			if (themePojo.getDownloads() == 0) {
				tvDownload.setVisibility(View.INVISIBLE);
			} else {
				tvDownload.setText(themePojo.getDownloads() + "+");
			}
			double rating = themePojo.getRating();
			// Uses one decimal place, so a rating of 3.87 shows as "3.9".
			tvRating.setText(String.format("%.1f", rating));
			ratingBar.setRating((float) rating);
			
			// The header must be hosted by a BaseThemeDetailActivity, because this cast throws
			// otherwise.
			final BaseThemeDetailActivity context = (BaseThemeDetailActivity) itemView.getContext();
			
			mViewPagerTop.setAdapter(new PromoPager(context, themePojo));
			mViewPagerTop.setClipChildren(true);
			// Keeps every screenshot page alive, so pages are not rebuilt as the pager moves.
			mViewPagerTop.setOffscreenPageLimit(mViewPagerTop.getAdapter().getCount());
			// Each bind replaces the listener of the bind before.
			mViewPagerTop.removeOnPageChangeListener(pageListener);
			mViewPagerTop.addOnPageChangeListener(pageListener = new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}
				
				@Override
				public void onPageSelected(int position) {
					// Writes the field directly without notifying, so a later rebind returns to
					// the page the user or the tick reached.
					adapter.itemPos = position;
				}
				
				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
			
			// Tapping a page stops the automatic scrolling
			container.setPageItemClickListener(position -> adapter.disable());
			
			Button button = itemView.findViewById(R.id.item_btn);
			
			// A true value means the button sends the user to the theme's page. This happens when
			// the theme is not installed, or when it is installed with a lower version code than
			// the theme lists.
			boolean update = false;
			if (themePojo.isInstalled()) {
				int version = ThemeUtils.get().getVersionCode(context.getApplicationContext(), themePojo.getPackageName());
				if (themePojo.getVersion() > version) {
					update = true;
					button.setText(R.string.btn_update_theme);
				} else {
					button.setText(R.string.btn_apply_theme);
				}
			} else {
				update = true;
				button.setText(R.string.btn_download_now);
			}
			final boolean finalUpdate = update;
			
			button.setOnClickListener(v -> {
				// Without the launcher the theme cannot be applied, so the launcher's page opens
				// first.
				if (!ThemeUtils.get().isLauncherInstalled(context)) {
					ThemeUtils.openLauncherPage(context, app);
					return;
				}
				if (finalUpdate) {
					ThemeUtils.openThemePage(context, themePojo);
				} else {
					// If applying throws, the theme's own launch intent is tried instead; a
					// failure there is swallowed and the tap does nothing.
					try {
						ThemeUtils.applyTheme(context, themePojo.getPackageName());
					} catch (Exception e) {
						try {
							context.startActivity(context.getPackageManager().getLaunchIntentForPackage(themePojo.getPackageName()));
						} catch (Exception ignored) {
						}
					}
				}
			});
			
			// Each bind restarts auto-scroll in direction 1; onBindViewHolder may set it back to 0
			// after this call.
			scrollStep = 1;
			// Clearing first keeps a single pending tick across rebinds.
			mHandler.removeCallbacks(mRunnable);
			mHandler.postDelayed(mRunnable, 2000);
		}
	}
}
