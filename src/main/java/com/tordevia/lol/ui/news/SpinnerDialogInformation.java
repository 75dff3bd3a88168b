/*
 * A top-anchored dialog with two radio groups that choose the article source and type, pre-checked
 * from the "information_from" and "information_type" preferences when it is created. The owner
 * passes one click listener before the first show, and onCreate attaches it to both OK and cancel.
 * The owner then calls hasChanged and saveChanged, which map the checked radio ids back to
 * PreferenceKeys values. Checking the pcgames source hides the changelog type.
 */
package com.tordevia.lol.ui.news;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.tordevia.lol.R;
import com.tordevia.lol.preference.PreferenceKeys;
import com.tordevia.lol.preference.PreferenceUtils;

public class SpinnerDialogInformation extends Dialog implements CompoundButton.OnCheckedChangeListener {

	/**
	 * Must be set before onCreate runs on the first show, because onCreate copies it into the
	 * buttons; setting it later does not reach them.
	 */
	private View.OnClickListener mOnClickListener = null;

	private RadioGroup mFilterFrom;

	private RadioGroup mFilterType;

	private RadioButton mChangelog;

	public SpinnerDialogInformation(Context context) {
		super(context, R.style.CustomDialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.diloag_filter_information);

		mFilterFrom = (RadioGroup) findViewById(R.id.filter_from);
		mFilterType = (RadioGroup) findViewById(R.id.filter_type);
		mChangelog = (RadioButton) findViewById(R.id.filter_radiobutton_type_changelog);
		findViewById(R.id.btn_ok).setOnClickListener(mOnClickListener);
		findViewById(R.id.btn_cancel).setOnClickListener(mOnClickListener);

		((RadioButton) findViewById(R.id.filter_radiobutton_from_pcgames)).setOnCheckedChangeListener(this);

		setCanceledOnTouchOutside(true);// 设置是否点击空白区域消失
		getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.TOP);

		// Runs after the pcgames listener is registered, so restoring a saved pcgames source also
		// hides the changelog option.
		initChecked();
	}

	private void initChecked() {
		// from
		switch (PreferenceUtils.getInt("information_from", PreferenceKeys.FROM_VALUE_DUOWAN)) {
		case PreferenceKeys.FROM_VALUE_DUOWAN:
			setChecked(R.id.filter_radiobutton_from_duowan);
			break;
		case PreferenceKeys.FROM_VALUE_178:
			setChecked(R.id.filter_radiobutton_from_178);
			break;
		case PreferenceKeys.FROM_VALUE_PCGAMES:
			setChecked(R.id.filter_radiobutton_from_pcgames);
			break;
		// An unknown stored value leaves the group as inflated.
		default:
			break;
		}
		// type
		switch (PreferenceUtils.getInt("information_type", PreferenceKeys.INFORMATION_TYPE_VALUE_NEWS)) {
		case PreferenceKeys.INFORMATION_TYPE_VALUE_NEWS:
			setChecked(R.id.filter_radiobutton_type_news);
			break;
		case PreferenceKeys.INFORMATION_TYPE_VALUE_OTHER:
			setChecked(R.id.filter_radiobutton_type_other);
			break;
		case PreferenceKeys.INFORMATION_TYPE_VALUE_CHANGELOG:
			setChecked(R.id.filter_radiobutton_type_changelog);
			break;
		default:
			break;
		}
	}

	private void setChecked(int id) {
		((RadioButton) findViewById(id)).setChecked(true);
	}

	public void setOnClickListener(View.OnClickListener l) {
		mOnClickListener = l;
	}

	/**
	 * Needs onCreate to have run. Any unmatched id, including none checked, falls back to the
	 * Duowan value.
	 */
	public int getFromChecked() {
		int result = PreferenceKeys.FROM_VALUE_DUOWAN;
		switch (mFilterFrom.getCheckedRadioButtonId()) {
		case R.id.filter_radiobutton_from_178:
			result = PreferenceKeys.FROM_VALUE_178;
			break;
		case R.id.filter_radiobutton_from_duowan:
			result = PreferenceKeys.FROM_VALUE_DUOWAN;
			break;
		case R.id.filter_radiobutton_from_pcgames:
			result = PreferenceKeys.FROM_VALUE_PCGAMES;
			break;
		}
		return result;
	}

	public int getTypeChecked() {
		// Any unmatched id, including none checked, falls back to the news value.
		int result = PreferenceKeys.INFORMATION_TYPE_VALUE_NEWS;
		switch (mFilterType.getCheckedRadioButtonId()) {
		case R.id.filter_radiobutton_type_news:
			result = PreferenceKeys.INFORMATION_TYPE_VALUE_NEWS;
			break;
		case R.id.filter_radiobutton_type_changelog:
			result = PreferenceKeys.INFORMATION_TYPE_VALUE_CHANGELOG;
			break;
		case R.id.filter_radiobutton_type_other:
			result = PreferenceKeys.INFORMATION_TYPE_VALUE_OTHER;
			break;
		}
		return result;
	}

	public boolean hasChanged() {
		// The same defaults as initChecked are used, so a dialog the user has not touched reports
		// no change.
		if (PreferenceUtils.getInt("information_from", PreferenceKeys.FROM_VALUE_DUOWAN) != getFromChecked()
				|| PreferenceUtils.getInt("information_type", PreferenceKeys.INFORMATION_TYPE_VALUE_NEWS) != getTypeChecked())
			return true;
		return false;
	}

	/**
	 * 保存
	 */
	public void saveChanged() {
		// Both keys are written, even when only one of them changed.
		PreferenceUtils.putInt("information_from", getFromChecked());
		PreferenceUtils.putInt("information_type", getTypeChecked());
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.filter_radiobutton_from_pcgames:
			// While pcgames is checked, changelog is hidden. A changelog selection switches to
			// news, because the pcgames branch in onPaged has no changelog case.
			mChangelog.setVisibility(isChecked ? View.GONE : View.VISIBLE);
			if (isChecked && mChangelog.isChecked()) {
				setChecked(R.id.filter_radiobutton_type_news);
			}
			break;
		default:
			break;
		}
	}
}
