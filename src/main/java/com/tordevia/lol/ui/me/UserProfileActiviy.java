/*
 * Hosts a single FragmentUserProfile as the activity's only pane.
 */
package com.tordevia.lol.ui.me;

import android.support.v4.app.Fragment;

import com.tordevia.core.ui.base.SingleFragmentActivity;

public final class UserProfileActiviy extends SingleFragmentActivity {

	@Override
	protected Fragment onCreatePane() {
		return new FragmentUserProfile();
	}
}
