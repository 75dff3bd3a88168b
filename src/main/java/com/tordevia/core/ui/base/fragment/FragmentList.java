/*
 * Drives a ListView through a private adapter that forwards to getCount, getItem and getView, all
 * of which read mObjects. Each load sets mLoading, calls onPreLoad, runs loadData on a worker
 * AsyncTask, and hands the rows and mErrorMsg to onComplate on the UI thread; onComplate replaces
 * or appends the rows and updates the empty and loading views. Paging advances mPage and
 * mPageIndex when the list is scrolled to the end and the last page had rows. setupPull adds the
 * pull-down gesture and item-click routing.
 */
package com.tordevia.core.ui.base.fragment;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tordevia.core.os.AsyncTask;
import com.tordevia.core.utils.StringUtils;
import com.tordevia.core.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A list loaded off the UI thread: refresh() runs onPreLoad, loadData on a worker, then
 * onComplate. Paging lists (mPaging) load the next page when scrolled to the end; pull lists
 * reload when pulled down at the top.
 */
public abstract class FragmentList<T> extends FragmentBase {

	protected ListView mListView;
	protected TextView mNothing;
	protected View mProgressView;
	protected List<T> mObjects = new ArrayList<T>();
	/**
	 * Set by loadData on the worker to report a failure; cleared before each load and passed to
	 * onComplate.
	 */
	protected String mErrorMsg;
	/** True while the first page loads, false while a further page loads. */
	protected boolean isRefresh = true;
	/** True when the user pulled or the code forces the network; cleared after the load. */
	protected boolean mPullRefresh;
	protected boolean mPaging;
	protected int mPage = 1;
	/**
	 * Row offset of the page being loaded, equal to the number of rows already shown.
	 */
	protected int mPageIndex;
	/**
	 * Page size for subclasses; nothing here limits how many rows loadData returns.
	 */
	protected int mPageCount = 20;
	private boolean mLoading;
	/**
	 * True while the last load returned at least one row; an empty or failed page stops scroll
	 * paging until a later load returns rows.
	 */
	private boolean mHasMore;

	private final BaseAdapter mAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return FragmentList.this.getCount();
		}

		@Override
		public T getItem(int position) {
			return FragmentList.this.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return FragmentList.this.getView(position, convertView, parent);
		}
	};

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The layout must hold a ListView with android.R.id.list; the no-data and loading views
		// are optional and looked up by name.
		mListView = (ListView) view.findViewById(android.R.id.list);
		mNothing = (TextView) findView(view, "nodata");
		mProgressView = findView(view, "loading");
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView list, int state) {
				// Fires only when scrolling stops with the last row in view (with 40 rows,
				// position 39 visible) and no load is running.
				if (state == SCROLL_STATE_IDLE && mPaging && mHasMore && !mLoading
						&& list.getLastVisiblePosition() >= list.getCount() - 1) {
					mPage++;
					// After two pages of 20 rows, mPage becomes 3 and mPageIndex 40.
					mPageIndex = mObjects.size();
					load(false);
				}
			}

			@Override
			public void onScroll(AbsListView list, int first, int visible, int total) {
			}
		});
	}

	public T getItem(int position) {
		return mObjects.get(position);
	}

	public int getCount() {
		return mObjects.size();
	}

	public void notifyDataSetChanged() {
		mAdapter.notifyDataSetChanged();
	}

	public abstract View getView(int position, View convertView, ViewGroup parent);

	protected abstract List<T> loadData();

	/** Loads the first page again; ignored while a load runs. */
	public void refresh() {
		// Skipped while any load runs, first page or further page, so a refresh during paging does
		// nothing.
		if (!mLoading) {
			mPage = 1;
			mPageIndex = 0;
			load(true);
		}
	}

	private void load(boolean first) {
		mLoading = true;
		isRefresh = first;
		mErrorMsg = null;
		onPreLoad();
		// A new task every time, since an AsyncTask can execute only once.
		new AsyncTask<Void, Void, List<T>>() {
			@Override
			protected List<T> doInBackground(Void... params) {
				return loadData();
			}

			@Override
			protected void onPostExecute(List<T> result) {
				mLoading = false;
				// If the pane was detached meanwhile, the rows are dropped, but mLoading is still
				// cleared.
				if (getActivity() != null) {
					onComplate(result, mErrorMsg);
				}
			}
		}.execute();
	}

	protected void onPreLoad() {
	}

	/** Shows the loaded rows (replacing on a first page, appending after it) and any error. */
	protected void onComplate(List<T> result, String errorMsg) {
		// On a first page the old rows are kept only when the load failed and returned nothing, so
		// a failed pull leaves the list as it was and shows the error toast.
		if (isRefresh && (StringUtils.isEmpty(errorMsg) || (result != null && !result.isEmpty()))) {
			mObjects.clear();
		}
		if (result != null) {
			mObjects.addAll(result);
		}
		// A further page with no rows sets this false, which ends paging.
		mHasMore = result != null && !result.isEmpty();
		mPullRefresh = false;
		notifyDataSetChanged();
		mListView.setVisibility(View.VISIBLE);
		if (mProgressView != null) {
			mProgressView.setVisibility(View.GONE);
		}
		if (mNothing != null) {
			mNothing.setVisibility(mObjects.isEmpty() ? View.VISIBLE : View.GONE);
		}
		if (!StringUtils.isEmpty(errorMsg)) {
			ToastUtils.showToast(errorMsg);
		}
	}

	/**
	 * Makes a pull down at the top of the list reload it from the network, and a tap hand the
	 * row's position without the header rows to onPullItemClick.
	 */
	protected void setupPull() {
		mListView.setOnTouchListener(new View.OnTouchListener() {
			private float mDownY = -1;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// At the top means the first row is visible and not scrolled above the edge,
					// or the list has no children.
					boolean atTop = mListView.getFirstVisiblePosition() == 0
							&& (mListView.getChildCount() == 0 || mListView.getChildAt(0).getTop() >= 0);
					// -1 marks a press that began away from the top, which can never trigger a
					// reload.
					mDownY = atTop ? event.getY() : -1;
				} else if (event.getAction() == MotionEvent.ACTION_UP && mDownY >= 0
						&& event.getY() - mDownY > v.getHeight() / 4) {
					// Reached on a release more than a quarter of the list's height below the
					// press, such as 201 px on an 800 px list.
					mDownY = -1;
					mPullRefresh = true;
					refresh();
				}
				// Returning false lets the list still scroll and deliver clicks.
				return false;
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FragmentList.this.onItemClick(parent, view, position, id);
			}
		});
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Header rows shift positions: with one header, a tap at position 1 is row 0. Taps on
		// headers or footers fail the range check and are dropped.
		int index = position - mListView.getHeaderViewsCount();
		if (index >= 0 && index < getCount()) {
			onPullItemClick(parent, view, index, id);
		}
	}

	protected void onPullItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
}
