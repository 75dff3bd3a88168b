/*
 * getAllEmoticon rebuilds the code-to-drawable list from resources on every call. replace scans
 * the text once per emoticon and covers each occurrence with an ImageSpan.
 */
package com.tordevia.lol.ui.helper;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.tordevia.core.CoreApplication;
import com.tordevia.lol.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The emoticons: the codes of R.array.emotions, the n-th drawn by drawable face<n>.
 */
public class EmoticonParser {

	public static class Emoticon {
		public int drawResId;
		public String textString;
	}

	public static List<Emoticon> getAllEmoticon() {
		Resources res = CoreApplication.getContext().getResources();
		String[] codes = res.getStringArray(R.array.emotions);
		List<Emoticon> list = new ArrayList<Emoticon>(codes.length);
		for (int i = 0; i < codes.length; i++) {
			Emoticon e = new Emoticon();
			e.textString = codes[i];
			// getIdentifier returns 0 when no such drawable exists, so the array order must match
			// the numbered drawables; e.g. the third code uses face3.
			e.drawResId = res.getIdentifier("face" + (i + 1), "drawable", CoreApplication.getContext().getPackageName());
			list.add(e);
		}
		return list;
	}

	/** text with each emoticon code drawn as its image. */
	public static CharSequence replace(Context context, String text) {
		SpannableString result = new SpannableString(text);
		for (Emoticon e : getAllEmoticon()) {
			// Each search restarts after the end of the previous match, so repeats are all
			// spanned; e.g. ":)" in ":):)" gets spans at 0 and 2.
			for (int at = text.indexOf(e.textString); at >= 0; at = text.indexOf(e.textString, at + e.textString.length())) {
				result.setSpan(new ImageSpan(context, e.drawResId), at, at + e.textString.length(), 0);
			}
		}
		return result;
	}
}
