/*
 * Shows a 31-day strip of dates and, for the chosen day, a list of games loaded from the network.
 * It also lets the user set or clear a reminder alarm for each upcoming game. Reminders are kept
 * in a database table and mirrored in an in-memory map keyed by game link. onCreate fills that map
 * and drops stale rows before any list row is drawn. Tapping a date reloads the list, tapping a
 * row opens the game's link in the video screen, and the title-bar button opens the live list.
 */
package com.tordevia.lol.ui.game;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tordevia.core.db.DbHelper;
import com.tordevia.core.log.Logger;
import com.tordevia.core.ui.base.fragment.FragmentList;
import com.tordevia.core.utils.ConvertToUtils;
import com.tordevia.core.utils.StringUtils;
import com.tordevia.lol.R;
import com.tordevia.lol.parse.ParseReplays;
import com.tordevia.lol.po.POGameDate;
import com.tordevia.lol.receiver.ReceiverAlarmGame;
import com.tordevia.lol.ui.player.VideoOnlineActivity;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class FragmentGame extends FragmentList<POGameDate> implements OnClickListener {
	
	/**
	 * Full formatted dates, index-aligned with the short labels shown in the date strip, so a
	 * strip position picks the date string sent to the parser.
	 */
	private ArrayList<String> mDates = new ArrayList<String>(31);
	/**
	 * Index of the selected day in the strip; getDates sets it to today, and tapping a date
	 * changes it.
	 */
	private int mDatePosition;
	private DateAdapter mDateAdapter;
	/**
	 * Games that have a pending reminder, keyed by link; getView uses it to label the button and
	 * onClick uses it to decide whether to set or cancel.
	 */
	private HashMap<String, POGameDate> mRemindDate;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getDates also fills mDates and sets mDatePosition, so the adapter must be built before
		// the view uses either.
		mDateAdapter = new DateAdapter(getActivity(), R.layout.list_item_game_date_list, getDates());
		
		DbHelper<POGameDate> db = new DbHelper<POGameDate>();
		mRemindDate = new HashMap<String, POGameDate>();
		Calendar now = Calendar.getInstance();
		for(POGameDate d : db.queryForAll(POGameDate.class)) {
			// Only rows whose time is still in the future are kept as reminders; rows with a time
			// of 0 or 1, or already past, are deleted so the table does not grow with old games.
			if (d.datetime > 1 && d.datetime > now.getTimeInMillis()) {
				mRemindDate.put(d.link, d);
			} else {
				db.remove(d);
			}
		}
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game, container, false);
    }
    
    private TextView titleText;

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        
        TextView my = (TextView) v.findViewById(R.id.nodata);
        
        titleText = (TextView) v.findViewById(R.id.titleText);
        ListView nav = (ListView) v.findViewById(R.id.nav);
        ((ImageView) v.findViewById(R.id.titleRightIcon)).setImageResource(R.drawable.ic_topbar_locate);
        View right = v.findViewById(R.id.titleRight);
        right.setVisibility(View.VISIBLE);
        right.setOnClickListener(this);
        
        nav.setAdapter(mDateAdapter);
        nav.setOnItemClickListener(OnDateChangeListener);
        // Today lands at index 14, so this selects row 11 and scrolls today three rows below the
        // top of the strip.
        nav.setSelection(mDatePosition - 3);
        
        mListView.setOnItemClickListener(OnClickListener);
        refresh();
        my.setText(R.string.game_nothing);
        updateTitle();
    }
    
    private void updateTitle(){
        titleText.setText(R.string.game_title);
    }
    
    /**
     * 生成31天日数组
     */
    private ArrayList<String> getDates() {
        ArrayList<String> result = new ArrayList<String>();
        Calendar date = Calendar.getInstance();
        Calendar current = Calendar.getInstance();
        date.add(Calendar.DATE, -15);
        
        for(int i = 0; i < 31; i++) {
        	date.add(Calendar.DATE, 1);
        	// Only the day of the month is compared, which is enough here because the 30-day
        	// spread is shorter than any month.
        	if (date.get(Calendar.DATE) == current.get(Calendar.DATE)) {
        		mDatePosition = i;
        		result.add(getString(R.string.game_today));
        	} else {
        		result.add(StringUtils.formatDate(date.getTime(), "M-d"));
        	}
        	mDates.add(StringUtils.formatDate(date.getTime()));
        }
        
        return result;
    }
    
    /**
     * 日期列表适配器，高亮当前选中的日期
     */
    private class DateAdapter extends ArrayAdapter<String> {

		public DateAdapter(Context context, int textViewResourceId, List<String> objects) {
			super(context, textViewResourceId, objects);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			// Only the selected day gets the highlight; every other row is reset because recycled
			// views may still carry it.
			if (position == mDatePosition) {
				v.setBackgroundResource(R.drawable.shadow_bg);
				((TextView)v).setTextColor(Color.WHITE);
			} else {
				v.setBackgroundDrawable(null);
				((TextView)v).setTextColor(Color.BLACK);
			}
			return v;
		}
    }
	
	/**
	 * Caches a game row's text views in the row's tag so recycled rows skip findViewById.
	 */
	public static class ViewHolder {
		
		public TextView category, playerA, playerB, score, notify_alarm, type, date;
		
		public ViewHolder(View convertView) {
			category = (TextView) convertView.findViewById(R.id.category);
			playerA = (TextView) convertView.findViewById(R.id.playerA);
			playerB = (TextView) convertView.findViewById(R.id.playerB);
			score = (TextView) convertView.findViewById(R.id.score);
			notify_alarm = (TextView) convertView.findViewById(R.id.notify_alarm);
			type = (TextView) convertView.findViewById(R.id.type);
			date = (TextView) convertView.findViewById(R.id.date);
		}
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		POGameDate item = getItem(position);
		ViewHolder holder;
		
		if(convertView == null){
			convertView = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.list_item_game_date, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (item.categoryBegin) {
			holder.category.setVisibility(View.VISIBLE);
			holder.category.setText(item.categoryTitle);
		} else if (item.categoryEnd) {
			holder.category.setVisibility(View.GONE);
		} else {
			holder.category.setVisibility(View.GONE);
		}
		// The reminder toggle is only active for games that have not started yet; past games show
		// the item's own button text, get no icon and ignore clicks.
		if (item.dateFormat != null && item.dateFormat.getTimeInMillis() >= Calendar.getInstance().getTimeInMillis()) {
			if (mRemindDate.containsKey(item.link)) {
				holder.notify_alarm.setText(R.string.game_alarm_ok);
				holder.notify_alarm.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			} else {
				holder.notify_alarm.setText(R.string.game_alarm);
				holder.notify_alarm.setCompoundDrawablesWithIntrinsicBounds(R.drawable.stat_notify_alarm, 0, 0, 0);
			}
			// The fragment itself handles the click, finding the row through the position tag set
			// below.
			holder.notify_alarm.setOnClickListener(this);
		} else {
			holder.notify_alarm.setOnClickListener(null);
			holder.notify_alarm.setText(item.remindButtonText);
			holder.notify_alarm.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		// The position is stored on the button so onClick can find the game; a recycled row gets
		// its tag rewritten here, so the tag always matches the row shown.
		holder.notify_alarm.setTag(position);
		holder.playerA.setText(item.playerA);
		holder.playerB.setText(item.playerB);
		holder.date.setText(item.dateText);
		holder.score.setText(item.score);
		holder.type.setText(item.type);
        return convertView;
	}
	
	/**
	 * 时间改变
	 */
	private OnItemClickListener OnDateChangeListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Stores the new day first, so the adapter can move the highlight and loadData can
			// read the matching date string.
			mDatePosition = position;
			mDateAdapter.notifyDataSetChanged();
			refresh();
		}
		
	};
	
	@Override
	protected void onPreLoad() {
		super.onPreLoad();
		if (mNothing != null) {
			mNothing.setVisibility(View.GONE);
		}
		mListView.setVisibility(View.GONE);
		if (mProgressView != null) {
			mProgressView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected List<POGameDate> loadData() {
		// Fetches the games for the full date string that matches the selected strip position.
		String date = mDates.get(mDatePosition);
		try {
			return ParseReplays.parseCalendar(date);
		} catch (SocketTimeoutException e) {
			// Timeouts and other errors give different messages; on either one, null is returned
			// instead of a list.
			mErrorMsg = getString(R.string.toast_timeout_error);
		} catch (Exception e) {
			Logger.e(e);
			mErrorMsg = getString(R.string.toast_network_error);
		}
		return null;
	}
	
    private OnItemClickListener OnClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			POGameDate item = getItem(position);
			Intent intent = new Intent(getActivity(), VideoOnlineActivity.class);
	        // The video screen gets a "playerA VS playerB" title and the game link as its URL.
	        intent.putExtra("name", item.playerA + " VS " + item.playerB);
	        intent.putExtra("url", item.link);
	        startActivity(intent);
		}
		
	};
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.notify_alarm) {
			// The button is disabled while the database, map and alarm are updated, then enabled
			// again at the end.
			v.setEnabled(false);
			POGameDate item = getItem(ConvertToUtils.toInt(v.getTag().toString()));
			// Read before the map changes: true means this tap sets a reminder, false means it
			// cancels one.
			boolean doAlarm = !mRemindDate.containsKey(item.link);
			DbHelper<POGameDate> db = new DbHelper<POGameDate>();
			int requestCode = 0;
			if (mRemindDate.containsKey(item.link)) {
				db.remove(POGameDate.class, "link", item.link);
				// On cancel, the request code comes from the stored record's _id, the same value
				// used when the alarm was set, so the PendingIntent lookup can match it.
				requestCode = (int) mRemindDate.get(item.link)._id;
				mRemindDate.remove(item.link);
			} else {
				db.create(item);
				// On set, the _id is read after db.create and used as the alarm's request code.
				requestCode = (int) item._id;
				mRemindDate.put(item.link, item);
			}
			// Redraws the rows so the button text flips at once between "set" and "reminder on".
			notifyDataSetChanged();
			String message = getString(R.string.game_alarm_format, item.categoryTitle, item.type, item.playerA, item.playerB, item.dateText);
			notifyAlert(message, item.link, item.dateFormat, doAlarm, requestCode);
			v.setEnabled(true);
		} else if (v.getId() == R.id.titleRight) {
            startActivity(LiveActivity.class);
        }
	}
	
	/**
	 * Sets or cancels one wake-up alarm for a game; with a null time nothing is scheduled or
	 * cancelled.
	 */
	private void notifyAlert(String message, String link, Calendar c, boolean doAlarm, int requestCode) {
		if (c != null) {
			Intent intent = new Intent(getActivity(), ReceiverAlarmGame.class);
			intent.putExtra("message", message);
			intent.putExtra("link", link);
			intent.putExtra("requestCode", requestCode);
	        AlarmManager am = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
	        if (doAlarm) {
		        // FLAG_UPDATE_CURRENT reuses a pending intent with the same request code and
		        // replaces its extras; RTC_WAKEUP fires at the game's wall-clock start time even
		        // if the device is asleep.
		        PendingIntent pi = PendingIntent.getBroadcast(getActivity(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pi);
	        } else {
	        	// FLAG_NO_CREATE returns null when no matching alarm intent exists, so cancel is
	        	// only called for an alarm that was actually set.
	        	PendingIntent pi = PendingIntent.getBroadcast(getActivity(), requestCode, intent, PendingIntent.FLAG_NO_CREATE);
	        	if (pi != null) {
	        		am.cancel(pi);
	        	}
	        }
		}
	}
}
