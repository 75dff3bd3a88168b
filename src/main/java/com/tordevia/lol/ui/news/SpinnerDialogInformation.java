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
import com.tordevia.lol.preference.PreferenceUtils;

/**
 * Filter dialog for source and type. The ints it stores must match the switches in
 * FragmentInformation.onPaged and initChecked.
 */
public class SpinnerDialogInformation extends Dialog implements CompoundButton.OnCheckedChangeListener {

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
		// The click listener is read only here, when the dialog is first created.
		// setOnClickListener must therefore be called before the first show().
		findViewById(R.id.btn_ok).setOnClickListener(mOnClickListener);
		findViewById(R.id.btn_cancel).setOnClickListener(mOnClickListener);

		((RadioButton) findViewById(R.id.filter_radiobutton_from_pcgames)).setOnCheckedChangeListener(this);

		setCanceledOnTouchOutside(true);// 设置是否点击空白区域消失
		getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.TOP);

		// The pcgames listener is attached before the saved choice is restored, so restoring
		// pcgames also hides changelog.
		initChecked();
	}

	/**
	 * A stored value outside 0 to 2 leaves the layout's own default check.
	 */
	private void initChecked() {
		// from
		switch (PreferenceUtils.getInt("information_from", 0)) {
		case 0:
			setChecked(R.id.filter_radiobutton_from_duowan);
			break;
		case 1:
			setChecked(R.id.filter_radiobutton_from_178);
			break;
		case 2:
			setChecked(R.id.filter_radiobutton_from_pcgames);
			break;
		default:
			break;
		}
		// type
		switch (PreferenceUtils.getInt("information_type", 0)) {
		case 0:
			setChecked(R.id.filter_radiobutton_type_news);
			break;
		case 1:
			setChecked(R.id.filter_radiobutton_type_other);
			break;
		case 2:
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

	public int getFromChecked() {
		// With no button checked the result stays 0.
		int result = 0;
		switch (mFilterFrom.getCheckedRadioButtonId()) {
		case R.id.filter_radiobutton_from_178:
			result = 1;
			break;
		case R.id.filter_radiobutton_from_duowan:
			result = 0;
			break;
		case R.id.filter_radiobutton_from_pcgames:
			result = 2;
			break;
		}
		return result;
	}

	public int getTypeChecked() {
		int result = 0;
		switch (mFilterType.getCheckedRadioButtonId()) {
		case R.id.filter_radiobutton_type_news:
			result = 0;
			break;
		case R.id.filter_radiobutton_type_changelog:
			result = 2;
			break;
		case R.id.filter_radiobutton_type_other:
			result = 1;
			break;
		}
		return result;
	}

	/**
	 * True when the checked source or type differs from the stored one.
	 */
	public boolean hasChanged() {
		if (PreferenceUtils.getInt("information_from", 0) != getFromChecked() || PreferenceUtils.getInt("information_type", 0) != getTypeChecked())
			return true;
		return false;
	}

	/**
	 * 保存
	 */
	public void saveChanged() {
		PreferenceUtils.putInt("information_from", getFromChecked());
		PreferenceUtils.putInt("information_type", getTypeChecked());
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		// Pcgames offers no changelog, so that option is hidden while pcgames is chosen. Hiding
		// does not uncheck it, so a checked changelog is moved to news.
		case R.id.filter_radiobutton_from_pcgames:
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
