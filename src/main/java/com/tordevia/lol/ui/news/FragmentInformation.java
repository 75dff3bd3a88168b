/*
 * Shows a paged, pull-to-refresh list of articles for the source and type saved in preferences,
 * and opens a tapped article in WebActivity. onPaged builds a category key from the two saved
 * ints. On a first load that is not a forced refresh, it returns the rows cached under that key by
 * DbHelper. Otherwise it fetches from the parser for that source, swaps in local images, and
 * replaces the cached rows for the category. Tapping the title bar opens SpinnerDialogInformation;
 * confirming a changed choice saves it, updates the title and reloads, while the right title
 * button forces a network reload.
 */
package com.tordevia.lol.ui.news;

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
import com.tordevia.lol.parse.ParsePcgames;
import com.tordevia.lol.po.POArticle;
import com.tordevia.lol.preference.PreferenceKeys;
import com.tordevia.lol.preference.PreferenceUtils;
import com.tordevia.lol.ui.base.WebActivity;

import java.util.ArrayList;
import java.util.List;

public class FragmentInformation extends FragmentPagePull<POArticle> implements View.OnClickListener {

	protected TextView titleText;
	protected RotateImageView titleTextSpinner;
	private SpinnerDialogInformation mFilterDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_information, container, false);
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		titleText = (TextView) v.findViewById(R.id.titleText);
		titleTextSpinner = (RotateImageView) v.findViewById(R.id.titleTextSpinner);
		v.findViewById(R.id.titleBar).setOnClickListener(this);

		v.findViewById(R.id.titleRight).setVisibility(View.VISIBLE);
		v.findViewById(R.id.titleRight).setOnClickListener(this);
		((ImageView) v.findViewById(R.id.titleRightIcon)).setImageResource(R.drawable.ic_topbar_refresh);

		titleText.setText(PreferenceUtils.getInformationTitle(getApplicationContext()));

		// Loads the first page only after the title views and their click listeners are set up.
		refresh();
	}

	@Override
	protected void onPullItemClick(AdapterView<?> parent, View view, int position, long id) {
		POArticle item = getItem(position);
		Intent intent = new Intent(getActivity(), WebActivity.class);
		// The article's title, link and icon go to WebActivity under fixed extra keys, with
		// "mobile" set to true.
		intent.putExtra("name", item.title);
		intent.putExtra("mobile", true);
		intent.putExtra("url", item.link);
		intent.putExtra("iconUrl", item.iconUrl);
		startActivity(intent);
		
		Logger.onEvent(getApplicationContext(), "click_news");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		POArticle item = getItem(position);

		ViewHolder holder = null;

		// A recycled row keeps its ViewHolder in its tag, so findViewById runs only once per
		// inflated row.
		if (convertView == null) {
			convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_item_strategy, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (item.iconUrl != null) {
			if (item.iconUrl.startsWith("http://") || item.iconUrl.startsWith("https://")) {
				if (mImageFetcher != null)
					// 网络加载
					mImageFetcher.loadImage(item.iconUrl, holder.icon, R.drawable.list_item_icon_defalut);
			} else {
				ResourceUtils.loadImageFromAsserts(getActivity(), holder.icon, item.iconUrl);
			}
		} else {
			ResourceUtils.loadImageFromAsserts(getActivity(), holder.icon, "img_icon/123.jpg");
		}

		holder.title.setText(item.title);
		holder.time.setText(item.publishTime);

		return convertView;
	}

	/**
	 * Caches the title, icon and time views of one list_item_strategy row.
	 */
	public static class ViewHolder {
		public TextView title;
		public ImageView icon;
		public TextView time;

		public ViewHolder(View convertView) {
			title = (TextView) convertView.findViewById(R.id.title);
			icon = (ImageView) convertView.findViewById(R.id.icon);
			time = (TextView) convertView.findViewById(R.id.time);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleRight:
			// Setting mPullRefresh before refresh makes onPaged skip the database cache and go to
			// the network.
			mPullRefresh = true;
			refresh();
			break;
		case R.id.titleBar:
			// The dialog is built once and reused, so its listeners are attached only on the first
			// tap.
			if (mFilterDialog == null) {
				mFilterDialog = new SpinnerDialogInformation(getActivity());
				mFilterDialog.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.btn_ok:
							// Saves and reloads only when OK is pressed and the choice differs
							// from the saved preferences; cancel and an unchanged OK just dismiss.
							if (mFilterDialog.hasChanged()) {
								mFilterDialog.saveChanged();
								titleText.setText(PreferenceUtils.getInformationTitle(getApplicationContext()));
								refresh();
							}
							break;
						}

						if (mFilterDialog != null) {
							mFilterDialog.dismiss();
						}
					}
				});
				mFilterDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// Dismissing resets the title arrow to 0 degrees, undoing the 180-degree
						// turn applied just before show.
						titleTextSpinner.setDegree(0);
					}
				});
			}
			titleTextSpinner.setDegree(180);
			mFilterDialog.show();
			break;
		}
	}

	@Override
	protected List<POArticle> onPaged(int index, int pageSize) {
		DbHelper<POArticle> db = new DbHelper<POArticle>();
		List<POArticle> result = new ArrayList<POArticle>(0);
		// Both ints default the same way as in SpinnerDialogInformation, so the dialog and the
		// loader agree on an unset preference. They combine into "information_<from>_<type>",
		// which tags the cached rows and is passed to every parser.
		int from = PreferenceUtils.getInt("information_from", PreferenceKeys.FROM_VALUE_DUOWAN);
		int type = PreferenceUtils.getInt("information_type", PreferenceKeys.INFORMATION_TYPE_VALUE_NEWS);
		// 拼接标签
		String category = "information_" + from + "_" + type;

		// 先从数据库中取
		if (this.isRefresh) {// 首次加载
			// The cache is read only on the first load without a forced refresh; a null or empty
			// cache falls through to the network.
			if (!mPullRefresh) {
				result = db.queryForAll(POArticle.class, "category", category);
				if (result != null && result.size() > 0) {
					return result;
				}
			}
		}

		// 从网络上取
		try {
			// The default branch handles Duowan and any unknown source. A type with no matching
			// case leaves result as the empty list, and pcgames has no changelog case.
			switch (from) {
			default:
				switch (type) {
				case PreferenceKeys.INFORMATION_TYPE_VALUE_NEWS:
					result = ParseDuowan.parseNews(mPage, category);
					break;
				case PreferenceKeys.INFORMATION_TYPE_VALUE_OTHER:
					result = ParseDuowan.parseNewsInfo(mPage, category);
					break;
				case PreferenceKeys.INFORMATION_TYPE_VALUE_CHANGELOG:
					result = ParseDuowan.parseChangelog(mPage, category);
					break;
				}
				break;
			case PreferenceKeys.FROM_VALUE_178:
				switch (type) {
				case PreferenceKeys.INFORMATION_TYPE_VALUE_NEWS:
					result = Parse178.parseNews(mPage, category);
					break;
				case PreferenceKeys.INFORMATION_TYPE_VALUE_OTHER:
					result = Parse178.parseNewsInfo(mPage, category);
					break;
				case PreferenceKeys.INFORMATION_TYPE_VALUE_CHANGELOG:
					result = Parse178.parseChangelog(mPage, category);
					break;
				}
				break;
			case PreferenceKeys.FROM_VALUE_PCGAMES:
				switch (type) {
				case PreferenceKeys.INFORMATION_TYPE_VALUE_NEWS:
					result = ParsePcgames.parseNews(mPage, category);
					break;
				case PreferenceKeys.INFORMATION_TYPE_VALUE_OTHER:
					result = ParsePcgames.parseNewsInfo(mPage, category);
					break;
				}
				break;
			}
		} catch (Exception e) {
			// The error is logged, and the method goes on with whatever result holds, so image
			// replacement and the return still run.
			mErrorMsg = "网页解析出错!";
			Logger.e(e);
		}

		// 将图片实体化
		POArticle.replaceImages(((LOLApplication) getApplicationContext()).getAssetsImage(), result, category);

		// 保存到数据库中
		if (this.isRefresh && result != null && result.size() > 0) {
			// Only a non-empty first-page result replaces the category's cached rows, so an empty
			// or failed fetch leaves the old cache in place.
			db.remove(POArticle.class, "category", category);
			db.createBatch(result);
		}

		return result;
	}
}
