/*
 * Hosts one FragmentSearch pane and lets it consume the back key first; default back handling runs
 * only when that pane is absent or declines the press.
 */
package com.tordevia.lol.ui.tools;

import android.support.v4.app.Fragment;

import com.tordevia.core.ui.base.SingleFragmentActivity;

public class SearchActivity extends SingleFragmentActivity {
	
	@Override
	protected Fragment onCreatePane() {
		return new FragmentSearch();
	}
	
	@Override
	public void onBackPressed() {
		Fragment pane = getSupportFragmentManager().findFragmentByTag("single_pane");
		if (null == pane || !(pane instanceof FragmentSearch)
				|| !((FragmentSearch)pane).onBackPressed()) {
			super.onBackPressed();
		}
	}
	
}
