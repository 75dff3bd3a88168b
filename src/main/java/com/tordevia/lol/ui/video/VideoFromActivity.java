/*
 * Lets the user choose which video sources are shown, as a list of rows with checkboxes. loadData
 * builds the full list from the "video_from" online config value, a JSON array of objects with
 * title and key. It then matches that list against the selections stored in the local database,
 * marking matches as shown. Tapping a row adds or deletes that source's stored row and flips its
 * show flag. getView draws the checkbox from that flag. The title's back button closes the screen.
 */
package com.tordevia.lol.ui.video;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tordevia.core.db.DbHelper;
import com.tordevia.core.log.Logger;
import com.tordevia.core.ui.base.SingleFragmentActivity;
import com.tordevia.core.ui.base.fragment.FragmentList;
import com.tordevia.lol.R;
import com.tordevia.lol.po.POVideoFrom;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频来源设置
 */
public class VideoFromActivity extends SingleFragmentActivity {
	
	@Override
	protected Fragment onCreatePane() {
		return new FragmentVideoFrom();
	}
	
	public static final class FragmentVideoFrom extends FragmentList<POVideoFrom>
			implements AdapterView.OnItemClickListener,View.OnClickListener {
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			return inflater.inflate(R.layout.activity_video_from, container,
					false);
		}

		@Override
		public void onViewCreated(View v, Bundle savedInstanceState) {
			super.onViewCreated(v, savedInstanceState);
			
			View titleBackView = v.findViewById(R.id.title_back);
			titleBackView.setOnClickListener(this);
			titleBackView.setVisibility(View.VISIBLE);
			mListView.setOnItemClickListener(this);
			((TextView) v.findViewById(R.id.titleText))
					.setText(R.string.video_more_from_title);
			this.refresh();
		}

		@Override
		protected List<POVideoFrom> loadData() {
			ArrayList<POVideoFrom> result = new ArrayList<POVideoFrom>();
			
			// The JSONArray is fully parsed before the loop, so a malformed config string throws
			// at once. The exception is logged and result stays empty.
			String configString = MobclickAgent.getConfigParams(
					getApplicationContext(), "video_from");
			try {
				JSONArray arr = new JSONArray(configString);
				for (int i = 0, l = arr.length(); i < l; i++) {
					JSONObject obj = arr.optJSONObject(i);
					// Elements that are not objects are skipped. A missing title or key becomes an
					// empty string through optString.
					if (obj != null) {
						result.add(new POVideoFrom(obj.optString("title"), obj
								.optString("key")));
					}
				}
			} catch (JSONException e) {
				Logger.e(e);
			}
			
			DbHelper<POVideoFrom> db = new DbHelper<POVideoFrom>();
			List<POVideoFrom> dbObjects = db.queryForAll(POVideoFrom.class);
			// First run, with nothing stored: the first min(8, size) sources are saved and marked.
			// For example, 12 sources saves 8, while 5 sources saves all 5.
			if (dbObjects == null || dbObjects.size() == 0) {
				// 第一次默认选上前几项
				db.createBatch(result.subList(0, Math.min(8, result.size())));
				for (int i = 0; i < 8 && i < result.size(); i++) {
					result.get(i).show = true;
				}
			} else {
				for(POVideoFrom vf:dbObjects){
					// indexOf matches by POVideoFrom.equals. A match takes the stored _id so a
					// later tap can delete that exact row. Stored sources no longer in the config
					// are deleted.
					int i = result.indexOf(vf);
					if(i > -1){
						result.get(i).show = true;
						result.get(i)._id = vf._id;
					}else{
						db.remove(vf);
					}
				}
			}
			return result;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView view;
			if (convertView == null) {
				view = (TextView) LayoutInflater
						.from(getApplicationContext())
						.inflate(R.layout.list_item_tools_more, null);
			} else {
				view = (TextView) convertView;
			}
			
			POVideoFrom item = getItem(position);
			view.setText(item.title);
			if(item.show){
				view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cb_select_pressed, 0);
			}else{
				view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cb_select_unpressed, 0);
			}
			
			// The background resource can replace the view's padding, so the padding is read first
			// and put back after.
			int pB = view.getPaddingBottom();
			int pT = view.getPaddingTop();
			int pR = view.getPaddingRight();
			int pL = view.getPaddingLeft();
			
			// With a single row, position 0 wins, so it gets the "first" background rather than
			// the "last" one.
			if (position == 0) {
				view.setBackgroundResource(R.drawable.ic_preference_first_normal);
			} else if (position == getCount() - 1) {
				view.setBackgroundResource(R.drawable.ic_preference_last_normal);
			} else {
				view.setBackgroundResource(R.drawable.ic_preference_normal);
			}
			view.setPadding(pL, pT, pR, pB);
			
			return view;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			POVideoFrom item = getItem(position);
			if(item.show){
				new DbHelper<POVideoFrom>().remove(item);
			}else{
				// Clears any _id copied from an earlier stored row before the item is inserted
				// again.
				item._id = 0;
				new DbHelper<POVideoFrom>().create(item);
				Logger.onEvent(getApplicationContext(), "click_video_more", item.title);
			}
			item.show = !item.show;
			// Redraws the list so the row's checkbox follows the flipped flag.
			this.notifyDataSetChanged();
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
