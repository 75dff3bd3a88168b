/*
 * Application entry point that sets up the Parse client and, when the user allows it, JPush at
 * startup, and exposes process-wide state through static accessors. The Parse client gets a key
 * read from the Umeng online config. The signed-in user is cached in memory and reloaded from the
 * local database using the id stored in preferences. Image and team assets are parsed from XML on
 * first request, and that same pass fills the video-source table from a remote config parameter
 * when the table is empty.
 */
package com.tordevia.lol;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.tordevia.core.CoreApplication;
import com.tordevia.core.db.DbHelper;
import com.tordevia.core.log.Logger;
import com.tordevia.core.utils.StringUtils;
import com.tordevia.lol.db.SQLiteHelperOrm;
import com.tordevia.lol.parse.ParseXml;
import com.tordevia.lol.po.POImage;
import com.tordevia.lol.po.POTeam;
import com.tordevia.lol.po.POUser;
import com.tordevia.lol.po.POVideoFrom;
import com.tordevia.lol.preference.PreferenceUtils;
import com.tordevia.parse.Parse;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LOLApplication extends CoreApplication {
	/**
	 * 图文信息
	 */
	private ArrayList<POImage> gAssetsImage = new ArrayList<POImage>(0);

	/**
	 * 战队信息
	 */
	private ArrayList<POTeam> gAssetsTeam = new ArrayList<POTeam>(0);

	/**
	 * Instance set in onCreate; until then the static accessors below do nothing or return null.
	 */
	private static LOLApplication mApplication;
	
	/**
	 * Shared by every caller of getVolley and created on its first call.
	 */
	protected static RequestQueue mQueue;

	private POUser mCurrentUser;

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before anything else so that the static accessors work from here on.
		mApplication = this;
		Parse.initialize(this, MobclickAgent.getConfigParams(this, "app_key"));
		// Push stays on unless the "setting_push" preference was saved as false, and an init
		// failure is only logged so startup continues.
		if(PreferenceUtils.getBoolean("setting_push", true)){
			JPushInterface.setDebugMode(BuildConfig.DEBUG);
			try{
				JPushInterface.init(this);
			}catch(Exception e){
				Logger.e(e);
			}
		}
	}
	
	public static void setCurrentUser(POUser u){
		if(mApplication != null){
			mApplication.mCurrentUser = u;
		}
	}
	
	/**
	 * Returns the cached user, or else loads the user whose objectId matches the stored
	 * "bind_user_id" and caches it. Returns null if no id is stored or there is no application
	 * instance yet. A lookup that finds nothing caches null and is retried on the next call.
	 */
	public static POUser getCurrentUser(){
		if(mApplication != null){
			if(mApplication.mCurrentUser != null){
				return mApplication.mCurrentUser;
			}else{
				String user_id = PreferenceUtils.getString("bind_user_id", "");
				if(!StringUtils.isEmpty(user_id)){
					DbHelper<POUser> db = new DbHelper<POUser>();
					mApplication.mCurrentUser = db.query(POUser.class, "objectId", user_id);
					return mApplication.mCurrentUser;
				}
			}
		}
		return null;
	}
	
	public static RequestQueue getVolley(){
		if(mQueue == null){
			mQueue = Volley.newRequestQueue(sApplication);
		}
		return mQueue;
	}
	
	/**
	 * 以小写的图片名称作为查询关键词
	 */
	public HashMap<String, POImage> getImageMaps() {
		ArrayList<POImage> images = getAssetsImage();
		HashMap<String, POImage> result = new HashMap<String, POImage>(
				images.size());
		for (POImage img : images) {
			// Keys are lowercased, so among names that differ only by case the first image wins;
			// for example, "Ahri" followed by "ahri" keeps "Ahri".
			if (!result.containsKey(img.name.toLowerCase())) {
				result.put(img.name.toLowerCase(), img);
			}
		}
		return result;
	}

	public ArrayList<POImage> getAssetsImage() {
		// An empty list triggers initialize(), which reloads both asset lists and may fill the
		// video sources; a source that parses to nothing is re-read on every call.
		if (gAssetsImage == null || gAssetsImage.size() == 0) {
			initialize();
		}
		return gAssetsImage;
	}

	public ArrayList<POTeam> getAssetsTeam() {
		if (gAssetsTeam == null || gAssetsTeam.size() == 0) {
			initialize();
		}
		return gAssetsTeam;
	}

	public void initialize() {
		gAssetsImage = ParseXml.parseImages(this); // 读取图文信息
		gAssetsTeam = ParseXml.parseTeam(this);
		
		// 视频来源初始化
		DbHelper<POVideoFrom> db = new DbHelper<POVideoFrom>();
		
		List<POVideoFrom> local = db.queryForAll(POVideoFrom.class);
		
		// Fills the table only when it holds no sources, using the "video_from" config JSON array;
		// at most its first eight entries are read, and missing or non-object entries are skipped.
		if(local == null || local.size() == 0){
			ArrayList<POVideoFrom> result = new ArrayList<POVideoFrom>();
			String json = MobclickAgent.getConfigParams(getApplicationContext(), "video_from");
			if(!StringUtils.isEmpty(json)){
				try{
					JSONArray array = new JSONArray(json);
					for(int i=0;i<8;i++){
						JSONObject item = array.optJSONObject(i);
						if(item != null){
							result.add(new POVideoFrom(item.optString("title"), item.optString("key")));
						}
					}
				}catch(JSONException e){
					Logger.e(e);
				}
				db.createBatch(result);
			}
		}
	}

	/**
	 * Supplies the ORM helper for lol.db through its no-argument constructor, which takes its
	 * context from CoreApplication.
	 */
	@Override
	protected OrmLiteSqliteOpenHelper getOrmDao() {
		return new SQLiteHelperOrm();
	}
}
