/*
 * Supplies MaskedImage with an opaque black rounded rectangle the size of the view, so the image
 * is drawn with rounded corners of radius 5dp.
 */
package com.tordevia.lol.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * 遮罩层
 */
public class RoundedCornersImage extends MaskedImage {

	private final int cornerRadius = 5;

	public RoundedCornersImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public RoundedCornersImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundedCornersImage(Context context) {
		super(context);
	}

	@Override
	public Bitmap createMask() {
		final int width = getWidth();
		final int height = getHeight();

		Bitmap.Config conf = Bitmap.Config.ARGB_8888;

		try {
			// A new view-sized ARGB bitmap is allocated on each call, and each call is one draw.
			Bitmap bitmap = Bitmap.createBitmap(width, height, conf);

			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

			// Only alpha matters under DST_IN; a fully opaque fill keeps the image fully visible
			// inside the rounded shape.
			paint.setColor(0xff000000);

			int cr = dipToPx(getContext(), cornerRadius);

			canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), cr, cr, paint);

			return bitmap;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	public int dipToPx(Context context, int dip) {
		return roundUp(dip * context.getResources().getDisplayMetrics().density);
	}

	public int roundUp(float raw) {
		// Adding 0.5 before truncating rounds halves up for non-negative values: 5dp at density
		// 1.5 gives 7.5, which becomes 8.
		return (int) (0.5f + raw);
	}

}
