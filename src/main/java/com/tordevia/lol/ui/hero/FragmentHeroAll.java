/*
 * Lists every hero from one parsed page in a pull-to-refresh list, caching the result in the
 * database under a single fixed category. The first load reads that cache unless the arguments ask
 * for a refresh. A pull, the title-right button or an Observable event of 1 forces a network
 * reload, and a tap opens HeroActivity for the chosen hero.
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

import com.tordevia.core.db.DbHelper;
import com.tordevia.core.log.Logger;
import com.tordevia.core.ui.base.fragment.FragmentPull;
import com.tordevia.core.utils.ConvertToUtils;
import com.tordevia.core.utils.ResourceUtils;
import com.tordevia.lol.LOLApplication;
import com.tordevia.lol.R;
import com.tordevia.lol.parse.ParseDuowan;
import com.tordevia.lol.po.POArticle;
import com.tordevia.lol.ui.FragmentTabsActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class FragmentHeroAll extends FragmentPull<POArticle> implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.include_listview_pull, container, false);
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		mListView.setOnItemClickListener(this);
		refresh();
	}
	

	@Override
	public void update(Observable observable, Object data) {
		if (data != null) {
			// Only its own tab index, 1, reloads, from the network. Other values are ignored.
			int event = ConvertToUtils.toInt(data.toString());
			if (event == 1) {
				mPullRefresh = true;
				refresh();
			}
		}
	}
	
    @Override
    protected List<POArticle> loadData() {
    	DbHelper<POArticle> db = new DbHelper<POArticle>();
    	List<POArticle> list = new ArrayList<POArticle>(0);
    	// Cached rows are used only on a refresh that is not a pull, with a non-empty cache and no
    	// refresh argument set to true.
    	if (isRefresh && !mPullRefresh) {
    		list = db.queryForAll(POArticle.class, "category", "article_cache_hero_week_all");
    		boolean refresh = false;
    		if (getArguments() != null)
    			refresh = getArguments().getBoolean("refresh", false);
    		if (list != null && list.size() > 0 && !refresh) {
    			return list;
    		}
    	}
    	try {
			list = ParseDuowan.parseWeekAll();
        } catch (Exception ex) {
        	Logger.e(ex);
        	if (getActivity() != null)
        		mErrorMsg = getString(R.string.network_error_web);
        }
    	POArticle.replaceImages(((LOLApplication)getApplicationContext()).getAssetsImage(), list, "article_cache_hero_week_all");
    	// The cache is replaced only on a refresh that produced rows, so an empty result keeps the
    	// old cache.
    	if (isRefresh && list != null && list.size() > 0) {
			db.remove(POArticle.class, "category", "article_cache_hero_week_all");
			db.createBatch(list);
    	}
        return list;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		POArticle po = getItem(position);
		ViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_item_hero_week, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 英雄图标
		if (po.iconUrl != null) {
			if (po.iconUrl.startsWith("http://")) {
				if (mImageFetcher != null)
					mImageFetcher.loadImage(po.iconUrl, holder.icon);
			} else {
				ResourceUtils.loadImageFromAsserts(getActivity(), holder.icon, po.iconUrl);
			}
		} else {
			ResourceUtils.loadImageFromAsserts(getActivity(), holder.icon, "img_icon/123.jpg");
		}
		
		holder.title.setText(po.title);
		holder.summary.setText(po.summary);
		return convertView;
	}

	
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The right title button forces a network reload, the same as a pull.
            case R.id.titleRight: {
            	mPullRefresh = true;
            	refresh();
                break;
            }
            
            case R.id.title_back: {
            	// CLEAR_TOP closes the activities above an existing FragmentTabsActivity in the
            	// task.
            	Intent intent = new Intent(getActivity(), FragmentTabsActivity.class);
            	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            	break;
            }
        }
    }
    
	@Override
	protected void onPullItemClick(AdapterView<?> parent, View view, int position, long id) {
		POArticle po = getItem(position);
    	// The hero and icon extras carry ext1 and iconUrl, the keys FragmentHeroChuZhuang reads
    	// from its activity's intent; summary travels as heroCN.
    	Intent intent = new Intent(getActivity(), HeroActivity.class);
    	intent.putExtra("name", po.title);
    	intent.putExtra("hero", po.ext1);
    	intent.putExtra("heroCN", po.summary);
    	intent.putExtra("icon", po.iconUrl);
    	startActivity(intent);
		Logger.onEvent(getApplicationContext(), "click_hero", "all");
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
