/*
 * Saves a bitmap to a file, creating missing parent folders, with the format chosen from the file
 * name.
 */
package com.tordevia.core.utils;

import android.graphics.Bitmap;

import com.tordevia.core.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

	/** Writes bitmap as a JPEG, or a PNG when the file's name ends in .png. */
	public static boolean saveBitmap(File file, Bitmap bitmap) {
		try {
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			try {
				// Quality 90 affects only JPEG, since PNG is lossless and ignores it. The name
				// check is case-sensitive, so a name ending in .PNG is written as JPEG.
				return bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG
						: Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Logger.e(e);
			return false;
		}
	}
}
