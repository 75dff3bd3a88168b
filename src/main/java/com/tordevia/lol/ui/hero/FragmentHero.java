/*
 * Shows a paged, pull-to-refresh list of hero strategy articles whose source site and article type
 * come from two stored preferences. onPaged turns those preferences into a category key and serves
 * the first load from the database cache when it can. Otherwise it parses the chosen site, swaps
 * in bundled images and rewrites the cache on a refresh. Tapping the title bar opens a filter
 * dialog whose confirmed changes update the title and reload the list; tapping a row opens the
 * article in WebActivity.
 */
package com.tordevia.lol.ui.hero;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevia.core.db.DbHelper;
import com.tordevia.core.log.Logger;
import com.tordevia.core.ui.base.fragment.FragmentPagePull;
import com.tordevia.core.ui.view.RotateImageView;
import com.tordevia.core.utils.ResourceUtils;
import com.tordevia.lol.LOLApplication;
import com.tordevia.lol.R;
import com.tordevia.lol.parse.Parse178;
import com.tordevia.lol.parse.ParseDuowan;
import com.tordevia.lol.po.POArticle;
import com.tordevia.lol.preference.PreferenceKeys;
import com.tordevia.lol.preference.PreferenceUtils;
import com.tordevia.lol.ui.base.WebActivity;
import com.tordevia.lol.ui.strategy.SpinnerDialogStrategy;

import java.util.ArrayList;
import java.util.List;

public class FragmentHero extends FragmentPagePull<POArticle> implements View.OnClickListener {
	private String mHeroName = "";
	private SpinnerDialogStrategy mFilterDialog;
	protected TextView titleText;
	protected RotateImageView titleTextSpinner;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_hero, container, false);
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		// The hero name passed in the arguments only selects the title text here; it stays empty
		// when no arguments are set.
		if (getArguments() != null)
			mHeroName = getArguments().getString("name");
		titleText = (TextView) v.findViewById(R.id.titleText);
		titleTextSpinner = (RotateImageView) v.findViewById(R.id.titleTextSpinner);
		v.findViewById(R.id.titleBar).setOnClickListener(this);
		titleText.setText(PreferenceUtils.getHeroTitle(getApplicationContext(), mHeroName));
		refresh();
	}

	@Override
	protected void onPullItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row's title, link and icon go to WebActivity, with the mobile flag set.
		POArticle po = getItem(position);
		Intent intent = new Intent(getActivity(), WebActivity.class);
		intent.putExtra("name", po.title);
		intent.putExtra("mobile", true);
		intent.putExtra("url", po.link);
		intent.putExtra("iconUrl", po.iconUrl);
		startActivity(intent);
		Logger.onEvent(getApplicationContext(), "click_strategy");
	}

	@Override
	protected List<POArticle> onPaged(int page, int size) {
		DbHelper<POArticle> db = new DbHelper<POArticle>();
		List<POArticle> list = new ArrayList<POArticle>(0);
		// Category keys combine both preferences, so source 1 with type t caches under hero_1_t,
		// and each combination keeps its own rows.
		int where = PreferenceUtils.getInt("hero_info_from", PreferenceKeys.FROM_VALUE_178);
		int type = PreferenceUtils.getInt("hero_info_type", PreferenceKeys.HERO_INFO_TYPE_STRATEGY);
		String category = "hero_" + where + "_" + type;
		// The cache is read only on a refresh that is not a user pull; a pull, or an empty cache,
		// goes to the network.
		if (isRefresh && !mPullRefresh) {
			list = db.queryForAll(POArticle.class, "category", category);
			if (list != null && list.size() > 0) {
				return list;
			}
		}
		try {
			// 1 为 178，其余为多玩
			if (where == PreferenceKeys.FROM_VALUE_178) {
				if (type == PreferenceKeys.HERO_INFO_TYPE_STRATEGY) {
					list = Parse178.parseStrategy(mPage, category);
				} else {
					list = Parse178.parseStrategyComprehensive(mPage, category);
				}
			} else {
				if (type == PreferenceKeys.HERO_INFO_TYPE_STRATEGY) {
					list = ParseDuowan.parseStrategy(mPage, category);
				} else {
					list = ParseDuowan.parseStrategyComprehensive(mPage, category);
				}
			}
		} catch (Exception ex) {
			// A parse failure leaves list empty and sets mErrorMsg, which also stops the cache
			// rewrite below.
			mErrorMsg = "网页解析出错!";
			Logger.e(ex);
		}
		POArticle.replaceImages(((LOLApplication)getApplicationContext()).getAssetsImage(), list, category);
		// On refresh, all rows of this category are replaced, unless the parse failed. Later pages
		// are never written to the cache.
		if (isRefresh && mErrorMsg == null) {
			db.remove(POArticle.class, "category", category);
			db.createBatch(list);
		}
		return list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		POArticle po = getItem(position);
		ViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_item_strategy, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 图标
		if (po.iconUrl != null) {
			// Absolute http or https icons go through the image fetcher, skipped while it is null.
			// Other values are asset paths, and a missing icon falls back to a fixed asset.
			if (po.iconUrl.startsWith("http://") || po.iconUrl.startsWith("https://")) {
				if (mImageFetcher != null)
					mImageFetcher.loadImage(po.iconUrl, holder.icon);
			} else {
				ResourceUtils.loadImageFromAsserts(getActivity(), holder.icon, po.iconUrl);
			}
		} else {
			ResourceUtils.loadImageFromAsserts(getActivity(), holder.icon, "img_icon/123.jpg");
		}

		holder.title.setText(po.title);
		holder.time.setText(po.publishTime);
		return convertView;
	}
	

	public static class ViewHolder {
		public TextView title;
		public ImageView icon;
		public TextView time;

		public ViewHolder(View v) {
			title = (TextView) v.findViewById(R.id.title);
			icon = (ImageView) v.findViewById(R.id.icon);
			time = (TextView) v.findViewById(R.id.time);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.titleBar:
				// The dialog and its listeners are built once, on the first tap, and reused
				// afterwards.
				if (mFilterDialog == null) {
					mFilterDialog = new SpinnerDialogStrategy(getActivity());
					mFilterDialog.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							switch (v.getId()) {
								case R.id.btn_ok: {
									// Preferences are saved and the list reloaded only when the
									// selection changed; any button, OK or not, then dismisses the
									// dialog.
									if (mFilterDialog.hasChanged()) {
										mFilterDialog.saveChanged();
										titleText.setText(PreferenceUtils.getStrategyTitle(getApplicationContext()));
										refresh();
									}
									break;
								}
							}
							if (mFilterDialog != null)
								mFilterDialog.dismiss();
						}
					});
					mFilterDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							// The arrow is turned to 180 degrees while the dialog is open and
							// reset here however it closes.
							titleTextSpinner.setDegree(0);
						}
					});
				}
				titleTextSpinner.setDegree(180);
				mFilterDialog.show();
				break;

		}
	}
}
