/*
 * Creates one ImageFetcher per screen and hands it and an Observable to the fragments. The
 * override marks the Observable changed on every notifyObservers(data), because a plain Observable
 * notifies nobody unless setChanged ran first.
 */
package com.tordevia.core.ui.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.tordevia.core.image.ImageFetcher;

import java.util.Observable;

/**
 * Base of every screen: an image loader shared with the hosted fragments, and an Observable
 * through which the screen tells its fragments something happened (the fragments observe it).
 */
public class BaseActivity extends FragmentActivity {

	protected ImageFetcher mImageFetcher;
	protected Observable mObservable = new Observable() {
		@Override
		public void notifyObservers(Object data) {
			setChanged();
			super.notifyObservers(data);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so fragments restored during it already find a fetcher.
		mImageFetcher = new ImageFetcher();
		super.onCreate(savedInstanceState);
	}

	public ImageFetcher getImageFetcher() {
		return mImageFetcher;
	}

	public Observable getObservable() {
		return mObservable;
	}
}
