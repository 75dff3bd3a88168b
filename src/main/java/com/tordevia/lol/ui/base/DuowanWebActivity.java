/*
 * Extends WebActivity by exposing itself to page JavaScript under the name lolbox. Pages can then
 * open in-app screens, steer the web view, read the bound server and player names, play a video or
 * close the activity. Bridge calls arrive off the main thread, so most methods post their work
 * with runOnUiThread and first check that webview still exists. After each page load the activity
 * also strips two header elements from the page.
 */
package com.tordevia.lol.ui.base;

import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.tordevia.core.log.Logger;
import com.tordevia.core.utils.ConvertToUtils;
import com.tordevia.core.utils.StringUtils;
import com.tordevia.lol.LOLApplication;
import com.tordevia.lol.po.POImage;
import com.tordevia.lol.po.POVideo;
import com.tordevia.lol.preference.PreferenceKeys;
import com.tordevia.lol.preference.PreferenceUtils;
import com.tordevia.lol.ui.helper.VideoHelper;
import com.tordevia.lol.ui.hero.HeroActivity;
import com.tordevia.lol.ui.tools.ItemDetailActivity;

import java.util.HashMap;

public class DuowanWebActivity extends WebActivity {

    @Override
    protected void setDownloadListener() {
        super.setDownloadListener();
        // The lolbox bridge is registered inside the base class's download-listener setup step. On
        // newer platform levels only methods marked @JavascriptInterface are callable from the
        // page.
        webview.addJavascriptInterface(this, "lolbox");
    }

    @JavascriptInterface
    public void openWebViewActivity(final String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webview == null) {
                    return;
                }

                webview.loadUrl(url);
            }
        });
    }

    @JavascriptInterface
    public void openHeroDetailActivity(final String heroEn) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A name missing from the map opens nothing; heroEn must be non-null, or
                // toLowerCase throws.
                HashMap<String, POImage> maps = ((LOLApplication) getApplication()).getImageMaps();
                // The map is keyed by lower-case names.
                if (maps.containsKey(heroEn.toLowerCase())) {
                    POImage hero = maps.get(heroEn.toLowerCase());
                    Intent intent = new Intent(DuowanWebActivity.this, HeroActivity.class);
                    intent.putExtra("name", hero.title);
                    // The lookup uses the lower-cased name, but the original spelling is passed
                    // on: "Ahri" is found under "ahri" and sent as "Ahri".
                    intent.putExtra("hero", heroEn);
                    intent.putExtra("heroCN", hero.namecn);
                    intent.putExtra("icon", "img_icon/" + hero.src);
                    startActivity(intent);
                    Logger.onEvent(getApplicationContext(), "click_hero", "duowan_web");
                }
            }
        });
    }

    @JavascriptInterface
    public void goBack() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webview != null && webview.canGoBack()) {
                    webview.goBack();
                }
            }
        });
    }

    @JavascriptInterface
    public void getCurrentSnPn(final String callback) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webview == null) {
                    return;
                }

                String serverName = PreferenceUtils.getString(PreferenceKeys.BIND_SERVER_NAME, "");
                String playerName = PreferenceUtils.getString(PreferenceKeys.BIND_PLAYER_NAME, "");
                webview.loadUrl("javascript:" + callback + "('" + StringUtils.encode(serverName) + "','"
                        + StringUtils.encode(playerName) + "')");
            }
        });
    }

    @JavascriptInterface
    public void close() {
        // Unlike the other bridge methods, this calls finish directly on the bridge thread.
        finish();
    }

    @JavascriptInterface
    public void openHeroItemActivity(final String url) {
        // Behaves like openWebViewActivity, but logs the url first.
        Logger.i("openHeroItemActivity:" + url);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webview == null) {
                    return;
                }

                webview.loadUrl(url);
            }
        });
    }

    @JavascriptInterface
    public void openZBItemActivity(final String itemId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(DuowanWebActivity.this, ItemDetailActivity.class);
                // The item id arrives as a string and is converted, then put into the intent as
                // the int extra id.
                intent.putExtra("id", ConvertToUtils.toInt(itemId));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webview == null) {
                    return;
                }

                // Each script removes only the first element with that class, if there is one. It
                // runs after every finished load, pages reached through the bridge included.
                webview.loadUrl("javascript:javascript:var className = document.getElementsByClassName('action-bar clearfix'); if(className[0]){ className[0].parentNode.removeChild(className[0]); }");
                webview.loadUrl("javascript:javascript:var className = document.getElementsByClassName('page-title-head'); if(className[0]){ className[0].parentNode.removeChild(className[0]); }");
            }
        });
    }

    @JavascriptInterface
    public void playVideo(String title, String src) {
        POVideo video = new POVideo();
        video.mp4 = src;
        VideoHelper.playVideo(this, title, video);
    }
}
