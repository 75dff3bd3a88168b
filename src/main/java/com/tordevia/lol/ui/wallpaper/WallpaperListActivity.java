/*
 * Reuses the hero list screen as a wallpaper index. The fragment inherits list loading and display
 * from FragmentHeroAll and changes only the layout and title. Tapping a hero opens
 * WallpaperActivity, passing the hero's fields as extras.
 */
package com.tordevia.lol.ui.wallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.tordevia.core.log.Logger;
import com.tordevia.core.ui.base.SingleFragmentActivity;
import com.tordevia.lol.R;
import com.tordevia.lol.po.POArticle;
import com.tordevia.lol.ui.hero.FragmentHeroAll;

/**
 * 壁纸列表
 */
public class WallpaperListActivity extends SingleFragmentActivity {
	@Override
	protected Fragment onCreatePane() {
		return new FragmentWallpaperList();
	}

	public static final class FragmentWallpaperList extends
			FragmentHeroAll {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			return inflater.inflate(R.layout.commom_pull, container, false);
		}

		@Override
		public void onViewCreated(View v, Bundle savedInstanceState) {
			super.onViewCreated(v, savedInstanceState);
			titleText.setText(R.string.tools_wallpaper);
		}

		@Override
		protected void onPullItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The row's item is a POArticle whose fields are passed on as the wallpaper screen's
			// extras.
			POArticle item = getItem(position);
			Intent intent = new Intent(getActivity(), WallpaperActivity.class);
			intent.putExtra("name", item.title);
			// WallpaperActivity builds its image folder path from "enName" and uses "name" as its
			// title.
			intent.putExtra("enName", item.ext1);
			intent.putExtra("heroCN", item.summary);
			intent.putExtra("icon", item.iconUrl);
			startActivity(intent);
			Logger.onEvent(getApplicationContext(), "click_wallpager");
		}
	}
}
