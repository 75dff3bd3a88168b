/*
 * The knob drawable is picked from the checked state at construction and again in every
 * setChecked. A tap toggles through setChecked, so taps, XML and code changes all update the look.
 */
package com.tordevia.lol.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.tordevia.lol.R;

/**
 * An on/off switch: a CheckBox drawn as the switch's pressed or unpressed knob.
 */
public class SwitchButton extends CheckBox {

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setButtonDrawable(isChecked() ? R.drawable.switch_btn_pressed : R.drawable.switch_btn_unpressed);
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		setButtonDrawable(checked ? R.drawable.switch_btn_pressed : R.drawable.switch_btn_unpressed);
	}
}
