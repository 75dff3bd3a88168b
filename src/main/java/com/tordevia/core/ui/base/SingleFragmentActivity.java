/*
 * Uses a FrameLayout with a fixed id as the whole content view. On a fresh start only, it adds the
 * fragment from onCreatePane with the intent's extras as its arguments.
 */
package com.tordevia.core.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

/**
 * A screen showing the one pane of onCreatePane, which gets the intent's extras as arguments.
 */
public abstract class SingleFragmentActivity extends BaseActivity {

	private static final int CONTAINER_ID = 0x0fff0001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout container = new FrameLayout(this);
		container.setId(CONTAINER_ID);
		setContentView(container);
		// After a restart the fragment manager restores the pane itself; adding it again would
		// stack a second copy.
		if (savedInstanceState == null) {
			Fragment pane = onCreatePane();
			if (pane != null) {
				pane.setArguments(getIntent().getExtras());
				getSupportFragmentManager().beginTransaction().add(CONTAINER_ID, pane, "single_pane").commit();
			}
		}
	}

	protected abstract Fragment onCreatePane();
}
