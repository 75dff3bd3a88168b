/*
 * Lists item build guides for one hero, parsed fresh through ParseDuowan on each load with no
 * database cache. The hero key and icon come from the hosting activity's intent in onCreate. Every
 * row shows that same icon with the guide title and a summary of author and combat, and a tap
 * passes the chosen guide and its position to HeroChuZhuangActivity.
 */
package com.tordevia.lol.ui.hero;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevia.core.ui.base.fragment.FragmentPull;
import com.tordevia.core.utils.ResourceUtils;
import com.tordevia.lol.R;
import com.tordevia.lol.parse.ParseDuowan;
import com.tordevia.lol.po.POHeroChuZhuang;

import java.util.List;

public class FragmentHeroChuZhuang extends FragmentPull<POHeroChuZhuang> {
	private String heroEnName, iconUrl;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	// Reading the activity's intent here needs the fragment to be attached. A missing extra
    	// leaves the field null, and a null icon selects the fallback asset in getView.
    	heroEnName = getActivity().getIntent().getStringExtra("hero");
    	iconUrl = getActivity().getIntent().getStringExtra("icon");
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.include_listview_pull, container, false);
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		refresh();
	}
	
    @Override
    protected void onPullItemClick(AdapterView<?> parent, View view, int position, long id) {
    	Intent intent = new Intent(getActivity(), HeroChuZhuangActivity.class);
		// The guide object itself travels as the cz extra, so POHeroChuZhuang must be Serializable
		// or Parcelable.
		intent.putExtra("cz", getItem(position));
		intent.putExtra("position", position);
		startActivity(intent);
    }

    @Override
    protected List<POHeroChuZhuang> loadData() {
    	return ParseDuowan.parseChuZhuang(heroEnName);
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		POHeroChuZhuang po = getItem(position);
		ViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_item_hero_week, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 英雄图标
		if (iconUrl != null) {
			if (iconUrl.startsWith("http://")) {
				if (mImageFetcher != null)
					mImageFetcher.loadImage(iconUrl, holder.icon);
			} else {
				ResourceUtils.loadImageFromAsserts(getActivity(), holder.icon, iconUrl);
			}
		} else {
			ResourceUtils.loadImageFromAsserts(getActivity(), holder.icon, "img_icon/123.jpg");
		}
		
		holder.title.setText(po.title);
		// The summary text is the hero_chuzhuang_combat string, filled with the guide's author and
		// combat values in that order.
		holder.summary.setText(getString(R.string.hero_chuzhuang_combat, po.author, po.combat));
		return convertView;
	}
	
	public static class ViewHolder {
		public TextView  title;
		public ImageView icon;
		public TextView summary;

		public ViewHolder(View v) {
			title = (TextView) v.findViewById(R.id.title);
			icon = (ImageView) v.findViewById(R.id.icon);
			summary = (TextView) v.findViewById(R.id.summary);
		}
	}
}
