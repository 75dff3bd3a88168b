/*
 * Hosts one list fragment that shows every member of every team from LOLApplication, grouped under
 * team headers. loadData flattens the teams into one list, and getView binds recycled rows through
 * a ViewHolder. Each row's weibo, rank and home buttons carry their list position as a tag.
 * onClick reads that position back, looks up the member with getItem and opens WebActivity on a
 * URL built from the member's ids. The back button returns to FragmentTabsActivity.
 */
package com.tordevia.lol.ui.tools;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordevia.core.log.Logger;
import com.tordevia.core.ui.base.SingleFragmentActivity;
import com.tordevia.core.ui.base.fragment.FragmentList;
import com.tordevia.core.utils.ConvertToUtils;
import com.tordevia.core.utils.StringUtils;
import com.tordevia.lol.LOLApplication;
import com.tordevia.lol.R;
import com.tordevia.lol.po.POTeam;
import com.tordevia.lol.po.POTeamMember;
import com.tordevia.lol.ui.FragmentTabsActivity;
import com.tordevia.lol.ui.base.WebActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class GamePlayerActivity extends SingleFragmentActivity {

    /**
     * Supplies the one fragment this activity shows.
     */
    @Override
    protected Fragment onCreatePane() {
        return new FragmentPlayer();
    }

    public static class FragmentPlayer extends FragmentList<POTeamMember> implements View.OnClickListener {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_tools_game_player, container, false);
        }

        @Override
        public void onViewCreated(View v, Bundle savedInstanceState) {
            super.onViewCreated(v, savedInstanceState);

            TextView title = (TextView) v.findViewById(R.id.titleText);
            title.setText("擦，大神真牛逼");

            v.findViewById(R.id.title_back).setVisibility(View.VISIBLE);
            v.findViewById(R.id.title_back).setOnClickListener(this);

            // Called once the view is set up so the list is loaded; its rows come from loadData.
            refresh();
        }

        @Override
        protected List<POTeamMember> loadData() {
            // Members are appended team by team in list order, so each team's teamBegin and
            // teamEnd members stay next to the rest of its team; 11 is only the starting capacity.
            ArrayList<POTeamMember> data = new ArrayList<POTeamMember>(11);

            ArrayList<POTeam> teams = ((LOLApplication)getApplicationContext()).getAssetsTeam();
            for (POTeam team : teams) {
                for (POTeamMember member : team.member) {
                    data.add(member);
                }
            }

            return data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final POTeamMember item = getItem(position);

            ViewHolder viewHolder;
            // Click listeners are attached only when a row is first inflated, since the handler is
            // this fragment and stays the same across recycling; per-row data goes into the tags
            // set below.
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_item_game_player, null);
                viewHolder = new ViewHolder(convertView);
                viewHolder.weibo.setOnClickListener(this);
                viewHolder.rank.setOnClickListener(this);
                viewHolder.home.setOnClickListener(this);
                convertView.setTag(viewHolder);
            }
            else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            
            // Each branch sets both the header visibility and the background, because a recycled
            // row may still show a previous member's state. A team's first member shows the team
            // name with the first-item background, its last member gets the last one, and the
            // others get the middle one.
            if (item.teamBegin) {
                viewHolder.team_name.setVisibility(View.VISIBLE);
                viewHolder.team_name.setText(item.teamName);
                viewHolder.member.setBackgroundResource(R.drawable.ic_preference_first_normal);
            }
            else {
                if (item.teamEnd) {
                    viewHolder.member.setBackgroundResource(R.drawable.ic_preference_last_normal);
                }
                else {
                    viewHolder.member.setBackgroundResource(R.drawable.ic_preference_normal);
                }
                viewHolder.team_name.setVisibility(View.GONE);
            }
            
            // Tags hold the list position, not the member, and onClick turns them back into an
            // item with getItem. A hidden rank or home button keeps its old tag but cannot be
            // clicked while GONE.
            viewHolder.weibo.setTag(Integer.valueOf(position));
            if (StringUtils.isEmpty(item.duowan_rank_id)) {
                viewHolder.rank.setVisibility(View.GONE);
            }
            else {
                viewHolder.rank.setVisibility(View.VISIBLE);
                viewHolder.rank.setTag(Integer.valueOf(position));
            }
            if (StringUtils.isEmpty(item.replays_id)) {
                viewHolder.home.setVisibility(View.GONE);
            }
            else {
                viewHolder.home.setVisibility(View.VISIBLE);
                viewHolder.home.setTag(Integer.valueOf(position));
            }
            // The name is parsed as HTML, so markup in it is rendered and entities are decoded.
            viewHolder.title.setText(Html.fromHtml(item.name));

            return convertView;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            String url;
            switch (v.getId()) {
            	// FLAG_ACTIVITY_CLEAR_TOP returns to an existing FragmentTabsActivity in the task
            	// and finishes the activities above it, instead of stacking a new one.
            	case R.id.title_back: {
                    intent.setClass(getActivity(), FragmentTabsActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    break;
                }
                case R.id.weibo: {
                    intent.setClass(getActivity(), WebActivity.class);
                    // The tag was set from the position in getView, so its string form parses back
                    // to that index.
                    POTeamMember member = getItem(ConvertToUtils.toInt(v.getTag().toString()));
                    intent.putExtra("name", member.name);

                    // A non-empty sina_weibo_id is preferred; otherwise the URL is built from
                    // qq_weibo_id, appended unencoded.
                    if (StringUtils.isEmpty(member.sina_weibo_id)) {
                        url = "http://ti.3g.qq.com/touch/iphone/index.jsp?allow=true#guest_home/u=";
                        url += member.qq_weibo_id;
                    }
                    else {
                        url = "http://m.weibo.cn/";
                        url += member.sina_weibo_id;
                    }
                    
                    intent.putExtra("url", url);

                    break;
                }
                case R.id.rank: {
                    intent.setClass(getActivity(), WebActivity.class);

                    POTeamMember member = getItem(ConvertToUtils.toInt(v.getTag().toString()));
                    intent.putExtra("name", member.name);

                    try {
                        // The member named "App作者" is looked up with a different serverName value
                        // encoded at runtime, while every other member uses the fixed pre-encoded
                        // serverName. Both paths encode duowan_rank_id as UTF-8, and if encoding
                        // fails no url extra is added.
                        if ("App作者".equals(member.name)) {
                            url = "http://lolbox.duowan.com/playerDetail.php?serverName=";
                            url += URLEncoder.encode("网通六", "UTF-8");
                            url += "&playerName=";
                            url += URLEncoder.encode(member.duowan_rank_id, "UTF-8");
                            intent.putExtra("url", url);
                        }
                        else {
                            url = "http://lolbox.duowan.com/playerDetail.php?serverName=%E7%94%B5%E4%BF%A1%E4%B8%80&playerName=";
                            url += URLEncoder.encode(member.duowan_rank_id, "UTF-8");
                            intent.putExtra("url", url);
                        }
                    } catch (UnsupportedEncodingException e) {
                        Logger.e(e);
                    }
                    break;
                }
                case R.id.home: {
                    intent.setClass(getActivity(), WebActivity.class);

                    POTeamMember member = getItem(ConvertToUtils.toInt(v.getTag().toString()));
                    intent.putExtra("name", member.name);

                    // isTeam selects the team or player path, and replays_id is appended
                    // unencoded; for example "42" gives team/42/ for a team.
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
            startActivity(intent);
        }


        /**
         * Caches a row's child views so recycled rows skip repeated findViewById calls; member is
         * the block that receives the first, middle or last background.
         */
        public static class ViewHolder {
            public LinearLayout member;
            public TextView team_name;
        	public TextView title;
            public View weibo;
            public View rank;
            public View home;

            public ViewHolder(View v) {
                member = (LinearLayout) v.findViewById(R.id.member);
                team_name = (TextView) v.findViewById(R.id.team_name);
                title = (TextView) v.findViewById(R.id.title);
                weibo = v.findViewById(R.id.weibo);
                rank = v.findViewById(R.id.rank);
                home = v.findViewById(R.id.home);
            }
        }

    }

}
