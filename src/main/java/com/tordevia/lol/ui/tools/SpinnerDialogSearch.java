/*
 * Presents a full-width filter dialog anchored at the top, with three radio groups for order,
 * quality and time. Each selection maps to a fixed token string stored in preferences. On
 * creation, each group is checked from its saved token, and any unknown value falls back to that
 * group's first option. The caller compares the current selections with the saved ones through
 * hasChanged and persists them with saveChanged. The OK and cancel buttons share one listener,
 * which must be set through setOnClickListener before the dialog is first shown.
 */
package com.tordevia.lol.ui.tools;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.tordevia.lol.R;
import com.tordevia.lol.preference.PreferenceUtils;

public class SpinnerDialogSearch extends Dialog {
	
	private RadioGroup mFilterOrder;
	private RadioGroup mFilterQuality;
	private RadioGroup mFilterTime;
	
	/**
	 * Read only in onCreate, so setting it later does not reach the already-bound buttons.
	 */
	private View.OnClickListener mOnClickListener = null;
	
    public SpinnerDialogSearch(Context context) {
    	super(context, R.style.CustomDialog);
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diloag_filter_search);
		mFilterOrder = (RadioGroup)findViewById(R.id.filter_order);
		mFilterQuality = (RadioGroup)findViewById(R.id.filter_quality);
		mFilterTime = (RadioGroup)findViewById(R.id.filter_time);
		findViewById(R.id.btn_ok).setOnClickListener(mOnClickListener);
		findViewById(R.id.btn_cancel).setOnClickListener(mOnClickListener);
		setCanceledOnTouchOutside(true);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.TOP);
		
		// Must run after the groups are looked up, because setChecked searches this dialog's
		// inflated content.
		initChecked();
	}
	
	private void initChecked() {
		String order = PreferenceUtils.getString("search_filter_order", "_orderby_1");
		// Any stored value other than the two known tokens, the default included, checks the "all"
		// button.
		if ("_orderby_3".equals(order)) {
			setChecked(R.id.filter_radiobutton_order_top);
		} else if ("_orderby_2".equals(order)) {
			setChecked(R.id.filter_radiobutton_order_new);
		} else {
			setChecked(R.id.filter_radiobutton_order_all);
		}
		String quality = PreferenceUtils.getString("search_filter_quality", "_hd_0");
		if ("_hd_1".equals(quality)) {
			setChecked(R.id.filter_radiobutton_quality_mp4);
		} else if ("_hd_6".equals(quality)) {
			setChecked(R.id.filter_radiobutton_quality_hd);
		} else {
			setChecked(R.id.filter_radiobutton_quality_normal);
		}
		String time = PreferenceUtils.getString("search_filter_time", "_limitdate_0");
		// Day, week and month map to 1, 7 and 31 in the token; any other value selects the normal
		// button.
		if ("_limitdate_1".equals(time)) {
			setChecked(R.id.filter_radiobutton_time_day);
		} else if ("_limitdate_7".equals(time)) {
			setChecked(R.id.filter_radiobutton_time_week);
		} else if ("_limitdate_31".equals(time)) {
			setChecked(R.id.filter_radiobutton_time_month);
		} else {
			setChecked(R.id.filter_radiobutton_time_normal);
		}
	}
	
	private void setChecked(int id) {
		((RadioButton)findViewById(id)).setChecked(true);
	}
	
	public void setOnClickListener(View.OnClickListener l) {
		mOnClickListener = l;
	}

	/**
	 * Compares each group's saved token with the token for its current check and returns true if
	 * any differs, e.g. saved "_hd_0" with the mp4 button checked. The groups are only assigned in
	 * onCreate, so call this after the dialog has been shown.
	 */
	public boolean hasChanged() {
		return !PreferenceUtils.getString("search_filter_order", "_orderby_1").equals(getOrderChecked())
				|| !PreferenceUtils.getString("search_filter_quality", "_hd_0").equals(getQualityChecked())
				|| !PreferenceUtils.getString("search_filter_time", "_limitdate_0").equals(getTimeChecked());
	}
	
	/**
	 * Writes all three current tokens, including unchanged ones.
	 */
	public void saveChanged() {
		PreferenceUtils.putString("search_filter_order", getOrderChecked());
		PreferenceUtils.putString("search_filter_quality", getQualityChecked());
		PreferenceUtils.putString("search_filter_time", getTimeChecked());
	}
	
	public String getOrderChecked() {
		// Stays empty when no listed button in the group is checked, and an empty token differs
		// from every saved value, so hasChanged then reports true.
		String result = "";
		switch (mFilterOrder.getCheckedRadioButtonId()) {
			case R.id.filter_radiobutton_order_all:
				result = "_orderby_1";
				break;
			case R.id.filter_radiobutton_order_new:
				result = "_orderby_2";
				break;
			case R.id.filter_radiobutton_order_top:
				result = "_orderby_3";
				break;
		}
		return result;
	}
	
	public String getQualityChecked() {
		// Same empty fallback as getOrderChecked.
		String result = "";
		switch (mFilterQuality.getCheckedRadioButtonId()) {
			case R.id.filter_radiobutton_quality_normal:
				result = "_hd_0";
				break;
			case R.id.filter_radiobutton_quality_mp4:
				result = "_hd_1";
				break;
			case R.id.filter_radiobutton_quality_hd:
				result = "_hd_6";
				break;
		}
		return result;
	}
	
	public String getTimeChecked() {
		// Same empty fallback as getOrderChecked.
		String result = "";
		switch (mFilterTime.getCheckedRadioButtonId()) {
			case R.id.filter_radiobutton_time_normal:
				result = "_limitdate_0";
				break;
			case R.id.filter_radiobutton_time_day:
				result = "_limitdate_1";
				break;
			case R.id.filter_radiobutton_time_week:
				result = "_limitdate_7";
				break;
			case R.id.filter_radiobutton_time_month:
				result = "_limitdate_31";
				break;
		}
		return result;
	}
	
}
