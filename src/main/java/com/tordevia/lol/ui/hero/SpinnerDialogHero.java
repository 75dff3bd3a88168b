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
import com.tordevia.lol.preference.PreferenceUtils;

/**
 * Filter dialog. Source is stored as 1 or 3 under "hero_info_from" (default 1), and type as 0 or 1
 * under "hero_info_type" (default 0).
 */
public class SpinnerDialogHero extends Dialog {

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

		// The listener is read once here, so setOnClickListener must be called before the dialog
		// is first shown.
		findViewById(R.id.btn_ok).setOnClickListener(mOnClickListener);
		findViewById(R.id.btn_cancel).setOnClickListener(mOnClickListener);

		this.setCanceledOnTouchOutside(true);

		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.TOP);

		initChecked();
	}

	private void initChecked() {
		// Stored values other than 1 or 3 leave no source button checked.
		switch (PreferenceUtils.getInt("hero_info_from", 1)) {
		case 1:
			setChecked(R.id.filter_radiobutton_from_178);
			break;
		case 3:
			setChecked(R.id.filter_radiobutton_from_uuu9);
			break;
		}

		switch (PreferenceUtils.getInt("hero_info_type", 0)) {
		case 0:
			setChecked(R.id.filter_radiobutton_type_strategy);
			break;

		case 1:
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
		// With no recognised button checked this returns 1, the same as the preference default.
		int result = 1;
		switch (mFilterFrom.getCheckedRadioButtonId()) {
		case R.id.filter_radiobutton_from_178:
			result = 1;
			break;
		case R.id.filter_radiobutton_from_uuu9:
			result = 3;
			break;
		}
		return result;
	}

	public int getTypeChecked() {
		int result = 0;

		switch (mFilterType.getCheckedRadioButtonId()) {
		case R.id.filter_radiobutton_type_strategy:
			result = 0;
			break;

		case R.id.filter_radiobutton_type_video:
			result = 1;
			break;
		}

		return result;
	}

	/**
	 * Compares the selection with the stored values, so call it before saveChanged overwrites
	 * them.
	 */
	public boolean hasChanged() {
		return PreferenceUtils.getInt("hero_info_from", 1) != getFromChecked()
				|| PreferenceUtils.getInt("hero_info_type", 0) != getTypeChecked();
	}

	public void saveChanged() {
		PreferenceUtils.putInt("hero_info_from", getFromChecked());
		PreferenceUtils.putInt("hero_info_type", getTypeChecked());
	}

}
