/*
 * Multi-column version of the popup menu: each POMenu's string array becomes a vertical column
 * 128dp wide, and the columns sit side by side in a horizontal root. Row tags are one running
 * index across all columns. With columns of 3 and 4 entries, for example, the tags are 0–2 and
 * then 3–6. Highlighting instead uses the index inside each column, compared against that POMenu's
 * selectedPosition. Tapping a row closes the popup and forwards the view to the caller's listener.
 */
package com.tordevia.lol.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tordevia.core.utils.ConvertToUtils;
import com.tordevia.lol.R;
import com.tordevia.lol.po.POMenu;

import java.util.List;

public class MutiMenuPopupWindow {

	private PopupWindow mPopupWindow;
	private android.view.View.OnClickListener mOnClickListener;
	private LinearLayout mRootView;
	private int mWidth;
	private Context mContext;

	public MutiMenuPopupWindow(Context context, List<POMenu> pos, View.OnClickListener l) {
		mContext = context;
		mWidth = ConvertToUtils.dipToPX(mContext, 128);
		mOnClickListener = l;
		mRootView = buildRootView();

		// Runs across all columns and is never reset, unlike child_position, which restarts at 0
		// for each column.
		int position = 0;
		for (POMenu parent_po : pos) {
			LinearLayout col = buildColView();
			String[] menus = context.getResources().getStringArray(parent_po.arrayId);
			int child_position = 0;
			for (String menu : menus) {
				// Both counters are post-incremented, so the comparison uses the current entry's
				// index within its column before it advances.
				col.addView(buildText(position++, menu, child_position++ == parent_po.selectedPosition));
			}
			mRootView.addView(col);
		}

		mPopupWindow = new PopupWindow(mRootView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.menu_bg));
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
		if (mPopupWindow != null) {
			mPopupWindow.setOnDismissListener(onDismissListener);
		}
	}

	public void showAsDropDown(View anchor) {
		final Rect anchorRect = new Rect();
		((LinearLayout) anchor.getParent()).getGlobalVisibleRect(anchorRect);
		mPopupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, anchorRect.bottom);
	}

	public void dismiss() {
		mPopupWindow.dismiss();
	}

	private LinearLayout buildRootView() {
		LinearLayout row = new LinearLayout(mContext);
		// WRAP_CONTENT lets the root widen with the number of columns.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		row.setLayoutParams(lp);
		row.setPadding(10, 10, 10, 10);
		row.setOrientation(LinearLayout.HORIZONTAL);
		return row;
	}

	private LinearLayout buildColView() {
		LinearLayout row = new LinearLayout(mContext);
		// Each column is mWidth wide, the same width given to each TextView inside it.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		row.setLayoutParams(lp);
		row.setPadding(5, 5, 5, 5);
		row.setOrientation(LinearLayout.VERTICAL);
		return row;
	}

	private TextView buildText(int id, String name, boolean isCurrent) {
		final TextView tv = new TextView(mContext);
		final ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(mWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		tv.setLayoutParams(lp);
		tv.setTextSize(16);
		tv.setPadding(0, 15, 0, 15);
		tv.setGravity(Gravity.CENTER);
		tv.setText(name);
		tv.setTag(id);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (mOnClickListener != null) {
					mOnClickListener.onClick(v);
				}
			}
		});
		if (isCurrent) {
			// Same highlight as the single-column menu: dark grey background and light blue text
			// for the selected entry in each column.
			tv.setBackgroundColor(Color.rgb(89, 89, 89));
			tv.setTextColor(Color.rgb(142, 190, 234));
		} else {
			tv.setTextColor(Color.WHITE);
		}
		return tv;
	}
}
