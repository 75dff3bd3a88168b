/*
 * A single FragmentDownload, a FragmentEditList of PODownload rows, is hosted here. The fragment
 * wires the title bar's back button and passes other clicks up to FragmentEditList. Each row shows
 * its title, a checkbox drawable while mEditMode is on, and a status line for unfinished
 * downloads.
 */
package com.tordevia.lol.ui.tools;

import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordevia.core.db.DbHelper;
import com.tordevia.core.ui.base.SingleFragmentActivity;
import com.tordevia.lol.R;
import com.tordevia.lol.po.PODownload;
import com.tordevia.lol.ui.base.fragment.FragmentEditList;
import com.tordevia.lol.ui.player.system.VideoActivity;

import java.util.List;

/**
 * The downloaded videos: a finished one plays in VideoActivity; edit mode deletes the selected
 * rows.
 */
public class DownloadActivity extends SingleFragmentActivity {

	@Override
	protected Fragment onCreatePane() {
		return new FragmentDownload();
	}

	public static class FragmentDownload extends FragmentEditList<PODownload> {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(R.layout.fragment_download, container, false);
		}

		@Override
		public void onViewCreated(View v, Bundle savedInstanceState) {
			super.onViewCreated(v, savedInstanceState);
			titleText.setText(R.string.download_title);
			View back = v.findViewById(R.id.title_back);
			back.setVisibility(View.VISIBLE);
			back.setOnClickListener(this);
			refresh();
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.title_back) {
				finish();
			} else {
				// Any other clicked view goes to FragmentEditList's own onClick, so its controls
				// keep working.
				super.onClick(v);
			}
		}

		@Override
		protected List<PODownload> loadData() {
			// Every stored PODownload row is read with no filter, so a row appears whatever its
			// status.
			return new DbHelper<PODownload>().queryForAll(PODownload.class);
		}

		@Override
		public void onItemClick(int position, PODownload po) {
			// Only finished downloads open; tapping a paused or running row does nothing.
			if (po.status == DownloadManager.STATUS_SUCCESSFUL) {
				Intent intent = new Intent(getActivity(), VideoActivity.class);
				intent.putExtra("displayName", po.title);
				// po.filename is used as a Uri string exactly as stored, and VideoActivity hands
				// it to PlayerService as the data.
				intent.setData(Uri.parse(po.filename));
				startActivity(intent);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are recycled through convertView, so every field below is set on each call
				// to avoid showing a previous row's state.
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_download, null);
			}
			PODownload item = getItem(position);
			TextView title = (TextView) convertView.findViewById(R.id.title);
			TextView status = (TextView) convertView.findViewById(R.id.status);
			title.setText(item.title);
			title.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					mEditMode ? (item.checked ? R.drawable.cb_select_pressed : R.drawable.cb_select_unpressed) : 0, 0);
			status.setVisibility(item.status == DownloadManager.STATUS_SUCCESSFUL ? View.GONE : View.VISIBLE);
			// Any status other than STATUS_PAUSED reads as running, including pending or failed
			// ones; successful rows hide this line anyway.
			status.setText(item.status == DownloadManager.STATUS_PAUSED ? R.string.download_status_pause
					: R.string.download_status_running);
			return convertView;
		}
	}
}
