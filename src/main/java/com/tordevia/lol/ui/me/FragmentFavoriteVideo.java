/*
 * Lists the user's locally stored video favorites, reusing the FragmentVideo list and playback,
 * and adds an edit mode for deleting several at once. loadData reads the favorites from the
 * database into mFavoriteVideos and turns each into a POArticle in the same order, so a list
 * position indexes both lists. A favorite-edit broadcast with position 0 toggles edit mode. While
 * editing, taps flip a checked flag instead of playing, getView draws a checkbox on the title, and
 * the delete button is enabled only while something is checked. Deleting asks for confirmation,
 * removes the checked rows from the database and reloads the list.
 */
package com.tordevia.lol.ui.me;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.tordevia.core.db.DbHelper;
import com.tordevia.core.utils.StringUtils;
import com.tordevia.core.utils.ToastUtils;
import com.tordevia.lol.R;
import com.tordevia.lol.parse.ParseYouku;
import com.tordevia.lol.po.POArticle;
import com.tordevia.lol.po.POFavorite;
import com.tordevia.lol.po.POVideo;
import com.tordevia.lol.ui.video.FragmentVideo;

import java.util.ArrayList;
import java.util.List;

public class FragmentFavoriteVideo extends FragmentVideo {
    /**
     * Row i of the list is backed by element i here, as filled by loadData. The checked flags used
     * in edit mode are kept on these objects.
     */
    private List<POFavorite> mFavoriteVideos;
    private boolean mEditMode;
    private View mEditView;
    private View mDeleteView;
    /**
     * Lives only while the view exists: it is registered in onViewCreated and unregistered in
     * onDestroyView. A broadcast without a position extra reads as 0, so it also toggles edit
     * mode. Any other position is ignored.
     */
    private BroadcastReceiver mEditReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent yields an empty action, which matches nothing, so it is ignored.
            String action = intent != null ? intent.getAction() : "";
            if ("com.tordevia.lol.broadcast.favorite.edit".equals(action)) {
                int position = intent.getIntExtra("position", 0);
                if (position == 0) {
                    mEditMode = !mEditMode;
                    // mEditView is the bottom bar holding select-all and delete. It is shown only
                    // in edit mode.
                    mEditView.setVisibility(mEditMode ? View.VISIBLE : View.GONE);
                    // The list is redrawn so getView adds or removes the checkbox drawables.
                    notifyDataSetChanged();
                    updateDeleteStatus();
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_favorite_video, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEditView = view.findViewById(R.id.bottom_edit);
        mDeleteView = view.findViewById(R.id.select_delete);
        view.findViewById(R.id.select_all).setOnClickListener(this);
        mDeleteView.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        if (mNothing != null)
            mNothing.setText(R.string.favorite_empty_video);
        // Registered only after mEditView and mDeleteView are found, because the receiver uses
        // both.
        getActivity().registerReceiver(mEditReceiver, new IntentFilter(
                "com.tordevia.lol.broadcast.favorite.edit"));
        refresh();
    }

    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(mEditReceiver);
        super.onDestroyView();
    }

    @Override
    protected void onPullItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Uses the list position directly as an index into mFavoriteVideos. This relies on the
        // rows having the same order as loadData built them.
        POFavorite favorite = mFavoriteVideos.get(position);
        if (mEditMode) {
            favorite.checked = !favorite.checked;
            notifyDataSetChanged();
            updateDeleteStatus();
        } else {
            super.onPullItemClick(parent, view, position, id);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        // Assumes the superclass row view carries a ViewHolder tag.
        ViewHolder holder = (ViewHolder) v.getTag();
        if (mEditMode) {
            if (mFavoriteVideos.get(position).checked)
                holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.cb_select_pressed, 0);
            else
                holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.cb_select_unpressed, 0);
        } else {
            // Rows are recycled through convertView, so the checkbox has to be cleared explicitly
            // when not editing.
            holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        return v;
    }

    /**
     * Overridden without calling super, so the superclass hook does nothing here.
     */
    @Override
    protected void onFragmentViewCreated(View v) {
    }

    @Override
    protected void onFragmentViewCreatedTitle(View v) {
    }

    @Override
    protected List<POArticle> loadData() {
        DbHelper<POFavorite> db = new DbHelper<POFavorite>();
        // Selects favorites whose "type" column is "video", ordered by "updatetime" with the false
        // flag passed to the helper.
        mFavoriteVideos = db.queryForAllOrderby(POFavorite.class, "type", "video",
                "updatetime", false);
        ArrayList<POArticle> result = new ArrayList<POArticle>();
        // A null or empty query result gives an empty list, so the fragment shows no rows.
        if (mFavoriteVideos != null && mFavoriteVideos.size() > 0) {
            for (POFavorite f : mFavoriteVideos)  {
                POArticle article = new POArticle(f.title, f.url);
                article.youku_vid = f.youku_vid;
                article.iconUrl = f.iconUrl;
                result.add(article);
            }
            return result;
        }
        return result;
    }

    @Override
    protected POVideo parseVideo(POArticle article) {
        POVideo video;
        // A favorite without a Youku id has its link used directly as the mp4 address. Otherwise
        // the video is resolved through ParseYouku by id.
        if (StringUtils.isEmpty(article.youku_vid)) {
            video = new POVideo();
            video.mp4 = article.link;
        } else {
            video = ParseYouku.getVideoByVid(article.youku_vid);
        }
        return video;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_all:
                if (mObjects != null) {
                    // isSelectAll turns true as soon as one item is unchecked, and every item is
                    // then set to that value. For example, with 3 items and 1 unchecked, all 3
                    // become checked; with all 3 checked, all 3 are cleared.
                    boolean isSelectAll = false;
                    for (POFavorite item : mFavoriteVideos) {
                        if (!item.checked) {
                            isSelectAll = true;
                            break;
                        }
                    }
                    for (POFavorite item : mFavoriteVideos) {
                        item.checked = isSelectAll;
                    }
                    notifyDataSetChanged();
                    updateDeleteStatus();
                }
                break;
            case R.id.select_delete:
                final ArrayList<POFavorite> items = new ArrayList<POFavorite>();
                for (POFavorite item : mFavoriteVideos) {
                    if (item.checked) {
                        items.add(item);
                    }
                }
                // With nothing checked the list is empty and deleteFavorite does nothing.
                deleteFavorite(items);
                break;
            default:
                break;
        }
    }

    /**
     * Enables the delete button exactly when at least one favorite is checked.
     */
    private void updateDeleteStatus() {
        boolean hasChecked = false;
        for (POFavorite item : mFavoriteVideos) {
            if (item.checked) {
                hasChecked = true;
                break;
            }
        }
        if (hasChecked)
            mDeleteView.setEnabled(true);
        else
            mDeleteView.setEnabled(false);
    }

    /**
     * Does nothing for a null or empty selection. Otherwise it asks for confirmation first; the
     * negative button only closes the dialog.
     */
    private void deleteFavorite(final ArrayList<POFavorite> items) {
        if (items != null && items.size() > 0) {
            new AlertDialog.Builder(getActivity())
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.dialog_delete)
                    .setMessage(R.string.dialog_delete_confirm)
                    .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DbHelper<POFavorite> db = new DbHelper<POFavorite>();
                            // A removed-row count above zero counts as success. refresh then
                            // reloads the list without the deleted rows.
                            if (db.remove(POFavorite.class, items) > 0) {
                                ToastUtils.showToast(R.string.favorite_delete_successed);
                                refresh();
                            } else {
                                ToastUtils.showToast(R.string.favorite_delete_failded);
                            }
                        }
                    }).setNegativeButton(R.string.dialog_no, null).show();
        }
    }
}
