/*
 * Turns on paging and has each load ask onPaged for page mPage of mPageCount rows: page 1 after a
 * refresh, then 2, 3 and so on as the user scrolls to the end.
 */
package com.tordevia.core.ui.base.fragment;

import java.util.List;

/**
 * A pull list loaded page by page: mPage counts pages from 1, mPageIndex counts the rows already
 * shown; an empty page ends paging.
 */
public abstract class FragmentPagePull<T> extends FragmentPull<T> {

	public FragmentPagePull() {
		mPaging = true;
	}

	@Override
	protected List<T> loadData() {
		return onPaged(mPage, mPageCount);
	}

	protected abstract List<T> onPaged(int index, int pageSize);
}
