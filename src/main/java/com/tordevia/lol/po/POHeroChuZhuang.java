/*
 * Hero build guide: the hero's names and tags, the early, mid, late and nf item builds with their
 * explanations, and the author, server and vote data. The JSON constructor copies each field from
 * the key of the same name. Every value is kept as a String, counts included.
 */
package com.tordevia.lol.po;

import java.io.Serializable;

import org.json.JSONObject;

public class POHeroChuZhuang implements Serializable {

	public String ch_name;// 英雄中文名
	public String en_name;// 英雄英文名
	public String ni_name;// 英雄昵称
	public String tags;// 英雄标签

	public String title;// 标题
	public String author;// 作者
	public String skill;// 技能
	public String pre_cz;// 前期出装
	public String pre_explain;// 前期出装说明
	public String mid_cz;// 中期出装
	public String mid_explain;// 中期出装说明
	public String end_cz;// 后期出装
	public String end_explain;// 后期出装说明
	public String nf_cz;// 逆风出装
	public String nf_explain;// 逆风出装说明
	public String cost;// 带价格的装备
	public String cost_nf;
	public String game_type;

	/**
	 * Leaves every field null, whereas the JSON constructor leaves none of them null.
	 */
	public POHeroChuZhuang() {
	}

	/**
	 * Each field is filled from the key of the same name. optString gives "" for a missing key, so
	 * the fields end up empty rather than null. Fields declared below this constructor are set
	 * here as well.
	 */
	public POHeroChuZhuang(JSONObject json) {
		title = json.optString("title");
		author = json.optString("author");
		skill = json.optString("skill");
		pre_cz = json.optString("pre_cz");
		pre_explain = json.optString("pre_explain");
		mid_cz = json.optString("mid_cz");
		mid_explain = json.optString("mid_explain");
		end_cz = json.optString("end_cz");
		end_explain = json.optString("end_explain");
		nf_cz = json.optString("nf_cz");
		nf_explain = json.optString("nf_explain");
		cost = json.optString("cost");
		game_type = json.optString("game_type");
		user_name = json.optString("user_name");
		server = json.optString("server");
		combat = json.optString("combat");
		good = json.optString("good");
		bad = json.optString("bad");
		time = json.optString("time");
		ch_name = json.optString("ch_name");
		en_name = json.optString("en_name");
		cost_nf = json.optString("cost_nf");
		ni_name = json.optString("ni_name");
		tags = json.optString("tags");
	}
	/**
	 * Declared after the constructor but filled by it like the fields above.
	 */
	public String user_name;// 用户名
	public String server;

	public String combat;// 战斗
	/**
	 * Stored as text, so any counting must parse it first.
	 */
	public String good;// 点赞
	public String bad;// 点踩
	public String time;// 时间

}
