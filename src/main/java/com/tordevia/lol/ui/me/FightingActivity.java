/*
 * Shows the live match of the player bound in preferences, with one row per player for each team.
 * A Volley GET on the app's shared queue returns JSON. parseInfo turns each team's section into
 * PlayerHero objects using the app's hero image map, and buildRow turns each player into a row
 * view. The screen switches between a loading panel and a result panel; querySuccess and
 * queryFaild set the final state, and the title refresh icon runs the whole query again.
 */
package com.tordevia.lol.ui.me;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.tordevia.core.log.Logger;
import com.tordevia.core.utils.ResourceUtils;
import com.tordevia.core.utils.StringUtils;
import com.tordevia.lol.LOLApplication;
import com.tordevia.lol.R;
import com.tordevia.lol.po.POImage;
import com.tordevia.lol.preference.PreferenceUtils;
import com.tordevia.lol.ui.base.BaseActivity;
import com.tordevia.lol.ui.base.DuowanWebActivity;
import com.tordevia.lol.ui.hero.HeroActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class FightingActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Read once in onCreate. It is used both in the query URL and to mark the user's own row in
	 * red.
	 */
	private String mPlayerName;
	private TextView mLoadingTips;
	private LinearLayout mTeamWe;
	private LinearLayout mTeamThey;
	private View mQueryResult;
	private View mLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fighting);
		
		mLoadingTips = (TextView) findViewById(R.id.loading_tips);
		mTeamWe = (LinearLayout) findViewById(R.id.team_we);
		mTeamThey = (LinearLayout) findViewById(R.id.team_they);
		mQueryResult = findViewById(R.id.math_result);
		mLoading = findViewById(R.id.loading);
		
		titleText.setText(R.string.fighting_title);
		titleRight.setOnClickListener(this);
		
		attachBack();
		titleRight.setVisibility(View.VISIBLE);
		titleRightIcon.setImageResource(R.drawable.ic_topbar_refresh);
		
		// Without a bound name this is an empty string.
		mPlayerName = PreferenceUtils.getString("bind_player_name", "");
		
		queryFighting();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.titleRight:
			queryFighting();
			break;
		}
	}

	private void queryFighting() {
		// Every query, including a refresh, starts by hiding old results and showing the spinner.
		mLoading.setVisibility(View.VISIBLE);
		findViewById(R.id.loading_progress).setVisibility(View.VISIBLE);
		mQueryResult.setVisibility(View.GONE);
		mLoadingTips.setText(R.string.fighting_loading);
		String server_name = PreferenceUtils.getString("bind_server_name", "");
		// Both names are URL-encoded before they go into the query string.
		String url = String.format("http://lolbox.duowan.com/phone/apiMobile.php?action=getCurrentMatch&serverName=%s&playerName&target=%s", StringUtils.encode(server_name), StringUtils.encode(mPlayerName));
		// Each query goes through the app's one request queue.
		RequestQueue queue = LOLApplication.getVolley();
		queue.add(new JsonObjectRequest(JsonObjectRequest.Method.GET, url, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject json) {
				// A result counts only when both gameInfo and playerInfo are objects. Anything
				// else falls through to queryFaild, the same as a network error.
				if(json != null){
					JSONObject gameInfo = json.optJSONObject("gameInfo");
					JSONObject playerInfo = json.optJSONObject("playerInfo");
					if(gameInfo != null && playerInfo != null){
						ArrayList<PlayerHero> team_we = new ArrayList<FightingActivity.PlayerHero>();
						ArrayList<PlayerHero> team_they = new ArrayList<FightingActivity.PlayerHero>();
						int avg_we = 0;
						int avg_they = 0;
						HashMap<String, POImage> images = ((LOLApplication)getApplicationContext()).getImageMaps();
						// The "200" section fills the team_we list and the "100" section fills
						// team_they.
						JSONObject they_hero = gameInfo.optJSONObject("100");
						JSONObject we_hero = gameInfo.optJSONObject("200");
						parseInfo(team_we, we_hero, playerInfo, images);
						parseInfo(team_they, they_hero, playerInfo, images);
						
						// Old rows are cleared so a refresh replaces them rather than appending.
						mTeamWe.removeAllViews();
						mTeamThey.removeAllViews();
						
						// A team is drawn and averaged only with exactly 5 players; otherwise its
						// list stays empty and its average stays 0. For example, zdl values of
						// 1000, 1200, 900, 1100 and 1054 add to 5254, which shows as 1050 after
						// integer division.
						if(team_we.size() == 5){
							for(int i = 0; i < 5; i ++){
								PlayerHero player = team_we.get(i);
								avg_we += player.zdl;
								mTeamWe.addView(buildRow(i, 5, player));
							}
						}
						
						if(team_they.size() == 5){
							for(int i = 0; i < 5; i ++){
								PlayerHero player = team_they.get(i);
								avg_they += player.zdl;
								mTeamThey.addView(buildRow(i, 5, player));
							}
						}
						
						String queueTypeCn = gameInfo.optString("queueTypeCn");
						((TextView)findViewById(R.id.fighting_type)).setText(queueTypeCn + " " + avg_we / 5 + " VS " + avg_they / 5);
						
						querySuccess();
						
						Logger.onEvent(getApplicationContext(), "query_duizheng");
						
						// Returning here keeps the success path from reaching queryFaild below.
						return;
					}
				}
				queryFaild();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				queryFaild();
			}
		}));
	}

	private void parseInfo(ArrayList<PlayerHero> team, JSONObject hero,
			JSONObject playerInfo, HashMap<String, POImage> images) {
		// Each key is a player name, and its value is the hero's English name. That name is
		// lowercased to look up the image map. An unknown hero is reported as an analytics event
		// and keeps the default icon, with null names. Stats come from playerInfo under the same
		// key and stay 0 when absent. A team missing from the game info adds no players.
		if (hero == null) {
			return;
		}
		Iterator<String> iter = hero.keys();
		while(iter.hasNext()){
			String key = iter.next();
			String heroEn = hero.optString(key).toLowerCase();
			PlayerHero player = new PlayerHero(key);
			if(images.containsKey(heroEn)){
				POImage image = images.get(heroEn);
				player.icon = "img_icon/" + image.src;
				player.nameEn = image.name;
				player.nameCn = image.namecn;
				player.title = image.title;
			}else{
				MobclickAgent.onEvent(getApplicationContext(), "check_hero_faild", heroEn);
			}
			JSONObject info = playerInfo.optJSONObject(key);
			if(info != null){
				player.zdl = info.optInt("zdl");
				player.winRate = info.optInt("winRate");
				player.total = info.optInt("total");
			}
			team.add(player);
		}
	}

	private void querySuccess() {
		mQueryResult.setVisibility(View.VISIBLE);
		mLoading.setVisibility(View.GONE);
	}

	/**
	 * Failure reuses the loading panel, hiding its spinner and replacing the tip text.
	 */
	private void queryFaild() {
		mQueryResult.setVisibility(View.GONE);
		mLoading.setVisibility(View.VISIBLE);
		findViewById(R.id.loading_progress).setVisibility(View.GONE);
		mLoadingTips.setText(R.string.fighting_query_faild);
	}

	/**
	 * position and count only choose the background shape; the rest of the row comes from item.
	 */
	private View buildRow(int position, int count, final PlayerHero item) {
		View layout = LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_item_fighting, null);
		((TextView)layout.findViewById(R.id.title)).setText(item.playerName);
		// The bound player's own row is shown in red.
		if(item.playerName.equals(mPlayerName)){
			((TextView)layout.findViewById(R.id.title)).setTextColor(Color.RED);
		}
		layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FightingActivity.this, DuowanWebActivity.class);
				String encodePlayerName = StringUtils.encode(item.playerName);
				String encodeServerName = StringUtils.encode(PreferenceUtils.getString("bind_server_name", ""));
				// The current time makes each detail URL different, and "%%" in the format string
				// produces a literal percent sign.
				String url = String.format("http://lolbox.duowan.com/phone/playerDetail.php?playerName=%s&sn=%s&target=%s&timestamp=" + System.currentTimeMillis() + "&from=search&sk=523987%%4011T", encodePlayerName, encodeServerName, encodePlayerName);
				intent.putExtra("url", url);
				intent.putExtra("allowBack", true);
				intent.putExtra("mobile", false);
				intent.putExtra("category", "playerDetail");
				intent.putExtra("name", getString(R.string.tools_search_fight));
				startActivity(intent);
			}
		});
		((TextView)layout.findViewById(R.id.rate)).setText(getString(R.string.fighting_rate, item.total, item.winRate));
		((TextView)layout.findViewById(R.id.zdl)).setText(item.zdl + "");
		ImageView icon = (ImageView)layout.findViewById(R.id.icon);
		// The names passed here come from the image map and stay null for a hero that was not
		// found.
		icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 点英雄头像
				Intent intent = new Intent(FightingActivity.this, HeroActivity.class);
				intent.putExtra("name", item.title);
				intent.putExtra("hero", item.nameEn);
				intent.putExtra("heroCN", item.nameCn);
				intent.putExtra("icon", item.icon);
				startActivity(intent);
				Logger.onEvent(getApplicationContext(), "click_hero", "duowan_fighting");
			}
		});
		ResourceUtils.loadImageFromAsserts(this, icon, item.icon);

		// Padding is saved first because setting a background can replace it with the drawable's
		// padding; it is restored after.
		int bottom = layout.getPaddingBottom();
		int top = layout.getPaddingTop();
		int right = layout.getPaddingRight();
		int left = layout.getPaddingLeft();

		// With count 5, row 0 gets the first-item background, row 4 the last-item background, and
		// rows 1 to 3 the middle one.
		if (position == 0) {
			layout.setBackgroundResource(R.drawable.preference_first_item);
		} else {
			if (position == count - 1) {
				layout.setBackgroundResource(R.drawable.preference_last_item);
			} else {
				layout.setBackgroundResource(R.drawable.preference_middle_item);
			}
		}

		layout.setPadding(left, top, right, bottom);
		return layout;
	}
	
	/**
	 * One player in the match. The stats stay 0 and the names null unless parseInfo fills them,
	 * and the icon keeps the default asset path when the hero is unknown.
	 */
	private static class PlayerHero{
		
		public PlayerHero(String playerName) {
			this.playerName = playerName;
		}

		public int total;

		public int winRate;

		public int zdl;

		public String icon = "img_icon/123.jpg";
		
		public String playerName;
		
		public String title;
		
		public String nameEn;
		
		public String nameCn;
		
	}
	
}
