/*
 * Shows the heroes of the player bound in preferences, and turns the empty view into a button that
 * opens binding. loadData reads the bound server and player names and serves that player's
 * database cache on a non-pull refresh. Otherwise it fetches the list from the network and stores
 * it back under the same category. onClick starts BindActivity for a result, and onActivityResult
 * only flags a reload. onResume then runs that reload, so the list reloads once the fragment is
 * back after a successful bind. update lets an outside observer force a network reload of this
 * tab.
 */
package com.tordevia.lol.ui.hero;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.tordevia.core.db.DbHelper;
import com.tordevia.core.log.Logger;
import com.tordevia.core.ui.base.fragment.FragmentPull;
import com.tordevia.core.utils.ConvertToUtils;
import com.tordevia.core.utils.ResourceUtils;
import com.tordevia.core.utils.StringUtils;
import com.tordevia.lol.LOLApplication;
import com.tordevia.lol.R;
import com.tordevia.lol.parse.ParseDuowan;
import com.tordevia.lol.po.POArticle;
import com.tordevia.lol.preference.PreferenceUtils;
import com.tordevia.lol.ui.me.BindActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class FragmentHeroMost extends FragmentPull<POArticle> implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Set by onActivityResult after a successful bind, and cleared by onResume once it has started
     * the reload.
     */
    private boolean            mNeedRefresh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.include_listview_pull, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // With no bound player, loadData returns null, so the empty view is reused as a button
        // that opens BindActivity.
        mNothing.setText(R.string.player_bind_title);
        mNothing.setBackgroundResource(R.drawable.button);
        mNothing.setOnClickListener(this);
        mNothing.setPadding(20, 10, 20, 10);

        mListView.setOnItemClickListener(this);
        refresh();
    }

    @Override
    public void update(Observable observable, Object data) {
        // Reacts only to its own tab index, 2, and reloads from the network; each tab reloads only
        // for its own signal.
        if (data != null && 2 == ConvertToUtils.toInt(data.toString())) {
            // Setting mPullRefresh before refresh makes loadData skip the cached rows and go to
            // the network.
            mPullRefresh = true;
            refresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the flag before refreshing keeps each successful bind to a single reload.
        if (mNeedRefresh) {
            mNeedRefresh = false;
            refresh();
        }
    }

    @Override
    protected List<POArticle> loadData() {
        List<POArticle> result = null;

        String serverName = PreferenceUtils.getString("bind_server_name", "");
        String playerName = PreferenceUtils.getString("bind_player_name", "");
        // Both names must be non-empty. Otherwise result stays null and neither the network nor
        // the database is touched.
        if (!StringUtils.isEmpty(serverName) && !StringUtils.isEmpty(playerName)) {
            DbHelper<POArticle> db = new DbHelper<POArticle>();
            result = new ArrayList<POArticle>(0);
            // The cache is kept per bound player, so binding another one fetches that player's
            // heroes.
            String category = "article_cache_hero_most_user_" + serverName + "_" + playerName;
            // Cached rows are returned only on a refresh not marked as pull, only when there are
            // some, and only when the "refresh" argument is not true. An empty cache falls through
            // to the network.
            if (isRefresh && !mPullRefresh) {
                result = db.queryForAll(POArticle.class, "category", category);
                boolean push_refresh = false;
                if (getArguments() != null) {
                    push_refresh = getArguments().getBoolean("refresh", false);
                }
                if (result != null && result.size() > 0 && !push_refresh) {
                    return result;
                }
            }

            try {
                result = ParseDuowan.queryMyHeroes(serverName, playerName);
            } catch (Exception ex) {
                Logger.e(ex);
                if (getActivity() != null) {
                    mErrorMsg = getString(R.string.network_error_web);
                }
            }

            POArticle.replaceImages(((LOLApplication) getApplicationContext()).getAssetsImage(), result, category);
            // Old rows are removed only when the new list is non-empty, so a failed or empty fetch
            // keeps the previous cache.
            if (isRefresh && result != null && result.size() > 0) {
                db.remove(POArticle.class, "category", category);
                db.createBatch(result);
            }
        }
        return result;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        POArticle item = getItem(position);

        // Borrows FragmentHeroWeek's holder, which fits the same list_item_hero_week layout.
        FragmentHeroWeek.ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_item_hero_week, null);
            holder = new FragmentHeroWeek.ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (FragmentHeroWeek.ViewHolder) convertView.getTag();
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

    @Override
    public void onClick(View v) {
        if (v == mNothing) {
            Intent intent = new Intent(getActivity(), BindActivity.class);
            // Request code 999 is the one onActivityResult checks.
            startActivityForResult(intent, 999);
        }
    }

    @Override
    protected void onPullItemClick(AdapterView<?> parent, View view, int position, long id) {
        POArticle item = getItem(position);
        Intent intent = new Intent(getActivity(), HeroActivity.class);
        // The extras match those FragmentHeroWeek sends, so HeroActivity gets the same keys from
        // either list.
        intent.putExtra("name", item.title);
        intent.putExtra("hero", item.ext1);
        intent.putExtra("heroCN", item.summary);
        intent.putExtra("icon", item.iconUrl);
        startActivity(intent);
        Logger.onEvent(getApplicationContext(), "click_hero", "my");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1 for request 999 marks the list stale. The reload waits for onResume
        // rather than running here.
        if (requestCode == 999 && resultCode == 1) {
            mNeedRefresh = true;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
