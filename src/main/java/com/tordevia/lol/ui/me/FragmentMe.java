/*
 * Shows the same screen as FragmentUserProfile and only replaces the title text after the parent
 * has set it.
 */
package com.tordevia.lol.ui.me;

import android.os.Bundle;
import android.view.View;

import com.tordevia.lol.R;

public class FragmentMe extends FragmentUserProfile {

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		titleText.setText(R.string.sns_tab_nearby_user);
	}
}
