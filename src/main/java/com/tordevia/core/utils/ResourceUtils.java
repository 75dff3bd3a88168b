/*
 * Decodes an image from the app's assets into an ImageView, closing the stream and logging any
 * IOException.
 */
package com.tordevia.core.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.tordevia.core.log.Logger;

import java.io.IOException;
import java.io.InputStream;

public class ResourceUtils {

	/** Shows the image at path in the assets; a missing file leaves the view as it is. */
	public static void loadImageFromAsserts(Context context, ImageView view, String path) {
		try {
			InputStream in = context.getAssets().open(path);
			try {
				// A file that opens but is not an image decodes to null, which clears the view.
				view.setImageBitmap(BitmapFactory.decodeStream(in));
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Logger.e(e);
		}
	}
}
