/*
 * Keeps a two-page list of saved favorites (videos on page 0, web pages on page 1) and lets the
 * user delete them in an edit mode. A ViewPager and two radio tabs stay in step both ways. The
 * title-bar delete icon flips the activity's edit flag and broadcasts the index of the page that
 * started editing. Each FragmentFavoriteWeb listens for that broadcast between onViewCreated and
 * onDestroyView, and flips its own edit mode only when the index matches. Rows are read from
 * DbHelper filtered by type, and deletes go back through DbHelper before the list is reloaded.
 */
package com.tordevia.lol.ui.me;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tordevia.core.db.DbHelper;
import com.tordevia.core.log.Logger;
import com.tordevia.core.os.ProgressAsyncTask;
import com.tordevia.core.ui.base.fragment.FragmentList;
import com.tordevia.core.utils.ConvertToUtils;
import com.tordevia.core.utils.ResourceUtils;
import com.tordevia.core.utils.StringUtils;
import com.tordevia.core.utils.ToastUtils;
import com.tordevia.lol.R;
import com.tordevia.lol.parse.ParseYouku;
import com.tordevia.lol.po.POFavorite;
import com.tordevia.lol.po.POVideo;
import com.tordevia.lol.ui.base.BaseActivity;
import com.tordevia.lol.ui.base.WebActivity;
import com.tordevia.lol.ui.helper.VideoHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity owns only the title bar, tabs and pager, and talks to the page fragments through
 * broadcasts rather than direct references.
 */
public class FavoriteActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Each favorite page registers for this action and compares the "position" extra with its own
	 * page index, so one broadcast toggles edit mode only on the page it names.
	 */
	protected static final String BROADCAST_FAVORITE_EDIT_ACTION = "com.tordevia.lol.broadcast.favorite.edit";
	private ViewPager mViewPager;

	/**
	 * The final performClick runs through onClick, so page 0 is selected and its tab checked only
	 * after the adapter exists.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mTab1 = (RadioButton) findViewById(R.id.radio_button0);
		mTab2 = (RadioButton) findViewById(R.id.radio_button1);
		
		titleRight.setOnClickListener(this);
		mTab1.setOnClickListener(this);
		mTab2.setOnClickListener(this);
		mViewPager.setOnPageChangeListener(mOnPageChangeListener);
		
		attachBack();
		titleRight.setVisibility(View.VISIBLE);
		titleRightIcon.setImageResource(R.drawable.ic_topbar_delete);
		titleText.setText(R.string.favorite_title);

		initPageAdapter();
		
		mTab1.performClick();
	}
	
	/**
	 * A swipe checks the matching tab; setChecked does not fire the click listener, so this does
	 * not call setCurrentItem again.
	 */
	private ViewPager.SimpleOnPageChangeListener mOnPageChangeListener = new ViewPager.SimpleOnPageChangeListener(){

		@Override
		public void onPageSelected(int position) {
			switch(position){
			case 0:
				mTab1.setChecked(true);
				break;
			case 1:
				mTab2.setChecked(true);
				break;
			}
		}
		
	};
	
	/**
	 * The activity-level mirror of edit mode; it decides whether the next title tap enters or
	 * leaves editing, and whether back leaves editing.
	 */
	private boolean mEditMode;
	/** The page that entered edit mode; leaving edit mode goes to it, even after a swipe. */
	private int mEditPosition;

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.titleRight:
			mEditMode = !mEditMode;
			// Only entering edit mode records the page. For example, entering on page 1 stores 1;
			// after a swipe to page 0, the next tap still broadcasts 1.
			if (mEditMode) {
				mEditPosition = mViewPager.getCurrentItem();
			}
			// Sends that page's index so only that page's fragment reacts.
			sendBroadcast(new Intent(FavoriteActivity.BROADCAST_FAVORITE_EDIT_ACTION).putExtra("position", mEditPosition));
			break;
		case R.id.radio_button0:
			mViewPager.setCurrentItem(0);
			break;
		case R.id.radio_button1:
			mViewPager.setCurrentItem(1);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// While editing, back goes through the title click so the same broadcast turns the page's
		// edit mode off instead of closing the screen.
		if(mEditMode){
			titleRight.performClick();
		}else{
			super.onBackPressed();
		}
	}

	/**
	 * Page 0 is a FragmentFavoriteVideo and page 1 a FragmentFavoriteWeb created with position 1,
	 * which becomes its broadcast index and type filter.
	 */
	private void initPageAdapter() {
		mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()){

			@Override
			public Fragment getItem(int position) {
				if(position == 0){
					return new FragmentFavoriteVideo();
				}
				return FragmentFavoriteWeb.instantiate(position);
			}

			@Override
			public int getCount() {
				return 2;
			}
			
		});
	}
	
	/**
	 * The position from the arguments picks the database type, the empty-list text, the icon size
	 * and what a row tap opens.
	 */
	static public class FragmentFavoriteWeb extends FragmentList<POFavorite> implements View.OnClickListener, AdapterView.OnItemClickListener{
		int position;
		
		/**
		 * The page index goes into the fragment arguments, where onViewCreated reads it back.
		 */
		public static FragmentFavoriteWeb instantiate(int position){
			FragmentFavoriteWeb fragment = new FragmentFavoriteWeb();
			Bundle arg = new Bundle();
			arg.putInt("position", position);
			fragment.setArguments(arg);
			return fragment;
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			return inflater.inflate(R.layout.fragment_favorite, container, false);
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			// This must run before refresh, because loadData and getView branch on position.
			position = getArguments().getInt("position");
			mEditView = view.findViewById(R.id.bottom_edit);
			mDeleteView = view.findViewById(R.id.select_delete);
			view.findViewById(R.id.select_all).setOnClickListener(this);
			mDeleteView.setOnClickListener(this);
			mListView.setOnItemClickListener(this);
			
			if(position == 0){
				mNothing.setText(R.string.favorite_empty_video);
			}else{
				mNothing.setText(R.string.favorite_empty_web);
			}
			
			// Registered against the activity and removed in onDestroyView, so the receiver lives
			// exactly as long as this fragment's view.
			getActivity().registerReceiver(mEditReceiver, new IntentFilter(FavoriteActivity.BROADCAST_FAVORITE_EDIT_ACTION));
			refresh();
		}
		
		private BroadcastReceiver mEditReceiver = new BroadcastReceiver(){

			@Override
			public void onReceive(Context context, Intent intent) {
				// With a null intent the action stays empty, the equals check fails, and nothing
				// changes.
				String action = "";
				if(intent != null){
					action = intent.getAction();
				}
				if(FavoriteActivity.BROADCAST_FAVORITE_EDIT_ACTION.equals(action)){
					// A missing extra reads as 0, so it would target page 0.
					int pos = intent.getIntExtra("position", 0);
					if(pos == position){
						mEditMode = !mEditMode;
						// Redrawing shows or hides the row checkboxes, and the delete button is
						// re-enabled only if some row is already checked.
						mEditView.setVisibility(mEditMode ? View.VISIBLE : View.GONE);
						notifyDataSetChanged();
						updateDeleteStatus();
					}
				}
			}
			
		};
		
		@Override
		public void onDestroyView() {
			getActivity().unregisterReceiver(mEditReceiver);
			super.onDestroyView();
		}

		/**
		 * Both branches read POFavorite rows whose "type" column matches the page, ordered by
		 * "updatetime".
		 */
		@Override
		protected List<POFavorite> loadData() {
			List<POFavorite> list = null;
			if(position == 0){
				list = new DbHelper<POFavorite>().queryForAllOrderby(POFavorite.class, "type", "video", "updatetime", false);
			}else{
				list = new DbHelper<POFavorite>().queryForAllOrderby(POFavorite.class, "type", "web", "updatetime", false);
			}
			return list;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled through the holder, so the page-0 icon size of 96 by 78 dp is set
			// once, when a row is first inflated.
			if(convertView == null){
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_favorite, null);
				holder = new ViewHolder(convertView);
				if(this.position == 0){
					holder.icon.getLayoutParams().width = ConvertToUtils.dipToPX(getActivity(), 96);
					holder.icon.getLayoutParams().height = ConvertToUtils.dipToPX(getActivity(), 78);
				}
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			POFavorite item = getItem(position);
			// Only http or https addresses go to the image fetcher, and only when it exists. Any
			// other string is read as an asset path, and a null icon uses the default asset image.
			if(item.iconUrl != null){
				if(item.iconUrl.startsWith("http://") || item.iconUrl.startsWith("https://")){
					if(mImageFetcher != null){
						mImageFetcher.loadImage(item.iconUrl, holder.icon);
					}
				}else{
					ResourceUtils.loadImageFromAsserts(getActivity(), holder.icon, item.iconUrl);
				}
			}else{
				ResourceUtils.loadImageFromAsserts(getActivity(), holder.icon, "img_icon/123.jpg");
			}
			
			holder.title.setText(item.title);
			holder.time.setText(StringUtils.formatDateTime(item.updatetime));
			
			// The no-drawable branch is needed because a recycled row may still carry a checkbox
			// from edit mode.
			if(mEditMode){
				if(item.checked){
					holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cb_select_pressed, 0);
				}else{
					holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cb_select_unpressed, 0);
				}
			}else{
				holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
			
			return convertView;
		}

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			// If any item is unchecked, all become checked; otherwise all become unchecked. For
			// example, with 3 items and 2 checked, one tap checks all 3 and the next clears them.
			// An empty list changes nothing.
			case R.id.select_all:
				if(mObjects != null){
					boolean isSelectAll = false;
					for(POFavorite item : mObjects){
						if(item.checked == false){
							isSelectAll = true;
							break;
						}
					}
					
					for(POFavorite item : mObjects){
						item.checked = isSelectAll;
					}
					
					notifyDataSetChanged();
					updateDeleteStatus();
				}
				break;
			case R.id.select_delete:
				// Collects the checked items; deleteFavorite ignores an empty selection.
				ArrayList<POFavorite> selectFavorites = new ArrayList<POFavorite>();
				for(POFavorite item : mObjects){
					if(item.checked){
						selectFavorites.add(item);
					}
				}
				deleteFavorite(selectFavorites);
				break;
			}
		}
		
		/**
		 * Delete is enabled only while at least one item is checked, so an empty or fully
		 * unchecked list disables it.
		 */
		final void updateDeleteStatus(){
			boolean hasChecked = false;
			for(POFavorite item : mObjects){
				if(item.checked){
					hasChecked = true;
					break;
				}
			}
			if(hasChecked){
				mDeleteView.setEnabled(true);
			}else{
				mDeleteView.setEnabled(false);
			}
		}
		
		/**
		 * Rows are removed only after the user confirms. A remove count above 0 shows success and
		 * reloads the list through refresh; 0 leaves the list as it was and shows a failure toast.
		 */
		private void deleteFavorite(final ArrayList<POFavorite> items){
			if(items != null && items.size() > 0){
				new AlertDialog.Builder(getActivity())
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.dialog_delete)
				.setMessage(R.string.dialog_delete_confirm)
				.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DbHelper<POFavorite> db = new DbHelper<POFavorite>();
						if(db.remove(POFavorite.class, items) > 0){
							ToastUtils.showToast(R.string.favorite_delete_successed);
							refresh();
						}else{
							ToastUtils.showToast(R.string.favorite_delete_failded);
						}
					}
				})
				.setNegativeButton(R.string.dialog_no, null)
				.show();
			}
		}
		
		/**
		 * Holds the three row views found once per inflated row and stored as the row's tag.
		 */
		static public class ViewHolder{
			public ViewHolder(View convertView){
				title = (TextView) convertView.findViewById(R.id.title);
				icon = (ImageView) convertView.findViewById(R.id.icon);
				time = (TextView)convertView.findViewById(R.id.time);
			}
			public TextView title;
			
			public ImageView icon;
			
			public TextView time;
		}
		
		/**
		 * This fragment's own edit flag, flipped only by a broadcast carrying its position and
		 * read by getView and onItemClick.
		 */
		boolean mEditMode;
		View mEditView;
		private View mDeleteView;

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			final POFavorite favorite = getItem(position);
			// In edit mode a tap only toggles that row's check mark and refreshes the delete
			// button.
			if(mEditMode){
				favorite.checked = !favorite.checked;
				notifyDataSetChanged();
				updateDeleteStatus();
			}else{
				if(this.position == 0){
					// With no vid, the stored url is played directly as mp4. Otherwise the vid is
					// resolved off the main thread behind a progress dialog, and a null result
					// plays nothing.
					if(StringUtils.isEmpty(favorite.youku_vid)){
						POVideo video = new POVideo();
						video.mp4 = favorite.url;
						VideoHelper.playVideo(getActivity(), favorite.title, video);
					}else{
						new ProgressAsyncTask<Void, Void, POVideo>(getActivity(), getString(R.string.video_parse_title), getString(R.string.video_parse_progress)){
	
							@Override
							protected POVideo doInBackground(Void... params) {
								return ParseYouku.getVideoByVid(favorite.youku_vid);
							}

							@Override
							protected void onPostExecute(POVideo result) {
								super.onPostExecute(result);
								if(result != null){
									VideoHelper.playVideo(getActivity(), favorite.title, result);
								}
							}
							
						}.execute();
					}
				}else{
					// Web favorites reopen in WebActivity with every stored field they were saved
					// with, and the click is logged.
					Intent intent = new Intent(getActivity(), WebActivity.class);
					intent.putExtra("name", favorite.title);
					intent.putExtra("mobile", favorite.mobile);
					intent.putExtra("url", favorite.url);
					intent.putExtra("iconUrl", favorite.iconUrl);
					intent.putExtra("allowBack", favorite.allowBack);
					startActivity(intent);
					
					Logger.onEvent(getApplicationContext(), "click_favorite");
				}
			}
		}

	}
	
	/**
	 * The two tabs are assigned in onCreate and are driven by both onClick and the page listener.
	 */
	private RadioButton mTab1;
	private RadioButton mTab2;

}
