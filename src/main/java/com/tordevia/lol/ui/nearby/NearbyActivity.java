/*
 * Hosts two tabs, nearby users and nearby messages, each backed by its own list fragment.
 */
package com.tordevia.lol.ui.nearby;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.tordevia.lol.R;
import com.tordevia.lol.ui.base.TabsActivity;

/**
 * 附近的人 / 附近的留言
 */
public class NearbyActivity extends TabsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearby);
	}

	@Override
	protected Fragment getFragment(int position) {
		// Position 0 is the user list; every other position gets a new message list.
		return position == 0 ? new FragmentNearbyUser() : new FragmentNearbyMessage();
	}
	
	@Override
	protected int getTabCount() {
		return 2;
	}
}
