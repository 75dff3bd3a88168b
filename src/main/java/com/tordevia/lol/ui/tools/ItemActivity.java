/*
 * FragmentItem reads "tag" and "name" from its arguments, and their presence decides which level
 * it shows. onItemClick either relaunches ItemActivity one level down or opens ItemDetailActivity.
 * Category rows reuse POArticle, with the display name as title and the tag in link.
 */
package com.tordevia.lol.ui.tools;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevia.core.ui.base.SingleFragmentActivity;
import com.tordevia.core.ui.base.fragment.FragmentList;
import com.tordevia.lol.R;
import com.tordevia.lol.parse.ParseDuowan;
import com.tordevia.lol.po.POArticle;

import java.util.ArrayList;
import java.util.List;

/**
 * The item catalogue. Without a "tag" extra it lists the categories (R.array.lolbox_zb_value,
 * whose tags are R.array.lolbox_zb_key); a category opens this screen again on its tag, which
 * lists the category's items; an item opens ItemDetailActivity.
 */
public class ItemActivity extends SingleFragmentActivity {

	@Override
	protected Fragment onCreatePane() {
		return new FragmentItem();
	}

	public static class FragmentItem extends FragmentList<POArticle> implements AdapterView.OnItemClickListener, View.OnClickListener {

		/**
		 * mTag is null at the category level and set at the item level; loadData and onItemClick
		 * both branch on it.
		 */
		private String mTag;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(R.layout.fragment_item_category, container, false);
		}

		@Override
		public void onViewCreated(View v, Bundle savedInstanceState) {
			super.onViewCreated(v, savedInstanceState);
			// Arguments that lack "tag" leave mTag null, so the category list shows, titled with
			// the "name" argument.
			if (getArguments() != null) {
				mTag = getArguments().getString("tag");
				titleText.setText(getArguments().getString("name"));
			} else {
				titleText.setText(R.string.item_title);
			}
			View back = v.findViewById(R.id.title_back);
			back.setVisibility(View.VISIBLE);
			back.setOnClickListener(this);
			mListView.setOnItemClickListener(this);
			refresh();
		}

		@Override
		protected List<POArticle> loadData() {
			if (mTag != null) {
				return ParseDuowan.queryItems(mTag);
			}
			// The two arrays are paired by index, e.g. tags[2] with names[2], so names needs at
			// least as many entries as tags.
			String[] tags = getResources().getStringArray(R.array.lolbox_zb_key);
			String[] names = getResources().getStringArray(R.array.lolbox_zb_value);
			List<POArticle> categories = new ArrayList<POArticle>();
			for (int i = 0; i < tags.length; i++) {
				categories.add(new POArticle(names[i], tags[i]));
			}
			return categories;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			POArticle item = getItem(position);
			Intent intent = new Intent();
			if (mTag == null) {
				intent.setClass(getActivity(), ItemActivity.class);
				// The category's tag, which loadData stored in link, becomes the next screen's
				// "tag", and its name becomes the title.
				intent.putExtra("tag", item.link);
				intent.putExtra("name", item.title);
			} else {
				intent.setClass(getActivity(), ItemDetailActivity.class);
				// The item's _id is narrowed to int for the "id" extra.
				intent.putExtra("id", (int) item._id);
			}
			startActivity(intent);
		}

		@Override
		public void onClick(View v) {
			// Only the title's back button is given this listener, so any click closes the screen.
			finish();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_item_category, null);
			}
			POArticle item = getItem(position);
			((TextView) convertView.findViewById(R.id.title)).setText(item.title);
			ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
			// Visibility is reset on every call because the view may be recycled. When
			// mImageFetcher is null, the icon stays visible but no image is loaded.
			icon.setVisibility(item.iconUrl == null ? View.GONE : View.VISIBLE);
			if (item.iconUrl != null && mImageFetcher != null) {
				mImageFetcher.loadImage(item.iconUrl, icon);
			}
			return convertView;
		}
	}
}
