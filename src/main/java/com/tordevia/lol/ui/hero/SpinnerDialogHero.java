/*
 * Top-aligned, full-width dialog for choosing where hero info comes from (178 or uuu9) and whether
 * it is strategy or video. On creation it checks the radio buttons that match the saved
 * "hero_info_from" and "hero_info_type" values. The caller's OK and cancel listener then uses
 * hasChanged and saveChanged to compare the choice with the saved values and write it back.
 */
package com.tordevia.lol.ui.hero;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.tordevia.lol.R;
import com.tordevia.lol.preference.PreferenceKeys;
import com.tordevia.lol.preference.PreferenceUtils;

public class SpinnerDialogHero extends Dialog {

	/**
	 * Must be set before the dialog is first shown, since onCreate hands the current value to both
	 * buttons only once; later calls have no effect on them.
	 */
	private View.OnClickListener mOnClickListener = null;

	private RadioGroup mFilterFrom;
	private RadioGroup mFilterType;

	public SpinnerDialogHero(Context context) {
		super(context, R.style.CustomDialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diloag_filter_hero);

		mFilterFrom = (RadioGroup) findViewById(R.id.filter_from);
		mFilterType = (RadioGroup) findViewById(R.id.filter_type);

		// The same listener serves both buttons, so it has to tell them apart by view id.
		findViewById(R.id.btn_ok).setOnClickListener(mOnClickListener);
		findViewById(R.id.btn_cancel).setOnClickListener(mOnClickListener);

		this.setCanceledOnTouchOutside(true);

		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.TOP);

		initChecked();
	}

	private void initChecked() {
		// A saved value that matches neither case leaves that group with no button checked.
		switch (PreferenceUtils.getInt("hero_info_from", PreferenceKeys.FROM_VALUE_178)) {
		case PreferenceKeys.FROM_VALUE_178:
			setChecked(R.id.filter_radiobutton_from_178);
			break;
		case PreferenceKeys.FROM_VALUE_UUU9:
			setChecked(R.id.filter_radiobutton_from_uuu9);
			break;
		}

		switch (PreferenceUtils.getInt("hero_info_type", PreferenceKeys.HERO_INFO_TYPE_STRATEGY)) {
		case PreferenceKeys.HERO_INFO_TYPE_STRATEGY:
			setChecked(R.id.filter_radiobutton_type_strategy);
			break;

		case PreferenceKeys.HERO_INFO_TYPE_VIDEO:
			setChecked(R.id.filter_radiobutton_type_video);
			break;
		}
	}

	private void setChecked(int id) {
		((RadioButton) findViewById(id)).setChecked(true);
	}

	public void setOnClickListener(View.OnClickListener l) {
		mOnClickListener = l;
	}

	public int getFromChecked() {
		// If no button is checked, the result falls back to 178. This reads mFilterFrom, so it
		// works only after onCreate has run.
		int result = PreferenceKeys.FROM_VALUE_178;
		switch (mFilterFrom.getCheckedRadioButtonId()) {
		case R.id.filter_radiobutton_from_178:
			result = PreferenceKeys.FROM_VALUE_178;
			break;
		case R.id.filter_radiobutton_from_uuu9:
			result = PreferenceKeys.FROM_VALUE_UUU9;
			break;
		}
		return result;
	}

	public int getTypeChecked() {
		int result = PreferenceKeys.HERO_INFO_TYPE_STRATEGY;

		switch (mFilterType.getCheckedRadioButtonId()) {
		case R.id.filter_radiobutton_type_strategy:
			result = PreferenceKeys.HERO_INFO_TYPE_STRATEGY;
			break;

		case R.id.filter_radiobutton_type_video:
			result = PreferenceKeys.HERO_INFO_TYPE_VIDEO;
			break;
		}

		return result;
	}

	/**
	 * For example, if uuu9 is saved and the user checks 178, the from values differ and this
	 * returns true.
	 */
	public boolean hasChanged() {
		return PreferenceUtils.getInt("hero_info_from", PreferenceKeys.FROM_VALUE_178) != getFromChecked()
				|| PreferenceUtils.getInt("hero_info_type", PreferenceKeys.HERO_INFO_TYPE_STRATEGY) != getTypeChecked();
	}

	/**
	 * Writes whatever is checked now; an unchecked group is stored as its default.
	 */
	public void saveChanged() {
		PreferenceUtils.putInt("hero_info_from", getFromChecked());
		PreferenceUtils.putInt("hero_info_type", getTypeChecked());
	}

}
