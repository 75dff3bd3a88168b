/*
 * Builds a single-column popup menu from a string-array resource, with one centered TextView per
 * entry and the entry at selectedPosition highlighted. Each row's tag is its index in the array.
 * Tapping a row closes the popup and then passes the row view to the caller's listener, which can
 * read that tag. showAsDropDown places the popup horizontally centered in the window, just below
 * the anchor's visible bottom edge.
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

public class MenuPopupWindow {

	private PopupWindow mPopupWindow;
	private android.view.View.OnClickListener mOnClickListener;
	private LinearLayout mRootView;
	private int mWidth;
	private Context mContext;

	public MenuPopupWindow(Context context, int arrayId, int selectedPosition, View.OnClickListener l) {
		mContext = context;
		// 150dp in pixels, shared by the root layout and every row.
		mWidth = ConvertToUtils.dipToPX(mContext, 150);
		mOnClickListener = l;
		mRootView = buildRootView();

		String[] menus = context.getResources().getStringArray(arrayId);
		int position = 0;
		for (String menu : menus) {
			// A selectedPosition outside the array's range, such as -1, highlights no entry.
			mRootView.addView(buildText(position, menu, position == selectedPosition));
			position++;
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
		anchor.getGlobalVisibleRect(anchorRect);
		// With TOP gravity the y offset counts from the top of the window, so the popup's top sits
		// at the anchor's bottom in screen coordinates; an anchor ending at y=200 puts the popup
		// at y=200.
		mPopupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, anchorRect.bottom);
	}

	public void dismiss() {
		mPopupWindow.dismiss();
	}

	private LinearLayout buildRootView() {
		final LinearLayout row = new LinearLayout(mContext);
		final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		row.setLayoutParams(lp);
		row.setPadding(10, 10, 10, 10);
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
		// The Integer index is what the caller's listener reads to tell which entry was tapped.
		tv.setTag(id);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is closed before the caller's listener runs, so the listener sees it
				// already dismissed.
				dismiss();
				if (mOnClickListener != null) {
					mOnClickListener.onClick(v);
				}
			}
		});
		if (isCurrent) {
			// Dark grey background with light blue text marks the current entry; the other entries
			// get white text only.
			tv.setBackgroundColor(Color.rgb(89, 89, 89));
			tv.setTextColor(Color.rgb(142, 190, 234));
		} else {
			tv.setTextColor(Color.WHITE);
		}
		return tv;
	}
}
