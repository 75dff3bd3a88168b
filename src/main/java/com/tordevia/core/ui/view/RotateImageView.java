/*
 * setDegree animates to an absolute angle over 200 ms, so calling it twice with 180 turns the
 * image only once.
 */
package com.tordevia.core.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image that turns to a given angle, e.g. an arrow pointing up while its menu is open.
 */
public class RotateImageView extends ImageView {

	public RotateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDegree(int degree) {
		animate().rotation(degree).setDuration(200);
	}
}
