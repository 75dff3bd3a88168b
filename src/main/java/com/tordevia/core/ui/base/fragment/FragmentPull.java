/*
 * Calls setupPull once the list exists, so a pull down at the top reloads and a tap reaches
 * onPullItemClick with the header rows subtracted.
 */
package com.tordevia.core.ui.base.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

/**
 * A list that reloads when pulled down; a tapped row goes to onPullItemClick.
 */
public abstract class FragmentPull<T> extends FragmentList<T> implements AdapterView.OnItemClickListener {

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setupPull();
	}
}
