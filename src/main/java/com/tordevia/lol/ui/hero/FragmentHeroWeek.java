/*
 * Shows the heroes free this week, parsed from one source and cached in the database under a
 * single fixed category. loadData returns the cached rows on a non-pull refresh unless the
 * "refresh" argument asks for a fresh fetch. Otherwise it fetches, swaps in images, and replaces
 * the cache with any non-empty result. update and the title-bar refresh button both set
 * mPullRefresh so the next load skips the cache. Tapping a hero opens HeroActivity with that row's
 * fields. FragmentHeroMost uses the ViewHolder defined here for the same row layout.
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

public class FragmentHeroWeek extends FragmentPull<POArticle> implements View.OnClickListener, AdapterView.OnItemClickListener {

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
        // Reloads from the network for its own tab index, 0.
        if (data != null && ConvertToUtils.toInt(data.toString()) == 0) {
            mPullRefresh = true;
            refresh();
        }
    }

    @Override
    protected List<POArticle> loadData() {
        DbHelper<POArticle> db = new DbHelper<POArticle>();
        // The empty list is returned only when the cache is not read and the fetch fails.
        List<POArticle> result = new ArrayList<POArticle>(20);
        // The cache is used only on a refresh not marked as pull.
        if (isRefresh && !mPullRefresh) {
            result = db.queryForAll(POArticle.class, "category", "article_cache_hero_week_free");
            boolean push_refresh = false;
            if (getArguments() != null) {
                push_refresh = getArguments().getBoolean("refresh", false);
            }
            // A true "refresh" argument, or an empty cache, falls through to the network even on a
            // first load.
            if (result != null && result.size() > 0 && !push_refresh) {
                return result;
            }
        }
        try {
            result = ParseDuowan.parseWeekFree();
        } catch (Exception ex) {
            Logger.e(ex);
            if (getActivity() != null) {
                mErrorMsg = getString(R.string.network_error_web);
            }
        }
        POArticle.replaceImages(((LOLApplication) getApplicationContext()).getAssetsImage(), result, "article_cache_hero_week_free");
        // Old rows are removed only when the new list is non-empty, so a failed fetch keeps the
        // previous cache.
        if (isRefresh && result != null && result.size() > 0) {
            db.remove(POArticle.class, "category", "article_cache_hero_week_free");
            db.createBatch(result);
        }
        return result;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        POArticle item = getItem(position);

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_item_hero_week, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (item.iconUrl != null) {
            if (item.iconUrl.startsWith("http://")) {
                if (mImageFetcher != null) {
                    mImageFetcher.loadImage(item.iconUrl, holder.icon);
                }
            } else {
                ResourceUtils.loadImageFromAsserts(getActivity(), holder.icon, item.iconUrl);
            }
        } else {
            ResourceUtils.loadImageFromAsserts(getActivity(), holder.icon, "img_icon/123.jpg");
        }

        holder.title.setText(item.title);
        holder.summary.setText(item.summary);

        return convertView;
    }

    /**
     * Shared with FragmentHeroMost, whose rows use the same list_item_hero_week layout.
     */
    public static class ViewHolder {

        public TextView  title;
        public ImageView icon;
        public TextView  summary;

        public ViewHolder(View convertView) {
            title = (TextView) convertView.findViewById(R.id.title);
            icon = (ImageView) convertView.findViewById(R.id.icon);
            summary = (TextView) convertView.findViewById(R.id.summary);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.titleRight:
            // Setting mPullRefresh before refresh makes the title-bar button force a network load.
            mPullRefresh = true;
            refresh();
            break;
        case R.id.title_back:
            Intent intent = new Intent(getActivity(), FragmentTabsActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP reuses FragmentTabsActivity if it is already in the task and
            // closes the activities above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onPullItemClick(AdapterView<?> parent, View view, int position, long id) {
        POArticle item = getItem(position);
        Intent intent = new Intent(getActivity(), HeroActivity.class);
        intent.putExtra("name", item.title);
        intent.putExtra("hero", item.ext1);
        intent.putExtra("heroCN", item.summary);
        intent.putExtra("icon", item.iconUrl);
        startActivity(intent);

        // The "week_free" label tells these taps apart from the "my" taps in FragmentHeroMost.
        Logger.onEvent(getApplicationContext(), "click_hero", "week_free");
    }
}
