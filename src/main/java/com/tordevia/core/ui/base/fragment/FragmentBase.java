/*
 * Gives each pane its host's ImageFetcher and subscribes it to the host's Observable from onAttach
 * until onDetach, so update receives whatever the host broadcasts while the pane is attached. Once
 * the view exists it looks up an optional title TextView by resource name. It also offers a single
 * progress dialog and shortcuts for starting and finishing the host.
 */
package com.tordevia.core.ui.base.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.tordevia.core.image.ImageFetcher;
import com.tordevia.core.ui.base.BaseActivity;

import java.util.Observable;
import java.util.Observer;

/**
 * Base of every pane: the host's image loader, its title text, a progress dialog, and the host's
 * notifications through update().
 */
public class FragmentBase extends Fragment implements Observer {

	protected ImageFetcher mImageFetcher;
	protected TextView titleText;
	protected ProgressDialog mProgressDialog;
	private Context mApplicationContext;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept so getApplicationContext still answers after the pane is detached and getActivity
		// returns null.
		mApplicationContext = activity.getApplicationContext();
		if (activity instanceof BaseActivity) {
			// Hosts that are not a BaseActivity leave mImageFetcher null, and update is never
			// called.
			mImageFetcher = ((BaseActivity) activity).getImageFetcher();
			((BaseActivity) activity).getObservable().addObserver(this);
		}
	}

	@Override
	public void onDetach() {
		// Mirrors onAttach, so the host no longer holds this pane as an observer.
		if (getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).getObservable().deleteObserver(this);
		}
		super.onDetach();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		titleText = (TextView) findView(view, "titleText");
	}

	/** The view of the app's id called name, or null. */
	protected View findView(View root, String name) {
		// getIdentifier returns 0 when the package has no id of that name, as in a layout without
		// titleText, and then null is returned without a lookup.
		int id = root.getResources().getIdentifier(name, "id", root.getContext().getPackageName());
		return id == 0 ? null : root.findViewById(id);
	}

	public Context getApplicationContext() {
		return mApplicationContext;
	}

	public void startActivity(Class<?> cls) {
		startActivity(new Intent(getActivity(), cls));
	}

	public void finish() {
		if (getActivity() != null) {
			getActivity().finish();
		}
	}

	public void showProgress(String title, String message) {
		// Closes any dialog still showing first, so this pane has at most one open.
		hideProgress();
		// Indeterminate and not cancelable, so the back key does not close it.
		mProgressDialog = ProgressDialog.show(getActivity(), title, message, true, false);
	}

	public void hideProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/** Called when the host notifies its observers; data is what it sent. */
	@Override
	public void update(Observable observable, Object data) {
	}

	/** True when the pane consumed the back key. */
	public boolean onBackPressed() {
		return false;
	}
}
