/*
 * Shows one champion's wallpapers in a swipeable pager. A single tap on a page lets the user set
 * that image as the device wallpaper or clear the wallpaper. onCreate builds a remote folder path
 * from the "enName" extra, and loadData lists that folder through ParseUpyun on a background task.
 * The returned JSON array becomes POImage entries in mObjects, and onComplate then installs the
 * pager adapter and the circle indicator. Each page is a FragmentImage that loads its image by
 * src. A gesture detector watches touches on the pager to catch taps.
 */
package com.tordevia.lol.ui.wallpaper;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tordevia.core.log.Logger;
import com.tordevia.core.os.AsyncTask;
import com.tordevia.core.ui.base.fragment.FragmentBase;
import com.tordevia.core.utils.NetworkUtils;
import com.tordevia.core.utils.StringUtils;
import com.tordevia.core.utils.ToastUtils;
import com.tordevia.lol.R;
import com.tordevia.lol.po.POImage;
import com.tordevia.lol.ui.base.BaseActivity;
import com.tordevia.lol.ui.view.CirclePageIndicator;
import com.tordevia.parse.extras.ParseUpyun;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class WallpaperActivity extends BaseActivity {
	private GestureDetector tapGestureDetector;
	private ArrayList<POImage> mObjects = new ArrayList<POImage>();
	private CirclePageIndicator mCircleIndicator;
	private ViewPager mViewPager;
	private View mLoading;
	private String mUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallpager);

		// For example, an enName of "Foo" gives "/lol/champions/pad/Foo/", which is both the
		// listed folder and the base passed to each POImage.
		mUrl = "/lol/champions/pad/"
				+ getIntent().getStringExtra("enName") + "/";
		mViewPager = (ViewPager) this.findViewById(R.id.view_pager);
		mCircleIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mLoading = findViewById(R.id.loading);
		
		tapGestureDetector = new GestureDetector(this, new TapGestureListener());
		mViewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				tapGestureDetector.onTouchEvent(event);
				// Returning false leaves the touch for the pager itself, so swiping still works
				// while taps are detected.
				return false;
			}
		});
		titleText.setText(getIntent().getStringExtra("name"));
		loadData();
	}

	private void loadData() {
		// Without a network only a toast is shown. The loading view stays hidden and the pager
		// never gets an adapter.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			ToastUtils.showLongToast(R.string.maybe_know_load_failed);
		} else {
			mLoading.setVisibility(View.VISIBLE);
			new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... params) {
					// The list is cleared on the background thread and refilled in onPostExecute
					// on the main thread.
					mObjects.clear();
					// A failed list call returns this empty string, which onPostExecute treats as
					// a load failure and shows the toast.
					String result = "";
					try {
						result = ParseUpyun.list(mUrl);
					} catch (Exception e) {
						Logger.e(e);
					}
					return result;
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					if (!StringUtils.isEmpty(result)) {
						try {
							JSONArray arr = new JSONArray(result);
							if (arr != null) {
								for (int i = 0, l = arr.length(); i < l; i++) {
									mObjects.add(new POImage(arr
											.optJSONObject(i), mUrl));
								}
							}
						} catch (JSONException e) {
							// A parse error sends an analytics event carrying the hero name, then
							// logs the exception.
							Logger.onEvent(
									getApplicationContext(),
									"click_wallpager",
									getIntent().getStringExtra("enName"));
							Logger.e(e);
						}
					} else {
						ToastUtils.showLongToast(R.string.maybe_know_load_failed);
					}
					// Runs on success and failure alike, so the pager appears with however many
					// images were parsed, possibly none, and the loading view is hidden.
					onComplate();
				}
			}.execute();
		}
	}

	private void onComplate() {
		mViewPager.setVisibility(View.VISIBLE);
		mCircleIndicator.setVisibility(View.VISIBLE);
		initPageAdapter();
		// The adapter is set first, so the indicator binds to a pager that already knows its page
		// count.
		mCircleIndicator.setViewPager(mViewPager);
		mViewPager.setCurrentItem(0);
		mLoading.setVisibility(View.GONE);
	}

	private void initPageAdapter() {
		mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
					@Override
					public Fragment getItem(int position) {
						// Only the image's src reaches the fragment, through its arguments.
						return FragmentImage.instantiate(mObjects.get(position),
								mUrl);
					}

					@Override
					public int getCount() {
						return mObjects.size();
					}
				});
	}

	public static class FragmentImage extends FragmentBase {
		public static FragmentImage instantiate(POImage image, String url) {
			FragmentImage fragment = new FragmentImage();
			Bundle args = new Bundle();
			// Keeping src in the arguments Bundle lets the system recreate the page fragment with
			// its image.
			args.putString("img", image.src);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			return inflater.inflate(R.layout.list_item_wallpaper_image,
					container, false);
		}

		@Override
		public void onViewCreated(View v, Bundle savedInstanceState) {
			super.onViewCreated(v, savedInstanceState);
			String img = getArguments().getString("img");
			// If there is no image fetcher, the page stays without an image.
			if (mImageFetcher != null) {
				mImageFetcher.loadImage(img, (ImageView) v.findViewById(R.id.cover));
			}
		}
	}

	class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			final int position = mViewPager.getCurrentItem();
			// A tap on an empty pager, for example after a failed load, or while the activity is
			// closing shows no dialog. The fetcher is needed to fetch the bitmap for setting.
			if (mObjects != null && position < mObjects.size() && !isFinishing() && mImageFetcher != null) {
				// The single-choice list starts with nothing selected. Choice 0 sets the current
				// image as the wallpaper and choice 1 clears it.
				new AlertDialog.Builder(WallpaperActivity.this)
						.setSingleChoiceItems(R.array.menu_wallpaper, -1,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// List items report indexes 0 and up, while
										// BUTTON_POSITIVE is -1, so only taps on list items reach
										// the switch.
										if (which != DialogInterface.BUTTON_POSITIVE) {
											final WallpaperManager wallpaperManager = WallpaperManager
													.getInstance(WallpaperActivity.this);
											switch (which) {
											case 0:
												new AsyncTask<Void, Void, Bitmap>() {
													@Override
													protected Bitmap doInBackground(
															Void... params) {
														// position was captured at tap time, so swiping away
														// before the fetch ends still sets the image that
														// was tapped.
														return mImageFetcher.getImage(mObjects.get(position).src);
													}

													@Override
													protected void onPostExecute(
															Bitmap result) {
														super.onPostExecute(result);
														// A missing or recycled bitmap is ignored without
														// any message.
														if (result != null && !result.isRecycled()) {
															try {
																wallpaperManager.setBitmap(result);
																Logger.onEvent(getApplicationContext(), "click_wallpager", "setting");
															} catch (IOException e) {
																Logger.e(e);
																ToastUtils.showLongToast(R.string.wallpaper_set_faild);
															}
														} 
													}
												}.execute();
												break;
											case 1:
												try {
													wallpaperManager.clear();
												} catch (IOException e) {
													Logger.e(e);
													ToastUtils.showLongToast(R.string.wallpaper_set_faild);
												}
												break;
											}
										}
										// The dialog closes at once after any choice, while
										// setting the wallpaper finishes later in the background
										// task.
										dialog.dismiss();
									}

								}).show();

			}
			// The tap is reported as handled to the detector; the touch listener still returns
			// false, so the pager also gets the touch.
			return true;
		}
	}
}
