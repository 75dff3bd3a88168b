/*
 * Draws a 4-pixel bar across the top whose width is the loading percentage given to setProgress;
 * at 100 or more nothing is drawn.
 */
package com.tordevia.core.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView with a thin loading bar along its top edge, hidden once the page is complete.
 */
public class ProgressWebView extends WebView {

	private final Paint mPaint = new Paint();
	private int mProgress = 100;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.rgb(0x29, 0x79, 0xff));
	}

	public void setProgress(int progress) {
		mProgress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mProgress < 100) {
			float top = getScrollY();
			// Offset by the scroll position so the bar stays at the visible top; at 60 on a 1000
			// px wide view it spans 600 px.
			canvas.drawRect(getScrollX(), top, getScrollX() + getWidth() * mProgress / 100f, top + 4, mPaint);
		}
	}
}
