/*
 * Hosts a FragmentMessage as the single pane of the activity.
 */
package com.tordevia.lol.ui.message;

import android.support.v4.app.Fragment;

import com.tordevia.core.ui.base.SingleFragmentActivity;

public class MessageActivity extends SingleFragmentActivity {

	@Override
	protected Fragment onCreatePane() {
		return new FragmentMessage();
	}

	
	
	

	
	
	
	
}
