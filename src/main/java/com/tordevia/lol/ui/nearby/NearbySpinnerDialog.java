/*
 * Shows a small top-anchored dialog for choosing one of four nearby time windows. On creation it
 * preselects the radio button matching the stored "nearby_time" preference. getMinute maps the
 * checked button back to its PreferenceKeys constant. The caller supplies one click listener that
 * handles both the OK and cancel buttons.
 */
package com.tordevia.lol.ui.nearby;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.tordevia.core.utils.ConvertToUtils;
import com.tordevia.lol.R;
import com.tordevia.lol.preference.PreferenceKeys;
import com.tordevia.lol.preference.PreferenceUtils;

public class NearbySpinnerDialog extends Dialog{

	private int mMinute;
	/**
	 * Must be set before the dialog is first shown, because onCreate attaches it to the buttons
	 * only once.
	 */
	private  View.OnClickListener mOnClickListener = null;
	private RadioGroup mFilterRgtime;
	
	public NearbySpinnerDialog(Context context) {
		super(context, R.style.CustomDialog);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.diloag_filter_nearby_user);
		mFilterRgtime = (RadioGroup) findViewById(R.id.filter_rg_time);
		
		findViewById(R.id.btn_ok).setOnClickListener(mOnClickListener);
		findViewById(R.id.btn_cancle).setOnClickListener(mOnClickListener);

		setCanceledOnTouchOutside(true);
		getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// With TOP gravity, y offsets the window 30dp down from the top edge.
		getWindow().getAttributes().y = ConvertToUtils.dipToPX(getContext(), 30);
		getWindow().setGravity(Gravity.TOP);
		
		// A stored value matching none of the four cases leaves every button unchecked.
		switch (PreferenceUtils.getInt("nearby_time", PreferenceKeys.NEARBY_TIME_4320)) {
		case PreferenceKeys.NEARBY_TIME_15:
			setChecked(R.id.filter_radiobutton_time15);
			break;
		case PreferenceKeys.NEARBY_TIME_60:
			setChecked(R.id.filter_radiobutton_time60);
			break;
		case PreferenceKeys.NEARBY_TIME_1440:
			setChecked(R.id.filter_radiobutton_time1440);
			break;
		case PreferenceKeys.NEARBY_TIME_4320:
			setChecked(R.id.filter_radiobutton_time4320);
			break;
		}
	}
	
	private void setChecked(int id) {
		((RadioButton) findViewById(id)).setChecked(true);
	}
	
	
	public void setOnClickListener(View.OnClickListener listener) {
		this.mOnClickListener=listener;
	}
	
	public void setMinute(int minute){
		this.mMinute=minute;
	}
	
	/**
	 * Requires onCreate to have run, since mFilterRgtime is assigned there. With no button checked
	 * the id is -1, so the default NEARBY_TIME_4320 is returned.
	 */
	public int getMinute(){
		int result = PreferenceKeys.NEARBY_TIME_4320;
		switch (mFilterRgtime.getCheckedRadioButtonId()) {
		case R.id.filter_radiobutton_time15:
			result = PreferenceKeys.NEARBY_TIME_15;
			break;
		case R.id.filter_radiobutton_time60:
			result = PreferenceKeys.NEARBY_TIME_60;
			break;
		case R.id.filter_radiobutton_time1440:
			result = PreferenceKeys.NEARBY_TIME_1440;
			break;
		case R.id.filter_radiobutton_time4320:
			result = PreferenceKeys.NEARBY_TIME_4320;
			break;
		}
		return result;
	}
	
}
