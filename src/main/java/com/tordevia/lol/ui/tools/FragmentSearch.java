/*
 * A video search screen built on FragmentVideo's list, row and playback machinery. An empty query
 * shows a history panel that merges recommended keywords from a remote config parameter with
 * recent local searches. A non-empty query hides that panel and runs a paged Youku search filtered
 * by three saved preference fragments. It also inserts or refreshes the keyword's local history
 * row. mSearching drops new searches while one is loading and is cleared in onComplate. The title
 * bar opens a filter dialog that re-runs the current query when its settings change.
 */
package com.tordevia.lol.ui.tools;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.tordevia.core.db.DbHelper;
import com.tordevia.core.log.Logger;
import com.tordevia.core.os.ProgressAsyncTask;
import com.tordevia.core.utils.ConvertToUtils;
import com.tordevia.core.utils.StringUtils;
import com.tordevia.core.utils.ToastUtils;
import com.tordevia.lol.R;
import com.tordevia.lol.parse.ParseYouku;
import com.tordevia.lol.po.POArticle;
import com.tordevia.lol.po.POSearchHistory;
import com.tordevia.lol.po.POVideo;
import com.tordevia.lol.preference.PreferenceUtils;
import com.tordevia.lol.ui.helper.VideoHelper;
import com.tordevia.lol.ui.video.FragmentVideo;
import com.tordevia.lol.ui.widget.SearchingView;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentSearch extends FragmentVideo {

    private EditText mSearchText;
    private SearchingView mSearchHistory;
    private View mSearchResult;
    /**
     * An empty string means history mode, and onBackPressed relies on this to decide whether back
     * leaves the screen.
     */
    private String mQuery = "";
    /**
     * Set on entry to search and cleared either right away for the history view or in onComplate
     * after a search finishes. Any search call in between is ignored.
     */
    private boolean mSearching = false;

    /**
     * Passed straight to ParseYouku.searchVideo. The search button and history taps set it back to
     * true, and a history tag of 0 turns it off.
     */
    private boolean mAutoFill = true;

    private SpinnerDialogSearch mFilterDialog;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_search, container, false);
    }

    @Override
    protected void onFragmentViewCreated(View v) {
        TextView titleText = (TextView) v.findViewById(R.id.titleText);
        View titleBack = v.findViewById(R.id.title_back);
        titleText.setText(R.string.action_search);

        mSearchHistory = (SearchingView) v.findViewById(R.id.history);
        mSearchText = (EditText) v.findViewById(R.id.search_input);

        mSearchResult = v.findViewById(R.id.listview_layout);

        v.findViewById(R.id.titleBar).setOnClickListener(this);
        titleRightIcon.setImageResource(R.drawable.ic_topbar_save);

        v.findViewById(R.id.search_btn).setOnClickListener(this);
        titleBack.setOnClickListener(this);
        titleBack.setVisibility(View.VISIBLE);

        // Starts in history mode, which also fills the history panel.
        search("");
    }

    /**
     * 获取历史记录<br>
     * 把服务器下推的关键字跟本地的合并去重后返回，本地的只取20条
     */
    private List<POSearchHistory> queryHistory() {
        ArrayList<POSearchHistory> result = new ArrayList<POSearchHistory>();

        // The config value is expected to be a JSON array of objects holding "key" and "auto".
        // Non-object entries are skipped.
        String json = MobclickAgent.getConfigParams(getApplicationContext(), "search_recommend");
        if (!StringUtils.isEmpty(json)) {
            try {
                JSONArray jsonArray = new JSONArray(json);
                JSONObject jsonObject;
                for (int i = 0, j = jsonArray.length(); i < j; i++) {
                    jsonObject = jsonArray.optJSONObject(i);
                    if (jsonObject != null) {
                        result.add(new POSearchHistory(jsonObject.optString("key"), jsonObject.optInt("auto")));
                    }
                }
            } catch (JSONException e) {
                // Malformed JSON stops parsing, but entries already added stay in the list.
                Logger.e(e);
            }
        }

        // Remote recommendations come first, then local rows not already present. Duplicates are
        // judged by POSearchHistory's equals.
        List<POSearchHistory> local = new DbHelper<POSearchHistory>().queryForAll(POSearchHistory.class, "updatetime", 0L, 20L);

        for (POSearchHistory sh : local) {
            if (!result.contains(sh)) {
                result.add(sh);
            }
        }

        return result;
    }

    public void search(String key) {
        if (!mSearching) {
            mSearching = true;

            mQuery = key;
            mSearchText.setText(key);

            // History mode has no background work, so the flag is released at once.
            if (StringUtils.isEmpty(key)) {
                mSearchHistory.setVisibility(View.VISIBLE);
                mSearchResult.setVisibility(View.GONE);

                mSearchHistory.refresh(queryHistory(), this);
                mSearching = false;
            } else {
                // The cursor is moved to the end of the text that was just set.
                mSearchText.setSelection(mSearchText.getText().length());
                mSearchHistory.setVisibility(View.GONE);
                mSearchResult.setVisibility(View.VISIBLE);

                // 开始搜索视频
                refresh();

                DbHelper<POSearchHistory> db = new DbHelper<POSearchHistory>();
                // Looks the keyword up by key, so repeating a search updates the existing row's
                // time instead of adding a duplicate.
                POSearchHistory history = db.query(POSearchHistory.class, "key", key);
                if (history == null) {
                    history = new POSearchHistory();
                    history.key = key;
                    history.updatetime = System.currentTimeMillis();
                    db.create(history);
                } else {
                    history.updatetime = System.currentTimeMillis();
                    db.update(history);
                }

                // 触发搜索搜索事件
                Logger.onEvent(getApplicationContext(), "click_search");
            }
        }
    }

    @Override
    protected List<POArticle> onTryPaged(int index, int pageSize) throws IOException, JSONException {
        String order = PreferenceUtils.getString("search_filter_order", "_orderby_1");
        String quality = PreferenceUtils.getString("search_filter_quality", "_hd_0");
        String time = PreferenceUtils.getString("search_filter_time", "_limitdate_0");
        // The three fragments are simply concatenated. With the defaults this gives
        // "_orderby_1_hd_0_limitdate_0", which travels with the query, page and auto-fill flag.
        return ParseYouku.searchVideo(mQuery, mPage, mAutoFill, order + quality + time);
    }

    @Override
    public boolean onBackPressed() {
        // Back from a result list returns to the history view and consumes the event. Only back
        // from history mode is passed up.
        if (StringUtils.isEmpty(mQuery)) {
            return super.onBackPressed();
        } else {
            search("");
            return true;
        }
    }

    /**
     * The video is resolved in the background. A null result shows the parse-failed toast.
     * Favorite wins over play, and download also needs a non-empty m3u8 URL. Results are Youku's
     * whatever the videos tab's source, so play takes type's quality (1 m3u8_mp4, 2 m3u8_hd).
     */
    @Override
    protected void playOrDownloadOrFavorite(final POArticle article, final boolean play, final boolean favorite, final int type) {
        mProgressAsyncTask = new ProgressAsyncTask<Void, Void, POVideo>(getActivity(), getString(R.string.video_parse_title), getString(R.string.video_parse_progress)) {

            @Override
            protected POVideo doInBackground(Void... params) {
                return ParseYouku.getVideoByVid(article.key);
            }

            @Override
            protected void onPostExecute(POVideo result) {
                super.onPostExecute(result);
                if (result != null) {
                    if (favorite) {
                        FragmentSearch.this.favorite(article, "", article.key);
                    } else {
                        if (play) {
                            // A type other than 1 or 2 leaves the parser's url unchanged.
                            result.url = type == 1 ? result.m3u8_mp4 : type == 2 ? result.m3u8_hd : result.url;
                            FragmentSearch.this.playVideo(article.iconUrl, article.title, result);
                        } else {
                            // Downloads take the stream the parser gave, the m3u8.
                            if (StringUtils.isEmpty(result.m3u8)) {
                                ToastUtils.showToast(R.string.download_url_empty);
                            } else {
                                VideoHelper.downloadVideo(FragmentSearch.this.getActivity(), article.iconUrl, result.m3u8, article.title, FragmentSearch.this);
                            }
                        }
                    }
                } else {
                    ToastUtils.showToast(R.string.video_parse_faild);
                }

            }

        };

        mProgressAsyncTask.execute();
    }

    @Override
    public void onClick(View v) {
        // titleRight is compared by identity before the id switch, and it opens the video manager.
        if (v == titleRight) {
            VideoHelper.startVideoManager(getActivity());
        } else {
            switch (v.getId()) {
            case R.id.search_btn:
                mAutoFill = true;
                search(mSearchText.getText().toString());

                hideSoftInput(getActivity(), v);
                break;
            case R.id.titleBar:
                if (mFilterDialog == null) {
                    mFilterDialog = new SpinnerDialogSearch(getActivity());
                    // Set before the first show, because the dialog binds its buttons when it is
                    // created.
                    mFilterDialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                            case R.id.btn_ok:
                                if (mFilterDialog.hasChanged()) {
                                    mFilterDialog.saveChanged();
                                    // Re-runs the current query with the new filters through
                                    // refresh() directly. The call does not go through search(),
                                    // so no history row is written and mSearching is not set.
                                    refresh();
                                }
                                break;
                            }

                            if (mFilterDialog != null) {
                                mFilterDialog.dismiss();
                            }
                        }
                    });
                    mFilterDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            titleTextSpinner.setDegree(0);
                        }
                    });
                }
                titleTextSpinner.setDegree(180);
                mFilterDialog.show();
                break;
            case R.id.title_back:
                getActivity().finish();
                break;
            default:
                // Any other clicked TextView is taken as a history or recommendation entry, and
                // its text becomes the query.
                if (v instanceof TextView) {
                    mAutoFill = true;
                    if (v.getTag() != null) {
                        // The tag holds the entry's auto value, with 1 given as the fallback. Only
                        // 0 turns auto-fill off for this search.
                        int autoFill = ConvertToUtils.toInt(v.getTag().toString(), 1);
                        if (autoFill == 0) {
                            mAutoFill = false;
                        }
                    }
                    search(((TextView) v).getText().toString());

                    hideSoftInput(getActivity(), v);
                }
                break;
            }
        }
    }

    @Override
    protected void onComplate(List<POArticle> mTempValues, String errorMsg) {
        super.onComplate(mTempValues, errorMsg);
        // Lets the next search call through once loading has finished, whether it succeeded or
        // failed.
        mSearching = false;
    }

    public static void hideSoftInput(Context ctx, View v) {
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS asks the input method to close unless it was forced open.
        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

}
