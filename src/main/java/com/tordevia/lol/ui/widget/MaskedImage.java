/*
 * Clips the view's image drawable to the alpha of a mask bitmap that subclasses supply through
 * createMask. onDraw draws the drawable stretched to the view bounds into an offscreen layer, then
 * draws the mask over it with DST_IN, and finally merges the layer back. Where the mask is opaque
 * the image shows; elsewhere it is cleared.
 */
package com.tordevia.lol.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 遮罩层
 */
public abstract class MaskedImage extends ImageView {

	/**
	 * DST_IN keeps the pixels already drawn (the image), scaled by the alpha of the incoming mask
	 * pixels.
	 */
	private static final Xfermode MASK_XFERMODE = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

	public MaskedImage(Context context) {
		super(context);
	}

	public MaskedImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MaskedImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public abstract Bitmap createMask();

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (drawable != null) {
			final Paint mPaint = new Paint();
			mPaint.setFilterBitmap(false);
			// The separate layer makes DST_IN clear only the image just drawn, not whatever lies
			// behind the view on the canvas.
			final int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
					| Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
			drawable.setBounds(0, 0, getWidth(), getHeight());
			drawable.draw(canvas);
			mPaint.setXfermode(MASK_XFERMODE);

			// createMask is called on every draw, so a subclass that allocates its mask pays that
			// cost each frame.
			Bitmap mask = createMask();

			// A null mask leaves the image drawn unmasked.
			if (mask != null) {
				canvas.drawBitmap(mask, 0, 0, mPaint);
			}

			canvas.restoreToCount(sc);
		}
	}

}
