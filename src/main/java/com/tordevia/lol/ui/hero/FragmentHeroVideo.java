/*
 * Shows videos for one hero, page by page, reusing FragmentVideo for display and changing only
 * where the list and the video details come from. The "hero_from" preference picks the source site
 * in both onPaged and parseVideo, and it is read again on every call. onPaged builds a per-source
 * cache key and returns cached rows on a non-pull refresh; otherwise it fetches and rewrites the
 * cache. A preference listener is added in onCreateView and removed in onDestroyView, and it
 * reloads the list when the source changes.
 */
package com.tordevia.lol.ui.hero;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tordevia.core.db.DbHelper;
import com.tordevia.core.log.Logger;
import com.tordevia.lol.R;
import com.tordevia.lol.parse.Parse178;
import com.tordevia.lol.parse.ParseDuowan;
import com.tordevia.lol.parse.ParseUuu9;
import com.tordevia.lol.po.POArticle;
import com.tordevia.lol.po.POVideo;
import com.tordevia.lol.preference.PreferenceUtils;
import com.tordevia.lol.ui.video.FragmentVideo;

import java.util.ArrayList;
import java.util.List;

public class FragmentHeroVideo extends FragmentVideo implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Prefixes from R.array.hero_video_key. onPaged appends the mapped hero name to the entry at
     * the "hero_from" index.
     */
    protected String[] mMenuValue;
    private String     heroEnName, heroTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from the host activity's intent. heroEnName names the hero for sources 1 and 2 and
        // for the cache key; heroTitle serves the default source.
        heroEnName = getActivity().getIntent().getStringExtra("hero");
        heroTitle = getActivity().getIntent().getStringExtra("name");
        mMenuValue = getResources().getStringArray(R.array.hero_video_key);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PreferenceUtils.getPreferences().registerOnSharedPreferenceChangeListener(this);
        return inflater.inflate(R.layout.include_listview_pull, container, false);
    }

    /**
     * The body is empty and does not call super, so the base class's version of this hook is not
     * run.
     */
    @Override
    protected void onFragmentViewCreatedTitle(View v) {
    }

    @Override
    protected void onFragmentViewCreated(View v) {
        refresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PreferenceUtils.getPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected POVideo parseVideo(POArticle article) {
        POVideo video = null;
        int from = PreferenceUtils.getInt("hero_from", 0);
        // Uses the source selected at the moment of the call, so a video opened after a source
        // change goes to the new source's parser.
        switch (from) {
        case 1:
            video = Parse178.parseHeroYoukuVideo(article.link);
            break;
        case 2:
            video = ParseUuu9.parseHeroYoukuVideo(article.link);
            break;
        default:
            video = ParseDuowan.parseHeroYoukuVideo(article.link);
            break;
        }

        return video;
    }

    /** Maps hero names that differ on the selected source site. */
    private String specialHero(String hero) {
        int from = PreferenceUtils.getInt("hero_from", 0);
        // Unlike the strategy fragment's mapping, source 1 also renames: "TwistedFate" becomes
        // "Fate" and "JarvanIV" becomes "jarvan". Source 2 maps the same five names, and other
        // sources return the name unchanged.
        switch (from) {
        case 1:
            if ("TwistedFate".equals(hero)) {
                hero = "Fate";
            } else if ("JarvanIV".equals(hero)) {
                hero = "jarvan";
            }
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

        int from = PreferenceUtils.getInt("hero_from", 0);

        // Keys videos by source and hero, for example "video_hero_1_JarvanIV", apart from the
        // strategy keys.
        String category = "video_hero_" + from + "_" + heroEnName;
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
                result = Parse178.parseHeroVideo(mMenuValue[from] + specialHero(heroEnName).toLowerCase(), mPage, category);
                break;
            case 2:
                // Source 2 uses the mapped name without lower-casing it, so "FiddleSticks" appends
                // "Fiddle".
                result = ParseUuu9.parseHeroVideo(mMenuValue[from] + specialHero(heroEnName), mPage, category);
                break;
            default:
                result = ParseDuowan.parseHeroVideo(heroTitle, mPage, category);
                break;
            }
        } catch (Exception ex) {
            // On failure, result stays the empty list made above, and the error text needs an
            // attached activity.
            Logger.e(ex);
            if (getActivity() != null) {
                mErrorMsg = getString(R.string.network_error_web);
            }
        }
        // The cache is replaced only by a non-empty result, so a failed fetch keeps the old rows.
        if (isRefresh && result != null && result.size() > 0) {
            db.remove(POArticle.class, "category", category);
            db.createBatch(result);
        }
        return result;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("hero_from".equals(key)) {
            refresh();
        }
    }
}
