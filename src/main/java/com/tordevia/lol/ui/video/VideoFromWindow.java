/*
 * Shows video sources as a popup menu, a vertical column of centred text rows with one row
 * highlighted. Each row stores its index as its tag. A tap on a row first dismisses the popup,
 * then passes the tapped view to the caller's listener, which can read the tag to learn the chosen
 * index. The popup takes focus and closes on a touch outside it. showAsDropDown places it
 * horizontally centred, just below the anchor view's bottom edge on screen.
 */
package com.tordevia.lol.ui.video;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tordevia.core.utils.ConvertToUtils;
import com.tordevia.lol.R;
import com.tordevia.lol.po.POVideoFrom;

import java.util.List;

public class VideoFromWindow {
	private Context mContext;
	private PopupWindow mPopupWindow;
	private LinearLayout mRootView;
	private View.OnClickListener mOnClickListener;
	private int mWidth;
	
	public VideoFromWindow(Context context, List<POVideoFrom> menus,
			int defaultItem, View.OnClickListener onClickListener) {
		mContext = context;
		// 150dp converted to pixels; the root and every row use this same width.
		mWidth = ConvertToUtils.dipToPX(mContext, 150);
		mOnClickListener = onClickListener;
	
		mRootView = buildRootView();
		// An index past the end falls back to the first row. For example, default 5 with 3 sources
		// highlights row 0. A negative default highlights no row.
		if(defaultItem >= menus.size()){
			defaultItem = 0;
		}
		for (int i = 0, l = menus.size(); i < l; i++) {
			mRootView.addView(buildText(i, menus.get(i), i == defaultItem));
		}

		mPopupWindow = new PopupWindow(mRootView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// 窗口背景
		mPopupWindow.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.menu_bg));
	
		// 窗口可获得焦点
		mPopupWindow.setFocusable(true);
		
		mPopupWindow.setOutsideTouchable(true);
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener){
		if(mPopupWindow != null){
			mPopupWindow.setOnDismissListener(onDismissListener);
		}
	}
	
	public void showAsDropDown(View v) {
		Rect rect = new Rect();
		v.getGlobalVisibleRect(rect);
		// rect.bottom is in global screen coordinates and is used as the y offset from the top
		// under TOP gravity.
		mPopupWindow.showAtLocation(v, Gravity.CENTER_HORIZONTAL | Gravity.TOP,0,
				rect.bottom);
	}

	public void dismiss() {
		mPopupWindow.dismiss();
	}

	private LinearLayout buildRootView() {
		LinearLayout root = new LinearLayout(mContext);
		LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(
				mWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		root.setLayoutParams(rootParams);
		root.setPadding(10, 10, 10, 10);
		root.setOrientation(LinearLayout.VERTICAL);

		return root;
	}

	/**
	 * @param position 集合中的索引
	 * @param text POVideoFrom对象
	 * @param checked 是否选择
	 */
	private TextView buildText(int position, POVideoFrom text, boolean checked) {
		TextView tv = new TextView(mContext);
		tv.setLayoutParams(new ViewGroup.LayoutParams(mWidth,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		tv.setTextSize(16);
		tv.setPadding(0, 15, 0, 15);
		tv.setGravity(Gravity.CENTER);
		tv.setText(text.title);
		// The boxed position is what the caller's listener reads to tell which source was picked.
		tv.setTag(position);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (mOnClickListener != null) {
					mOnClickListener.onClick(v);
				}
			}
		});
		// Only the default row gets the dark background and light blue text. All other rows use
		// white text on the window's background.
		if (checked) {
			tv.setBackgroundColor(Color.rgb(89, 89, 89));
			tv.setTextColor(Color.rgb(142, 190, 234));// 淡蓝色文字
		} else {
			tv.setTextColor(Color.WHITE);
		}

		return tv;
	}
}
