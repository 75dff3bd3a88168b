/*
 * Adds the pull-down reload and header-aware tap routing to the Volley-backed paging list once its
 * views exist.
 */
package com.tordevia.core.ui.base.volley;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.text.DecimalFormat;

/**
 * A Volley list that reloads when pulled down; a tapped row goes to onPullItemClick.
 */
public abstract class FragmentVolleyPagePull<T> extends FragmentVolleyPage<T> implements AdapterView.OnItemClickListener {

	/** One decimal, for distances and the like. */
	protected static DecimalFormat mFormat = new DecimalFormat("0.0");

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs after super.onViewCreated, which creates the mListView that setupPull uses.
		setupPull();
	}
}
