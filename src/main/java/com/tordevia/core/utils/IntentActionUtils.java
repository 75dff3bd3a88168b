/*
 * Builds ACTION_SEND intents for sharing text, or an image file with text.
 */
package com.tordevia.core.utils;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class IntentActionUtils {

	/** Shares subject and text as plain text. */
	public static Intent getSend(String subject, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return intent;
	}

	public static Intent getShareImageIntent(String title, String text, File file) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		return intent;
	}
}
