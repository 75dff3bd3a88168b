/*
 * Lists strategy articles for one hero, page by page, from one of three source sites chosen by the
 * "hero_from" preference. onCreate reads the hero's English name and display title from the host
 * activity's intent. onPaged builds a per-source cache category and returns cached rows on a
 * non-pull refresh. Otherwise it calls the matching parser and rewrites the cache. A preference
 * listener is registered in onCreateView and removed in onDestroyView; it reloads the list
 * whenever "hero_from" changes. Tapping an article opens its link in WebActivity.
 */
package com.tordevia.lol.ui.hero;

import android.content.Intent;
import android.content.SharedPreferences;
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
import com.tordevia.core.utils.ResourceUtils;
import com.tordevia.lol.LOLApplication;
import com.tordevia.lol.R;
import com.tordevia.lol.parse.Parse178;
import com.tordevia.lol.parse.ParseDuowan;
import com.tordevia.lol.parse.ParseUuu9;
import com.tordevia.lol.po.POArticle;
import com.tordevia.lol.preference.PreferenceUtils;
import com.tordevia.lol.ui.base.WebActivity;

import java.util.ArrayList;
import java.util.List;

public class FragmentHeroStrategy extends FragmentPagePull<POArticle> implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Per-source prefixes from R.array.hero_strategy_key. onPaged appends the hero name to the
     * entry at the "hero_from" index.
     */
    protected String   mMenuValue[];
    private String     heroEnName, heroTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values are read once here, so the fragment keeps showing the hero it was created
        // for. heroEnName feeds sources 1 and 2 and the cache key; heroTitle feeds the default
        // source.
        heroEnName = getActivity().getIntent().getStringExtra("hero");
        heroTitle = getActivity().getIntent().getStringExtra("name");
        mMenuValue = getResources().getStringArray(R.array.hero_strategy_key);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registering here and unregistering in onDestroyView pairs the listener with the lifetime
        // of the view.
        PreferenceUtils.getPreferences().registerOnSharedPreferenceChangeListener(this);
        return inflater.inflate(R.layout.include_listview_pull, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PreferenceUtils.getPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        refresh();

    }

    @Override
    protected void onPullItemClick(AdapterView<?> parent, View view, int position, long id) {
        POArticle item = getItem(position);
        Intent intent = new Intent(getActivity(), WebActivity.class);
        intent.putExtra("name", item.title);
        intent.putExtra("mobile", true);
        intent.putExtra("url", item.link);
        intent.putExtra("iconUrl", item.iconUrl);
        startActivity(intent);

        Logger.onEvent(getApplicationContext(), "click_strategy");
    }

    /** Maps hero names that differ on the selected source site. */
    private String specialHero(String hero) {
        // Only source 2 renames heroes. Source 1 and any other value return the name unchanged.
        // Example: with "hero_from" at 2, "JarvanIV" becomes "jarvan", and names outside the five
        // listed pass through.
        int from = PreferenceUtils.getInt("hero_from", 0);
        switch (from) {
        case 1:
        default:
            break;
        case 2:
            if ("TwistedFate".equals(hero)) {
                hero = "twisted";
            } else if ("DrMundo".equals(hero)) {
                hero = "mundo";
            } else if ("JarvanIV".equals(hero)) {
                hero = "jarvan";
            } else if ("Heimerdinger".equals(hero)) {
                hero = "haimdinger";
            } else if ("FiddleSticks".equals(hero)) {
                hero = "Fiddle";
            }

            break;
        }

        return hero;
    }

    @Override
    protected List<POArticle> onPaged(int index, int pageSize) {
        DbHelper<POArticle> db = new DbHelper<POArticle>();
        List<POArticle> result = new ArrayList<POArticle>(0);

        // The source is read again on each page, so a changed preference applies from the next
        // call. A value of 0, or any value other than 1 or 2, selects the default parser.
        int from = PreferenceUtils.getInt("hero_from", 0);

        // The source index is part of the key, so each site's results are cached apart. For
        // example, source 2 for "Heimerdinger" gives "video_strategy_2_Heimerdinger".
        String category = "video_strategy_" + from + "_" + heroEnName;
        // Cached rows are returned only on a refresh not marked as pull, and only when the query
        // finds some.
        if (isRefresh && !mPullRefresh) {
            result = db.queryForAll(POArticle.class, "category", category);
            if (result != null && result.size() > 0) {
                return result;
            }
        }
        try {
            switch (from) {
            case 1:
                // The hero name is mapped, then lower-cased, then appended to the prefix.
                result = Parse178.parseHeroStrategy(mMenuValue[from] + specialHero(heroEnName).toLowerCase(), mPage, category);
                break;
            case 2:
                // Source 2 also appends "gl": "TwistedFate" gives mMenuValue[2] + "twistedgl".
                result = ParseUuu9.parseHeroStrategy(mMenuValue[from] + specialHero(heroEnName).toLowerCase()+"gl", mPage, category);
                break;
            default:
                result = ParseDuowan.parseHeroStrategy(heroTitle, mPage, category);
                break;
            }

            // The image replacement sits inside the try, so a parser exception skips it as well.
            POArticle.replaceImages(((LOLApplication) getApplicationContext()).getAssetsImage(), result, category);
        } catch (Exception ex) {
            Logger.e(ex);
            if (getActivity() != null) {
                mErrorMsg = getString(R.string.network_error_web);
            }
        }
        // Stored rows are replaced only by a non-empty result, so a failed fetch leaves the old
        // cache in place.
        if (isRefresh && result != null && result.size() > 0) {
            db.remove(POArticle.class, "category", category);
            db.createBatch(result);
        }
        return result;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        POArticle item = getItem(position);

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_item_strategy, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (item.iconUrl != null) {
            // Both http and https URLs use the fetcher. Anything else is treated as an asset path,
            // and a null icon falls back to a fixed asset image.
            if (item.iconUrl.startsWith("http://") || item.iconUrl.startsWith("https://")) {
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
        holder.time.setText(item.publishTime);

        return convertView;
    }

    /**
     * Holds the three views of a list_item_strategy row. It is kept as the row's tag, so reused
     * rows skip findViewById.
     */
    public static class ViewHolder {

        public TextView  title;
        public ImageView icon;
        public TextView  time;

        public ViewHolder(View convertView) {
            title = (TextView) convertView.findViewById(R.id.title);
            icon = (ImageView) convertView.findViewById(R.id.icon);
            time = (TextView) convertView.findViewById(R.id.time);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Changes to any other preference key are ignored.
        if ("hero_from".equals(key)) {
            refresh();
        }
    }
}
