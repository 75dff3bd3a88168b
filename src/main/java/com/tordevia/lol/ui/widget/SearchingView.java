/*
 * Lays out search-history keys as wrapping rows of inflated TextViews. Each refresh clears the
 * view and fills horizontal rows one key at a time, starting a new row when the next key's
 * estimated width would pass the screen width minus 30dp. Each TextView's id is its list index and
 * its tag is the key's autoFill value, so one shared click listener can tell which entry was
 * tapped.
 */
package com.tordevia.lol.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordevia.core.utils.ConvertToUtils;
import com.tordevia.core.utils.DeviceUtils;
import com.tordevia.lol.R;
import com.tordevia.lol.po.POSearchHistory;

import java.util.List;

public class SearchingView extends LinearLayout {

	/**
	 * Converted from dp when shrinking the usable width, but used as raw pixels for the gap
	 * between keys and in the running row width.
	 */
	private static final int KEYS_TEXT_SPACE = 30;

	public SearchingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SearchingView(Context context) {
		super(context);
		init();
	}

	private void init() {

	}

	public void refresh(List<POSearchHistory> keys, OnClickListener l) {
		removeAllViews();
		int screen_width = DeviceUtils.getScreenWidth(getContext());
		int stIntervalSizePix = ConvertToUtils.dipToPX(getContext(), KEYS_TEXT_SPACE);
		screen_width -= stIntervalSizePix;
		LinearLayout row = buildRow(getContext());
		int row_width = 0;
		// Estimated horizontal padding of 15dp per side, added to the measured text width of each
		// key.
		int padding = ConvertToUtils.dipToPX(getContext(), 15) * 2;
		int count = keys.size();
		for (int i = 0; i < count; i++) {
			POSearchHistory key = keys.get(i);
			TextView tv = buildCol(getContext(), i, key, l);
			float hot_key_width = tv.getPaint().measureText(key.key) + padding;
			// Example: a 1080px screen at density 3 leaves 1080 - 90 = 990px; a row at 900 with a
			// 100px key gives 900 + 30 + 100 = 1030 > 990, so the row is added and a fresh one
			// started.
			if (row_width + KEYS_TEXT_SPACE + hot_key_width > screen_width) {
				addView(row);
				row = buildRow(getContext());
				row_width = 0;
			}
			// The first key in a row gets no left margin and is not charged the gap.
			if (row_width == 0) {
				row_width += hot_key_width;
				row.addView(tv);
			} else {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp.setMargins(KEYS_TEXT_SPACE, 0, 0, 0);
				row_width += (KEYS_TEXT_SPACE + hot_key_width);
				row.addView(tv, lp);
			}

			// The last row is attached only on the final key, so an empty list leaves the view
			// with no rows.
			if (i == count - 1) {
				addView(row);
			}
		}
	}

	private TextView buildCol(Context activity, int id, POSearchHistory key, OnClickListener l) {
		TextView tv = (TextView) LayoutInflater.from(activity).inflate(R.layout.one_text_search_history, null);
		tv.setId(id);
		tv.setText(key.key);
		tv.setTag(key.autoFill);
		tv.setOnClickListener(l);
		return tv;
	}

	private LinearLayout buildRow(Context activity) {
		LinearLayout row = new LinearLayout(activity);
		// Rows span the full width with 8px of space above and below.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 8, 0, 8);
		row.setLayoutParams(lp);
		row.setOrientation(LinearLayout.HORIZONTAL);
		return row;
	}
}
