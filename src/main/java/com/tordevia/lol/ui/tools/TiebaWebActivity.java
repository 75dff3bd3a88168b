/*
 * Runs a list of javascript: URLs in each page on the Tieba host once that page finishes loading,
 * each script removing matched elements. The list is built on the first such page from a remote
 * config parameter, a JSON array of objects keyed "class", "id" or "js". When that parameter is
 * empty, three built-in scripts are used instead. The list is then reused for later pages.
 */
package com.tordevia.lol.ui.tools;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tordevia.core.log.Logger;
import com.tordevia.core.utils.StringUtils;
import com.tordevia.lol.ui.base.WebActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TiebaWebActivity extends WebActivity {
	
	// Scripts run on finished Tieba pages to remove ad elements
	private ArrayList<String> mFilter = new ArrayList<String>(3);
	
	private void loadFilter() {
		// An empty or missing parameter selects the built-in scripts below.
		String bbs_tieba_filter = MobclickAgent.getConfigParams(this.getApplicationContext(), "bbs_tieba_filter");
		mFilter.clear();
		if (StringUtils.isEmpty(bbs_tieba_filter)) {
			mFilter.add("javascript:var client_ad_top = document.getElementsByClassName('client_ad_top'); if(client_ad_top[0]){ client_ad_top[0].parentNode.removeChild(client_ad_top[0]); }");
			mFilter.add("javascript:var s_ads = document.getElementsByClassName('s_ads'); if(s_ads[0]) { s_ads[0].parentNode.removeChild(s_ads[0]); }");
			mFilter.add("javascript:var s_adssy = document.getElementsByClassName('s_adssy'); if(s_adssy[0]) { s_adssy[0].parentNode.removeChild(s_adssy[0]); }");
		} else {
			try {
				JSONArray array = new JSONArray(bbs_tieba_filter);
				
				// For each entry, "class" takes precedence over "id" and "id" over "js";
				// non-object entries and empty values are skipped. E.g. {"id":"x"} adds a script
				// removing the element with id x.
				for (int i = 0, j = array.length() ; i < j ; i++) {
					JSONObject item = array.optJSONObject(i);
					if (item != null) {
						if (item.has("class")) {
							String className = item.optString("class");
							if (!StringUtils.isEmpty(className)) {
								mFilter.add("javascript:var e = document.getElementsByClassName('"+className+"'); if(e[0]) { e[0].parentNode.removeChild(e[0]); }");
							}
						} else if (item.has("id")) {
							String id = item.optString("id");
							if (!StringUtils.isEmpty(id)) {
								mFilter.add("javascript:var e = document.getElementById('"+id+"'); if(e) { e.parentNode.removeChild(e); }");
							}
						} else if (item.has("js")) {
							String js = item.optString("js");
							if (!StringUtils.isEmpty(js)) {
								mFilter.add("javascript:"+js);
							}						
						}
					}
				}
				
			} catch (JSONException e) {
				Logger.e(e);
			}
		}
	}
	
	@Override
	protected void setWebViewClient() {
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link is loaded in this same WebView rather than handed to another app.
				webview.loadUrl(url);
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				webview.getSettings().setBlockNetworkImage(false);
				if (url != null && url.contains("tieba.baidu.com")) {
					// The list is loaded lazily here and stays cached while it is non-empty.
					if (mFilter.isEmpty()) loadFilter();
					
					for (String filter : mFilter) {
						webview.loadUrl(filter);
					}
				}
			}
		});
	}
	
}
