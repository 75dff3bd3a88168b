/*
 * Hosts a list of live streams in a single-fragment activity, with entries taken from two sources.
 * The first is a JSON array in a remote config parameter and the second is a JSON feed fetched
 * over HTTP, with config entries listed first. Tapping an entry opens web pages in the in-app
 * video screen and hands other links to an outside player as an HLS stream. The back button in the
 * title bar closes the activity.
 */
package com.tordevia.lol.ui.game;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.tordevia.core.log.Logger;
import com.tordevia.core.ui.base.SingleFragmentActivity;
import com.tordevia.core.ui.base.fragment.FragmentList;
import com.tordevia.core.utils.HttpRequest;
import com.tordevia.core.utils.StringUtils;
import com.tordevia.core.utils.ToastUtils;
import com.tordevia.lol.R;
import com.tordevia.lol.po.POArticle;
import com.tordevia.lol.ui.player.VideoOnlineActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveActivity extends SingleFragmentActivity {

    @Override
    protected Fragment onCreatePane() {
        return new FragmentLive();
    }
    
    public static final class FragmentLive extends FragmentList<POArticle> implements OnClickListener, OnItemClickListener {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.activity_video_from, container, false);
        }
        
        @Override
        public void onViewCreated(View v, Bundle savedInstanceState) {
            super.onViewCreated(v, savedInstanceState);
            View back = v.findViewById(R.id.title_back);
            back.setOnClickListener(this);
            back.setVisibility(View.VISIBLE);
            
            mListView.setOnItemClickListener(this);
            ((TextView) v.findViewById(R.id.titleText)).setText(R.string.live_title);
            
            refresh();
        }

        @Override
        protected List<POArticle> loadData() {
            ArrayList<POArticle> result = new ArrayList<POArticle>();
            // The config value is expected to be a JSON array of objects with title and url
            // fields; entries that are not objects are skipped.
            String data = MobclickAgent.getConfigParams(getApplicationContext(), "lol_video_live");
            try {
                JSONArray json = new JSONArray(data);
                for(int i = 0, j = json.length(); i < j; i++) {
                    JSONObject item = json.optJSONObject(i);
                    if (item != null) {
                        POArticle po = new POArticle(item.optString("title"), item.optString("url"));
                        result.add(po);
                    }
                }
            } catch (JSONException e) {
                Logger.e(e);
            }
            
            try {
                String url = "http://lolbox.oss.aliyuncs.com/json/apiLives.json?r=238335";
                // The request gives up after 5 seconds to connect and 5 seconds to read, and asks
                // for gzip and unpacks it.
                String html = 
                        HttpRequest.get(url)
                        .readTimeout(5000).connectTimeout(5000)
                        .acceptGzipEncoding().uncompress(true).body();
                if (!StringUtils.isEmpty(html)) {
                    JSONObject json = new JSONObject(html);
                    // Only the array under this key is read, using title and playurl for each
                    // entry.
                    JSONArray j = json.optJSONArray("20000000");
                    if (j != null) {
                        for(int i = 0, len = j.length(); i < len; i++) {
                            JSONObject item = j.optJSONObject(i);
                            if (item != null) {
                                POArticle po = new POArticle(item.optString("title"), item.optString("playurl"));
                                result.add(po);
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
            return result;
        }
        

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view;
            if(convertView == null){
                view =  (TextView) LayoutInflater.from(
                        getApplicationContext()).inflate(R.layout.list_item_tools_more, null);
                // The right-side arrow is only added when a row is first inflated; recycled rows
                // keep it.
                view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mm_submenu_normal, 0);
            }else{
                view = (TextView) convertView;
            }
            POArticle item = getItem(position);
            view.setText(item.title);
            
            // 设置背景会重置内边距，先保存再恢复
            int paddingBottom = view.getPaddingBottom();
            int paddingTop = view.getPaddingTop();
            int paddingRight = view.getPaddingRight();
            int paddingLeft = view.getPaddingLeft();
            // The first row gets a top-rounded background, the last row a bottom-rounded one, and
            // the rest a middle one; a single-row list takes the first-row style.
            if (position == 0) {
                view.setBackgroundResource(R.drawable.ic_preference_first_normal);
            } else if (position == getCount() - 1) {
                view.setBackgroundResource(R.drawable.ic_preference_last_normal);
            } else { 
                view.setBackgroundResource(R.drawable.ic_preference_normal);
            }
            view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            return view;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            POArticle from = getItem(position);
            Intent intent = new Intent();
            // Links ending in .htm or .html open in the in-app video screen; any other link is
            // treated as an HLS playlist for an outside app.
            if (from.link.endsWith(".htm") || from.link.endsWith(".html")) {
                intent.setClass(getActivity(), VideoOnlineActivity.class);
                intent.putExtra("url", from.link);
                intent.putExtra("name", from.title);
        
                intent.putExtra("allowBack", true);
                intent.putExtra("mobile", false);
                intent.putExtra("iconUrl", from.iconUrl);
            } else {
                intent.setAction(Intent.ACTION_VIEW);
                // The HLS MIME type lets players that handle m3u8 streams pick up the intent.
                intent.setDataAndType(Uri.parse(from.link), "application/vnd.apple.mpegurl");
                intent.putExtra("displayName", from.title);
                intent.putExtra("title", from.title);
            }
            
            try {
                // If no app can handle the intent, the exception is caught and a toast is shown;
                // the click event is only logged after a successful start.
                startActivity(intent);
                Logger.onEvent(getApplicationContext(), "click_video_live", from.title);
            } catch (Exception e) {
                ToastUtils.showToast(R.string.video_play_faild);
            }
        }
        
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            default:
                break;
            }
        }
    }

}
