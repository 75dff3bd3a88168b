/*
 * Builds the tools tab: a settings button, a fixed set of entry rows that open other screens, and
 * three lists filled at runtime. onViewCreated wires every static row to onClick. It fills the
 * players list from team data held by LOLApplication, then starts two background tasks that read
 * JSON arrays from MobclickAgent online config params into mMoreLinks and mBBSLinks. Each task
 * hands its list to the four-argument buildRow, whose rows open a web, video or store screen.
 * Player rows come from the three-argument buildRow and route back through onClick, which reads
 * the member stored as the view's tag.
 */
package com.tordevia.lol.ui.tools;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordevia.core.log.Logger;
import com.tordevia.core.os.AsyncTask;
import com.tordevia.core.ui.base.fragment.FragmentBase;
import com.tordevia.core.utils.ApplicationUtils;
import com.tordevia.core.utils.DeviceUtils;
import com.tordevia.core.utils.StringUtils;
import com.tordevia.lol.LOLApplication;
import com.tordevia.lol.R;
import com.tordevia.lol.po.POArticle;
import com.tordevia.lol.po.POTeam;
import com.tordevia.lol.po.POTeamMember;
import com.tordevia.lol.preference.PreferenceUtils;
import com.tordevia.lol.ui.base.WebActivity;
import com.tordevia.lol.ui.game.LiveActivity;
import com.tordevia.lol.ui.hero.HeroListActivity;
import com.tordevia.lol.ui.me.BindActivity;
import com.tordevia.lol.ui.me.FavoriteActivity;
import com.tordevia.lol.ui.me.UserProfileActiviy;
import com.tordevia.lol.ui.nearby.NearbyActivity;
import com.tordevia.lol.ui.player.system.VideoActivity;
import com.tordevia.lol.ui.setting.SettingActivity;
import com.tordevia.lol.ui.wallpaper.WallpaperListActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentTools extends FragmentBase implements View.OnClickListener {

    /**
     * Filled by the "my_apps" background task with a fixed first entry followed by each object of
     * the config array, then read again when its rows are added.
     */
    private ArrayList<POArticle> mMoreLinks = new ArrayList<POArticle>(20);
    /**
     * Filled by the "link_bbs" task from its config array, with a store-rating entry appended when
     * the com.android.vending package is installed.
     */
    private ArrayList<POArticle> mBBSLinks = new ArrayList<POArticle>(20);

    /**
     * Font applied to recommended-link titles; it stays null when DeviceUtils.isXiaomi() is true
     * or the asset cannot be loaded, and those rows then keep the layout's font.
     */
    private Typeface typeFace;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!DeviceUtils.isXiaomi()) {
            // A missing or unreadable font asset is only logged, leaving typeFace null.
            try {
                typeFace = Typeface.createFromAsset(getResources().getAssets(), "fonts/AndroidEmoji.ttf");
            } catch (Exception e) {
                Logger.e(e);
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	return inflater.inflate(R.layout.fragment_tools, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        TextView title = (TextView) v.findViewById(R.id.titleText);
        title.setText(R.string.tools_title);
        
        // The right title slot is made visible and reused as the settings button; onClick maps
        // titleRight to SettingActivity.
        v.findViewById(R.id.titleRight).setVisibility(View.VISIBLE);
        v.findViewById(R.id.titleRight).setOnClickListener(this);

        ImageView titleRightIcon = (ImageView) v.findViewById(R.id.titleRightIcon);
        titleRightIcon.setImageResource(R.drawable.ic_topbar_setting);

        // All these rows share onClick, which picks the target screen by view id.
        v.findViewById(R.id.week_free).setOnClickListener(this);
        v.findViewById(R.id.tools_wallpaper).setOnClickListener(this);
        v.findViewById(R.id.player_zb).setOnClickListener(this);
        v.findViewById(R.id.player_search).setOnClickListener(this);
        v.findViewById(R.id.player_report).setOnClickListener(this);
        v.findViewById(R.id.game_player).setOnClickListener(this);
        v.findViewById(R.id.search_video).setOnClickListener(this);
        v.findViewById(R.id.tools_favorite).setOnClickListener(this);

        v.findViewById(R.id.tools_fighting_info).setOnClickListener(this);
        v.findViewById(R.id.tools_live).setOnClickListener(this);
        v.findViewById(R.id.player_sns).setOnClickListener(this);
        v.findViewById(R.id.tools_download).setOnClickListener(this);

        // Players are built synchronously, while the two link lists are filled later by background
        // tasks that append rows to their containers once done.
        loadPlayers((LinearLayout)v.findViewById(R.id.players));
        loadMoreLink((LinearLayout)v.findViewById(R.id.more_apps));
        loadBbsLink((LinearLayout)v.findViewById(R.id.bbs));
    }


    /**
     * Adds one row per team showing only the first member of that team, so get(0) requires every
     * team to have at least one member.
     */
    private void loadPlayers(final LinearLayout players) {

        final ArrayList<POTeam> teams = ((LOLApplication)getApplicationContext()).getAssetsTeam();

        // Positions start at 1 so no row gets the "first item" background; the last one still does.
        int count = teams.size();
        for (int position = 1; position <= count; position++) {
            // With 3 teams count + 1 is 4, so positions 1 and 2 get the middle background and
            // position 3, equal to 4 - 1, gets the last one.
            View row = buildRow(position, count + 1, teams.get(position - 1).member.get(0));
            players.addView(row);
        }
    }


    private void loadMoreLink(final LinearLayout more) {
        // Reading the config value and parsing it happen in doInBackground; the rows are added in
        // onPostExecute from the shared mMoreLinks.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // The "my_apps" parameter is expected to hold a JSON array of objects with title
                // and url fields.
                String json = MobclickAgent.getConfigParams(getApplicationContext(), "my_apps");
                try {
                    // If the value does not parse as an array, the JSONException skips the clear
                    // and adds below, so the list keeps its earlier contents, which are empty on a
                    // first run.
                    JSONArray array = new JSONArray(json);
                    mMoreLinks.clear();
                    // This entry is always first whenever the array parses, so the list then has
                    // at least one row.
                    mMoreLinks.add(new POArticle("《德玛西亚日报》官方最新动态", "http://news.example"));

                    int j = array.length();
                    JSONObject obj;
                    for (int i = 0; i < j; i++) {
                        // optJSONObject returns null for elements that are not objects, and those
                        // are skipped; a missing title or url becomes an empty string through
                        // optString.
                        obj = array.optJSONObject(i);
                        if (obj != null) {
                            mMoreLinks.add(new POArticle(obj.optString("title"), obj.optString("url")));
                        }
                    }
                } catch (JSONException e) {
                    Logger.e(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Nothing to show when parsing failed before any entry was added.
                if (mMoreLinks == null || mMoreLinks.size() <= 0) {
                    return;
                }
                int count = mMoreLinks.size();
                for (int position = 0; position < count; position++) {
                    // bbs=false marks these as recommended links: custom font, the .m3u8 check and
                    // the recommend click event.
                    View row = buildRow(position, count, mMoreLinks.get(position), false);
                    more.addView(row);
                }
            }
        }.execute();
    }

    private void loadBbsLink(final LinearLayout bbs) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Same pattern as loadMoreLink, but reading "link_bbs" and with no fixed first
                // entry.
                String json = MobclickAgent.getConfigParams(getApplicationContext(), "link_bbs");
                try {
                    JSONArray array = new JSONArray(json);
                    mBBSLinks.clear();
                    int j = array.length();
                    JSONObject obj;
                    for (int i = 0; i < j; i++) {
                        obj = array.optJSONObject(i);
                        if (obj != null) {
                            mBBSLinks.add(new POArticle(obj.optString("title"), obj.optString("url")));
                        }
                    }
                    if (ApplicationUtils.checkAppExist(getApplicationContext(), "com.android.vending")) {
                        mBBSLinks.add(new POArticle("评分支持作者", "market://details?id=com.tordevia.lol"));
                    }
                } catch (JSONException e) {
                    Logger.e(e);
                } catch (Exception e) {
                    Logger.e(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (mBBSLinks == null || mBBSLinks.size() <= 0) {
                    return;
                }
                int count = mBBSLinks.size();
                for (int position = 0; position < count; position++) {
                    View row = buildRow(position, count, mBBSLinks.get(position), true);
                    bbs.addView(row);
                }
            }
        }.execute();
    }


    /**
     * Builds a tappable row for one link, with position and count choosing a first, middle or last
     * background so the rows form one grouped block. With count 3, position 0 gets first, 1 gets
     * middle and 2 gets last; a single row (count 1) gets first.
     */
    private View buildRow(int position, int count, final POArticle item, final boolean bbs) {
        View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_item_tools_more, null);

        final TextView title = (TextView) v.findViewById(R.id.title);
        title.setText(item.title);

        // Padding is saved before the background is set because setting a background drawable can
        // replace the view's padding with the drawable's own; it is restored right after.
        int bottom = v.getPaddingBottom();
        int top = v.getPaddingTop();
        int right = v.getPaddingRight();
        int left = v.getPaddingLeft();

        if (position == 0) {
            v.setBackgroundResource(R.drawable.preference_first_item);
        }
        else if (position == count - 1) {
            v.setBackgroundResource(R.drawable.preference_last_item);
        }
        else {
            v.setBackgroundResource(R.drawable.preference_middle_item);
        }
        v.setPadding(left, top, right, bottom);

        // Only recommended links use typeFace; bbs links keep the layout's font.
        if (!bbs) {
            if (typeFace != null) {
                title.setTypeface(typeFace);
            }
        }

        v.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();

                if (bbs) {
                    if (item.link != null && item.link.startsWith("market://")) {
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(item.link));
                    }
                    else {
                        intent.setClass(getActivity(), TiebaWebActivity.class);
                    }
                }
                else if (item.link.endsWith(".m3u8")) {
                    intent.setClass(getActivity(), VideoActivity.class);
                    intent.setData(Uri.parse(item.link));
                    intent.putExtra("displayName", item.title);
                }
                else {
                    intent.setClass(getActivity(), WebActivity.class);
                }

                // These extras are added in every branch, so displayName, name and url reach
                // whichever screen was chosen.
                intent.putExtra("displayName", item.title);
                intent.putExtra("name", item.title);
                intent.putExtra("url", item.link);
                intent.putExtra("allowBack", true);

                startActivity(intent);
                // The event name separates bbs taps from recommended-link taps, and the title is
                // sent as the event value.
                if (bbs) {
                    Logger.onEvent(getApplicationContext(), "click_tools_bbs", item.title);
                } else {
                    Logger.onEvent(getApplicationContext(), "click_tools_recommend", item.title);
                }
            }
        });

        return v;
    }

    /**
     * Builds a player row whose weibo, rank and home buttons are handled by onClick, each carrying
     * the POTeamMember as its tag. Rank and home are hidden when duowan_rank_id or replays_id is
     * empty, so onClick only handles them for members with those ids set.
     */
    private View buildRow(int position, int count, POTeamMember item) {
        View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_item_tools, null);

        TextView title = (TextView) v.findViewById(R.id.title);
        View weibo = v.findViewById(R.id.weibo);
        View rank = v.findViewById(R.id.rank);
        View home = v.findViewById(R.id.home);

        weibo.setOnClickListener(this);
        rank.setOnClickListener(this);
        home.setOnClickListener(this);

        weibo.setTag(item);
        if (StringUtils.isEmpty(item.duowan_rank_id)) {
            rank.setVisibility(View.GONE);
        }
        else {
            rank.setVisibility(View.VISIBLE);
            rank.setTag(item);
        }
        if (StringUtils.isEmpty(item.replays_id)) {
            home.setVisibility(View.GONE);
        }
        else {
            home.setVisibility(View.VISIBLE);
            home.setTag(item);
        }

        // Same background choice as the link rows; loadPlayers passes positions from 1, so
        // position 0 does not occur from that caller.
        if (position == 0) {
            v.setBackgroundResource(R.drawable.preference_first_item);
        }
        else if (position == count - 1) {
            v.setBackgroundResource(R.drawable.preference_last_item);
        }
        else {
            v.setBackgroundResource(R.drawable.preference_middle_item);
        }

        title.setText(item.name);

        return v;
    }

    /**
     * Routes every click registered in this fragment by view id: static rows open fixed screens,
     * and player-row buttons build a URL from the tagged POTeamMember.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        String url;
        switch (v.getId()) {
            case R.id.titleRight: {
                intent.setClass(getActivity(), SettingActivity.class);
                break;
            }
            case R.id.player_sns: {
                // With a stored bind_user_id the user goes to NearbyActivity; otherwise to
                // UserProfileActiviy.
                if (PreferenceUtils.hasString("bind_user_id")) {
                    intent.setClass(getActivity(), NearbyActivity.class);
                }
                else {
                    intent.setClass(getActivity(), UserProfileActiviy.class);
                }
                break;
            }

            case R.id.week_free: {
                intent.setClass(getActivity(), HeroListActivity.class);
                break;
            }
            case R.id.tools_wallpaper: {
                intent.setClass(getActivity(), WallpaperListActivity.class);
                break;
            }
            case R.id.tools_live: {
                intent.setClass(getActivity(), LiveActivity.class);
                break;
            }
            case R.id.search_video: {
                intent.setClass(getActivity(), SearchActivity.class);
                break;
            }
            case R.id.tools_favorite: {
                intent.setClass(getActivity(), FavoriteActivity.class);
                break;
            }
            case R.id.tools_download: {
                intent.setClass(getActivity(), DownloadActivity.class);
                break;
            }

            // These entries go through BindActivity with a "to" extra naming the screen to
            // continue to.
            case R.id.tools_fighting_info: {
                intent.setClass(getActivity(), BindActivity.class);
                intent.putExtra("to", "FightingActivity");
                break;
            }

            case R.id.player_zb: {
                intent.setClass(getActivity(), ItemActivity.class);
                break;
            }

            // player_search and player_report differ only in the title string and the category,
            // playerDetail versus matchList.
            case R.id.player_search: {
                intent.setClass(getActivity(), BindActivity.class);
                intent.putExtra("to", "DuowanWebActivity");

                intent.putExtra("name", getString(R.string.tools_search_fight));
                intent.putExtra("category", "playerDetail");
                break;
            }
            case R.id.player_report: {
                intent.setClass(getActivity(), BindActivity.class);
                intent.putExtra("to", "DuowanWebActivity");

                intent.putExtra("name", getString(R.string.tools_search_report));
                intent.putExtra("category", "matchList");
                break;
            }
            case R.id.game_player: {
                intent.setClass(getActivity(), GamePlayerActivity.class);
                break;
            }
            case R.id.weibo: {
                intent.setClass(getActivity(), WebActivity.class);

                POTeamMember member = (POTeamMember) v.getTag();
                intent.putExtra("name", member.name);

                // qq_weibo_id is appended as it is, without URL encoding.
                url = "http://ti.3g.qq.com/touch/iphone/index.jsp?allow=true#guest_home/u=";
                url += member.qq_weibo_id;

                intent.putExtra("url", url);
                break;
            }
            case R.id.rank: {
                intent.setClass(getActivity(), WebActivity.class);

                POTeamMember member = (POTeamMember) v.getTag();
                intent.putExtra("name", member.name);

                // duowan_rank_id is URL-encoded as UTF-8 before it is appended; the catch only
                // runs if that encoding is unsupported, and then no url extra is added.
                try {
                    url = "http://lolbox.duowan.com/playerDetail.php?serverName=%E7%94%B5%E4%BF%A1%E4%B8%80&playerName=";
                    url += URLEncoder.encode(member.duowan_rank_id, "UTF-8");
                    intent.putExtra("url", url);
                } catch (UnsupportedEncodingException e) {
                    Logger.e(e);
                }
                break;
            }
            case R.id.home: {
                intent.setClass(getActivity(), WebActivity.class);

                POTeamMember member = (POTeamMember) v.getTag();
                intent.putExtra("name", member.name);

                // isTeam picks the team or player path; for example replays_id "42" on a player
                // gives the path player/42/.
                if (member.isTeam) {
                    url = "http://match.replays.net/team/" + member.replays_id + "/";
                    intent.putExtra("url", url);
                }
                else {
                    url = "http://match.replays.net/player/" + member.replays_id + "/";
                    intent.putExtra("url", url);
                }

                break;
            }
        }
        // Exceptions from startActivity are logged instead of propagating out of the click
        // handler.
        try {
            startActivity(intent);
        } catch (Exception e) {
            Logger.e(e);
        }
    }

}
