/*
 * Shows a pull-to-refresh list of videos for the source chosen in the title bar, and turns a row
 * tap or context-menu item into a background parse followed by play, download or favorite. The
 * source's position, key and title live in three fields that preferences restore in onCreate and
 * the title-bar window rewrites. onTryPaged reads them to pick a parser and a cache category, and
 * parseVideo reads the title to pick a per-video parser. A map from row icon URL to download
 * record drives the row badge and local playback; each download-complete broadcast reloads it and
 * enqueueSuccessed adds to it.
 */
package com.tordevia.lol.ui.video;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.tordevia.core.db.DbHelper;
import com.tordevia.core.log.Logger;
import com.tordevia.core.os.AsyncTask;
import com.tordevia.core.os.ProgressAsyncTask;
import com.tordevia.core.ui.base.fragment.FragmentPagePull;
import com.tordevia.core.ui.view.RotateImageView;
import com.tordevia.core.utils.ConvertToUtils;
import com.tordevia.core.utils.StringUtils;
import com.tordevia.core.utils.ToastUtils;
import com.tordevia.lol.R;
import com.tordevia.lol.db.DownloadBusiness;
import com.tordevia.lol.parse.ParsePlu;
import com.tordevia.lol.parse.ParseYouku;
import com.tordevia.lol.po.POArticle;
import com.tordevia.lol.po.PODownload;
import com.tordevia.lol.po.POFavorite;
import com.tordevia.lol.po.POVideo;
import com.tordevia.lol.po.POVideoFrom;
import com.tordevia.lol.preference.PreferenceUtils;
import com.tordevia.lol.ui.game.LiveActivity;
import com.tordevia.lol.ui.helper.VideoHelper;
import com.tordevia.lol.ui.helper.VideoHelper.DownloadListener;
import com.tordevia.lol.ui.player.VideoOnlineActivity;
import com.tordevia.lol.ui.player.system.VideoActivity;
import com.tordevia.lol.ui.tools.SearchActivity;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * Lists videos from the chosen source. It caches the first page per source, plays,
 * downloads, shares or favorites a row, and tracks download status for row badges.
 */
public class FragmentVideo extends FragmentPagePull<POArticle> implements View.OnClickListener, OnItemLongClickListener, DownloadListener {

    protected View titleMiddle;
    protected TextView titleText;
    protected RotateImageView titleTextSpinner;

    protected View titleRight;
    protected ImageView titleRightIcon;

    /**
     * Adapter index of the row the context menu acts on; -1 means none, and onContextItemSelected
     * then does nothing. onItemLongClick and a tap on a row's icon set it.
     */
    protected int mSelectedPosition = -1;
    /**
     * Holds only the most recent parse task, since each playOrDownloadOrFavorite call replaces it;
     * onDestroy cancels it if it is unfinished.
     */
    protected ProgressAsyncTask<Void, Void, POVideo> mProgressAsyncTask;
    /**
     * Download records keyed by a row's iconUrl, which is the link handed to downloadVideo and
     * playVideo; a present key shows that row's download badge.
     */
    protected HashMap<String, PODownload> mDownloadStatus;

    /**
     * The current source, read by onTryPaged and parseVideo; all three are saved under the same
     * preference keys when a source is picked.
     */
    protected String mMenuKey;
    protected String mMenuTitle;
    /**
     * Index into the POVideoFrom list, passed to VideoFromWindow as the entry currently chosen.
     */
    protected int mMenuPosition = 0;

    /**
     * Built on the first tap of titleRight and reused afterwards, so its menu listeners are set
     * only once.
     */
    private PopupWindow mPopupWindow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded before any view exists so the first bind of rows can already show badges.
        mDownloadStatus = DownloadBusiness.getDownloadStatus();

        // These keys are the ones the title-bar handler writes, so the last chosen source comes
        // back on the next start; the defaults apply only when nothing was saved.
        mMenuPosition = PreferenceUtils.getInt("video_from", 0);
        mMenuKey = PreferenceUtils.getString("video_from_key", "UMzIwNjI4MTk2");
        mMenuTitle = PreferenceUtils.getString("video_from_title", "WE教室");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // The context menu and the long-click listener work as a pair: onItemLongClick records the
        // row, then the menu opens and onContextItemSelected acts on that row.
        mListView.setOnCreateContextMenuListener(this);
        mListView.setOnItemLongClickListener(this);
        onFragmentViewCreatedTitle(v);
        // Registered per view and unregistered in onDestroyView, so broadcasts are handled only
        // while the list exists.
        getActivity().registerReceiver(mReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // Runs after the title is set up because it ends with refresh, which loads the first page.
        onFragmentViewCreated(v);
    }

    protected void onFragmentViewCreatedTitle(View v) {
        titleMiddle = v.findViewById(R.id.titleBar);
        titleText = (TextView) v.findViewById(R.id.titleText);
        titleTextSpinner = (RotateImageView) v.findViewById(R.id.titleTextSpinner);

        titleRight = v.findViewById(R.id.titleRight);
        titleRightIcon = (ImageView) v.findViewById(R.id.titleRightIcon);

        titleMiddle.setOnClickListener(this);
        titleRight.setOnClickListener(this);

        titleRight.setVisibility(View.VISIBLE);
        titleRightIcon.setImageResource(R.drawable.ic_topbar_more);

        titleText.setText(mMenuTitle);
    }

    protected void onFragmentViewCreated(View v) {
        View titleLeft = v.findViewById(R.id.title_back);
        titleLeft.setVisibility(View.VISIBLE);
        ImageView titleLeftIcon = (ImageView) v.findViewById(R.id.titleLeftIcon);
        titleLeftIcon.setImageResource(R.drawable.ic_topbar_locate);
        titleLeft.setOnClickListener(this);

        // With mPullRefresh unset, onTryPaged may answer this first load from the cached first
        // page.
        refresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // getActivity can be null once the fragment is detached, in which case the unregister is
        // skipped.
        if (getActivity() != null) getActivity().unregisterReceiver(mReceiver);
    }

    private OnClickListener mMoreOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.menu_refresh:
                    // Marking this as a pull makes onTryPaged skip the cached rows and fetch from
                    // the network.
                    mPullRefresh = true;
                    refresh();
                break;
                case R.id.menu_search:
                    startActivity(SearchActivity.class);
                break;
                case R.id.menu_download:
                    VideoHelper.startVideoManager(getActivity());
                break;
                case R.id.menu_more:
                    startActivity(VideoFromActivity.class);
                    Logger.onEvent(getApplicationContext(), "click_video_more");
                break;
            }
            // Every menu choice closes the popup, including ids not handled above.
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titleRight:
                if (mPopupWindow == null) {
                    // 加载popupWindow的布局文件
                    final View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.menu_video, null);

                    contentView.findViewById(R.id.menu_refresh).setOnClickListener(mMoreOnClickListener);
                    contentView.findViewById(R.id.menu_search).setOnClickListener(mMoreOnClickListener);
                    contentView.findViewById(R.id.menu_download).setOnClickListener(mMoreOnClickListener);
                    contentView.findViewById(R.id.menu_more).setOnClickListener(mMoreOnClickListener);
                    mPopupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    // The background drawable together with focusable and outside-touchable lets a
                    // touch outside the popup or Back close it.
                    mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_dropdown));
                    mPopupWindow.setFocusable(true);
                    mPopupWindow.setOutsideTouchable(true);
                }
                mPopupWindow.showAsDropDown(v);
            break;
            case R.id.titleBar:
                // Sources are read from the database on every tap; the list is captured so the
                // click handler maps the tapped tag back to the same entry.
                final List<POVideoFrom> fromList = new DbHelper<POVideoFrom>().queryForAll(POVideoFrom.class);

                VideoFromWindow mPopupMenuWindow = new VideoFromWindow(getActivity(), fromList, mMenuPosition, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each entry carries its list index in its tag; a tag of -1 is ignored and
                        // leaves the source unchanged.
                        int position = ConvertToUtils.toInt(v.getTag().toString());
                        if (position != -1) {
                            POVideoFrom from = fromList.get(position);
                            mMenuPosition = position;
                            mMenuKey = from.key;
                            mMenuTitle = from.title;
                            // Saved so onCreate restores this source next time.
                            PreferenceUtils.putInt("video_from", position);
                            PreferenceUtils.putString("video_from_key", mMenuKey);
                            PreferenceUtils.putString("video_from_title", mMenuTitle);
                            titleText.setText(mMenuTitle);

                            // Reloads under the new source, whose cache category is "video" plus
                            // the new title.
                            refresh();
                        }
                    }
                });
                mPopupMenuWindow.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        titleTextSpinner.setDegree(0);
                    }
                });
                mPopupMenuWindow.showAsDropDown(v);
                // The arrow turns to 180 degrees while the window is open and back to 0 in
                // onDismiss.
                titleTextSpinner.setDegree(180);
            break;
            case R.id.title_back:
                startActivity(LiveActivity.class);
            break;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(getString(R.string.video_menu_head));

        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.video_menu, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Nothing runs when no row has been recorded.
        if (mSelectedPosition > -1) {
            POArticle article = getItem(mSelectedPosition);
            switch (item.getItemId()) {
                case R.id.action_download:
                    // Download passes play and favorite as false, so the task takes its download
                    // branch.
                    playOrDownloadOrFavorite(article, false, false);
                break;
                case R.id.action_share:
                    VideoHelper.shareVideo(article, getActivity());
                break;
                case R.id.action_favorite:
                    playOrDownloadOrFavorite(article, false, true);
                break;
                case R.id.action_play_mp4:
                    // Types 1 and 2 choose m3u8_mp4 and m3u8_hd; the shorter overload passes 0,
                    // which plays plain m3u8.
                    playOrDownloadOrFavorite(article, true, false, 1);
                break;
                case R.id.action_play_hd:
                    playOrDownloadOrFavorite(article, true, false, 2);
                break;
            }
        }

        return super.onContextItemSelected(item);
    }

    @Override
    protected void onPullItemClick(AdapterView<?> parent, View view, int position, long id) {
        POArticle item = getItem(position);
        // A row tap always plays, at type 0.
        playOrDownloadOrFavorite(item, true, false);
    }

    protected void playVideo(String link, String title, POVideo pov) {
        // Only a record whose status is successful changes the path; any other status, or no
        // record, streams through VideoHelper below.
        if (mDownloadStatus != null && mDownloadStatus.containsKey(link)) {
            PODownload d = mDownloadStatus.get(link);
            DbHelper<PODownload> db = new DbHelper<PODownload>();
            switch (d.status) {
                case DownloadManager.STATUS_SUCCESSFUL:
                    // A finished record whose file is gone is dropped from the database and the
                    // map, its badge disappears, and the break falls through to online playback.
                    if (!new File(d.filename).exists()) {
                        db.remove(d);
                        mDownloadStatus.remove(link);
                        notifyDataSetChanged();
                        break;
                    }
                    Intent intent = new Intent(getActivity(), VideoActivity.class);
                    intent.putExtra("displayName", title);
                    // The local file path becomes the intent data for the system player.
                    intent.setData(Uri.parse(d.filename));
                    startActivity(intent);
                    Logger.onEvent(getApplicationContext(), "click_video", "mp4");
                return;
            }
        }
        if (pov != null) {
            VideoHelper.playVideo(getActivity(), title, pov);
        }
    }

    @Override
    public void enqueueSuccessed(String link, PODownload d) {
        // VideoHelper.downloadVideo calls this back because it receives this fragment as its
        // listener; the record is keyed by the same link, the row's iconUrl, that getView checks.
        mDownloadStatus.put(link, d);
        notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        // Cancels the task and closes its progress dialog so no callback reaches a destroyed
        // fragment; a finished task is left alone.
        if (mProgressAsyncTask != null && mProgressAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            mProgressAsyncTask.cancel(true);
            mProgressAsyncTask.dismiss();
            mProgressAsyncTask = null;
        }
        super.onDestroy();
    }

    protected void playOrDownloadOrFavorite(final POArticle article, final boolean play, final boolean favorite) {
        playOrDownloadOrFavorite(article, play, favorite, 0);
    }

    protected void playOrDownloadOrFavorite(final POArticle article, final boolean play, final boolean favorite, final int type) {
        // The source is judged by its title alone, the same test parseVideo uses, so favorite,
        // play URL and parser all follow one choice.
        final boolean isQQVideo = "LPL职业联赛".equals(mMenuTitle);
        mProgressAsyncTask = new ProgressAsyncTask<Void, Void, POVideo>(getActivity(), getString(R.string.video_parse_title), getString(R.string.video_parse_progress)) {

            protected POVideo doInBackground(Void... params) {
                // Runs off the main thread; a null result means parsing failed and is handled in
                // onPostExecute.
                return parseVideo(article);
            }
            protected void onPostExecute(POVideo result) {
                super.onPostExecute(result);
                if (result != null) {
                    if (favorite) {
                        // Sources passing the title test favorite by mp4 URL with an empty vid;
                        // the others by article.key as vid with an empty URL, and favorite()
                        // checks duplicates on whichever one is set.
                        if (isQQVideo) {
                            favorite(article, result.mp4, "");
                        } else {
                            favorite(article, "", article.key);
                        }
                    } else if (play) {
                        if (isQQVideo) {
                            result.url = result.mp4;
                        } else {
                            // For example, type 2 with an empty m3u8_hd leaves url empty, so the
                            // check below falls back to m3u8; type 1 with m3u8_mp4 set keeps that
                            // URL.
                            switch (type) {
                                case 1:
                                    result.url = result.m3u8_mp4;
                                    Logger.onEvent(getApplicationContext(), "click_video", "m3u8_mp4");
                                break;
                                case 2:
                                    result.url = result.m3u8_hd;
                                    Logger.onEvent(getApplicationContext(), "click_video", "m3u8_hd");
                                break;
                                default:
                                    result.url = result.m3u8;
                                    Logger.onEvent(getApplicationContext(), "click_video", "m3u8");
                                break;
                            }
                            if (StringUtils.isEmpty(result.url)) {
                                result.url = result.m3u8;
                            }
                        }
                        // iconUrl is the download map key, so a finished local copy is played
                        // instead of the stream.
                        playVideo(article.iconUrl, article.title, result);
                    } else {
                        // Downloads take the stream the parser gave: the mp4 file, else the m3u8.
                        String url = StringUtils.isEmpty(result.mp4) ? result.m3u8 : result.mp4;
                        if (StringUtils.isEmpty(url)) {
                            ToastUtils.showToast(R.string.download_url_empty);
                        } else {
                            VideoHelper.downloadVideo(getActivity(), article.iconUrl, url, article.title, FragmentVideo.this);
                        }
                    }
                } else {
                    // When parsing fails, play falls back to opening the article's page link in
                    // VideoOnlineActivity, while download and favorite only log the key and show a
                    // toast.
                    if (play) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), VideoOnlineActivity.class);
                        intent.putExtra("url", article.link);
                        intent.putExtra("name", article.title);
                        intent.putExtra("allowBack", true);
                        intent.putExtra("mobile", false);
                        intent.putExtra("iconUrl", article.iconUrl);
                        startActivity(intent);
                    } else {
                        Logger.e("[FragmentVideo]", "key:" + article.key);
                        ToastUtils.showToast(R.string.video_parse_faild);
                    }
                }
            }
        };
        mProgressAsyncTask.execute();
    }

    protected POVideo parseVideo(POArticle article) {
        // Picks the per-video parser by source title: the title test parses the article's link,
        // any other source looks the video up by article.key.
        return "LPL职业联赛".equals(mMenuTitle) ? ParsePlu.parseVideoUrl(article.link) : ParseYouku.getVideoByVid(article.key);
    }

    protected void favorite(POArticle article, String url, String vid) {
        POFavorite favorite = new POFavorite();
        favorite.iconUrl = article.iconUrl;
        favorite.title = article.title;
        favorite.url = url;
        favorite.youku_vid = vid;
        favorite.type = "video";
        // Milliseconds since the epoch, the time the favorite was added.
        favorite.updatetime = System.currentTimeMillis();

        DbHelper<POFavorite> db = new DbHelper<POFavorite>();
        // The duplicate check uses column youku_vid when a vid is given, else url. For example
        // favorite(a, "", "abc") looks for youku_vid "abc" and, if a row has it, shows the exists
        // toast and adds nothing.
        if (db.exist(POFavorite.class, StringUtils.isEmpty(vid) ? "url" : "youku_vid", StringUtils.isEmpty(vid) ? url : vid)) {
            ToastUtils.showToast(R.string.favorite_add_exist);
        } else {
            // A create count above zero is treated as a stored row.
            if (db.create(favorite) > 0) {
                ToastUtils.showToast(R.string.favorite_add_successed);
            } else {
                ToastUtils.showToast(R.string.favorite_add_failded);
            }
        }
    }

    private int v_page = 1; // 优酷页码
    /**
     * Page within the current v_page; it advances after each fetch and restarts at 1 when v_page
     * changes.
     */
    private int page_num = 1;

    @Override
    protected List<POArticle> onPaged(int index, int pageSize) {
        // Every failure sets the same network message in mErrorMsg and returns null, so no
        // exception leaves this method.
        try {
            return onTryPaged(index, pageSize);
        } catch (IOException e) {
            mErrorMsg = getString(R.string.network_error_web);
            Logger.e(e);
        } catch (JSONException e) {
            mErrorMsg = getString(R.string.network_error_web);
            Logger.e(e);
        } catch (Exception e) {
            mErrorMsg = getString(R.string.network_error_web);
            Logger.e(e);
        }
        return null;
    }

    protected List<POArticle> onTryPaged(int index, int pageSize) throws IOException, JSONException {
        DbHelper<POArticle> db = new DbHelper<POArticle>();
        // The cache is keyed by the source's title, which names a source (POVideoFrom.equals).
        final String category = "video" + mMenuTitle;
        List<POArticle> result = null;
        // Cached rows are served only on a first load, not on a pull-to-refresh. A pull or the
        // menu's refresh always goes to the network, and an empty cache also falls through to it.
        if (isRefresh && !mPullRefresh) {
            result = db.queryForAll(POArticle.class, "category", category);
            if (result != null && result.size() > 0) {
                // The cached rows are page 1 of the first v_page, so the next scroll asks for page 2.
                v_page = 1;
                page_num = 2;
                return result;
            }
        }
        // Taken only when the stored key is empty and the title matches; it pages by mPageIndex
        // and leaves v_page and page_num untouched.
        if (StringUtils.isEmpty(mMenuKey) && "LPL职业联赛".equals(mMenuTitle)) {
            result = ParsePlu.parseVideo(mPageIndex, category);
        } else {
            // A refresh restarts key-based paging at v_page 1, page 1.
            if (isRefresh) {
                v_page = 1;
                page_num = 1;
            }
            result = ParseYouku.parseVideo(mMenuKey, category, v_page, page_num);
            // An empty page past the first moves to the next v_page and fetches its first page.
            // For example, v_page 1 with page_num 3 coming back empty fetches v_page 2 page 1.
            // Either way page_num then moves past the page fetched.
            if (result != null && result.size() == 0 && page_num > 1) {
                v_page++;
                page_num = 1;
                result = ParseYouku.parseVideo(mMenuKey, category, v_page, page_num);
            }
            page_num++;
        }
        // Only a non-empty refresh result replaces the cache, old rows removed first so the
        // category holds just this first page; later pages and empty or failed loads leave it as
        // it was.
        if (isRefresh && result != null && result.size() > 0) {
            db.remove(POArticle.class, "category", category);
            db.createBatch(result);
        }
        return result;
    }

    protected int getRowView() {
        return R.layout.list_item_video;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final POArticle item = getItem(position);

        ViewHolder holder;
        // A new row inflates its layout and keeps a ViewHolder in its tag; a recycled row reuses
        // that holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(getApplicationContext()).inflate(getRowView(), null);
            holder = new ViewHolder(convertView);
            // Added once per inflated row. It reads the position from the icon's tag, which every
            // bind resets, so a recycled row reports its current position.
            holder.icon.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mSelectedPosition = ConvertToUtils.toInt(v.getTag().toString());
                    // Long-clicks the list so its context menu opens for the row just recorded.
                    if (mListView != null) mListView.performLongClick();
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (mImageFetcher != null && !StringUtils.isEmpty(item.iconUrl)) {
            mImageFetcher.loadThumbnailImage(item.iconUrl, holder.icon, R.drawable.thumbnail);
        }
        // The badge appears for any row whose iconUrl has a download record, whatever its status.
        if (mDownloadStatus != null && mDownloadStatus.containsKey(item.iconUrl)) {
            holder.download.setVisibility(View.VISIBLE);
        } else {
            holder.download.setVisibility(View.GONE);
        }
        holder.title.setText(item.title);
        holder.time.setText(item.publishTime);

        // Both branches set visibility so a recycled row never keeps an earlier row's duration or
        // visit count.
        if (StringUtils.isEmpty(item.duration)) {
            holder.duration.setVisibility(View.GONE);
        } else {
            holder.duration.setVisibility(View.VISIBLE);
            holder.duration.setText(item.duration);
        }

        if (StringUtils.isEmpty(item.visits)) {
            holder.visits.setVisibility(View.GONE);
        } else {
            holder.visits.setVisibility(View.VISIBLE);
            holder.visits.setText(item.visits);
        }

        // Set on every bind for the icon listener above.
        holder.icon.setTag(position);
        return convertView;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        mSelectedPosition = position;
        // Header rows shift list positions; for example with one header, a long-click at list
        // position 3 records adapter index 2.
        if (mListView.getHeaderViewsCount() > 0) {
            mSelectedPosition -= mListView.getHeaderViewsCount();
        }
        // Returning false leaves the long click unconsumed, so the context menu registered in
        // onViewCreated still opens.
        return false;
    }

    /**
     * Caches a row's child views so getView looks them up once per inflated row.
     */
    public static class ViewHolder {

        public TextView title, time, duration, visits;
        public ImageView icon, download;

        public ViewHolder(View convertView) {
            title = (TextView) convertView.findViewById(R.id.title);
            icon = (ImageView) convertView.findViewById(R.id.icon);
            duration = (TextView) convertView.findViewById(R.id.duration);
            time = (TextView) convertView.findViewById(R.id.time);
            visits = (TextView) convertView.findViewById(R.id.visits);
            download = (ImageView) convertView.findViewById(R.id.download);
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                // Falls back to 0 when the broadcast carries no id.
                final long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                // The database record is updated first, then the whole map is reloaded and
                // replaced so badges and local playback see the new status.
                DownloadBusiness.updateDownloadStatus(context, id);
                mDownloadStatus = DownloadBusiness.getDownloadStatus();
                notifyDataSetChanged();
            }
        }
    };
}
