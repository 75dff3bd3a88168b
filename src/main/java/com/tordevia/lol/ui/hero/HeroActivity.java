/*
 * Shows one hero's screen: a three-page pager of fragments with radio tabs, a title bar whose
 * right button changes by page, and a title dropdown that picks which hero_from source the title
 * shows. onCreate binds the views, loads the saved source index, builds the adapter and then
 * clicks the first tab. From then on, onClick and the page listener keep the tabs, the pager and
 * the right-hand icon in step. The page-1 dropdown is built once and reused, and back presses
 * close it before leaving the screen.
 */
package com.tordevia.lol.ui.hero;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.SimpleOnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tordevia.core.log.Logger;
import com.tordevia.core.ui.base.fragment.FragmentList;
import com.tordevia.core.ui.view.RotateImageView;
import com.tordevia.core.utils.ConvertToUtils;
import com.tordevia.lol.R;
import com.tordevia.lol.preference.PreferenceUtils;
import com.tordevia.lol.ui.base.BaseActivity;
import com.tordevia.lol.ui.base.WebActivity;
import com.tordevia.lol.ui.helper.VideoHelper;
import com.tordevia.lol.ui.widget.MenuPopupWindow;

public class HeroActivity extends BaseActivity implements OnClickListener {

	/**
	 * Read from the "name" extra; it is shown in the title and passed as "name" to the web screen
	 * opened from the dropdown.
	 */
	private String hero;

	private ViewPager mViewPager;

	private TextView titleText;
	private View titleMiddle;
	private RotateImageView titleTextSpinner;
	private View titleRight;
	private ImageView titleRightIcon;

	private RadioButton mTab1;
	private RadioButton mTab2;
	private RadioButton mTab3;

	/**
	 * mMenuPosition indexes the hero_from array and is persisted under "hero_from" (default 0).
	 * updateTitle indexes mMenuTitle directly, so the stored value must stay below that array's
	 * length.
	 */
	private int mMenuArrayTitle = R.array.hero_from;
	private int mMenuPosition = 0;
	private String[] mMenuTitle;

	/**
	 * Page-1 dropdown, null until the right button is first tapped on page 1; onBackPressed only
	 * checks this field.
	 */
	private PopupWindow mPopupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hero);
		
		hero = getIntent().getStringExtra("name");
		
		titleText = (TextView) findViewById(R.id.titleText);
		mTab1 = (RadioButton) findViewById(R.id.radio_button0);
		mTab2 = (RadioButton) findViewById(R.id.radio_button1);
		mTab3 = (RadioButton) findViewById(R.id.radio_button2);
		titleMiddle = findViewById(R.id.titleBar);
		titleRight = findViewById(R.id.titleRight);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		titleRightIcon = (ImageView) findViewById(R.id.titleRightIcon);
		titleTextSpinner = (RotateImageView) findViewById(R.id.titleTextSpinner);
		
		titleRight.setOnClickListener(this);
		mTab1.setOnClickListener(this);
		mTab2.setOnClickListener(this);
		mTab3.setOnClickListener(this);
		
		mViewPager.setOnPageChangeListener(mOnPageChangeListener);
		
		// Both the titles and the saved index must be loaded before updateTitle runs below, or it
		// would index a null array.
		mMenuTitle = getResources().getStringArray(R.array.hero_from);
		mMenuPosition = PreferenceUtils.getInt("hero_from", 0);
		
		initPageAdapter();
        
        // Page 0 has no right-hand action, so its icon starts empty; onPageSelected sets it for
        // the other pages.
        titleRightIcon.setImageDrawable(null);
        titleRight.setVisibility(View.VISIBLE);
        
        titleMiddle.setOnClickListener(this);
        
        updateTitle();
        // Goes through onClick, which moves the pager to page 0 so the first tab is checked as the
        // screen opens.
        mTab1.performClick();
	}

	private void updateTitle(){
		// For example, with mMenuPosition 1 the title reads the hero name, " - ", then the second
		// hero_from entry.
		titleText.setText(hero + " - " + mMenuTitle[mMenuPosition]);
	}
	
	private void initPageAdapter() {
		mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return 3;
			}

			@Override
			public Fragment getItem(int position) {
				FragmentList list;
				switch (position) {
				case 1:
					list = new FragmentHeroStrategy();
					break;
				case 2:
					list = new FragmentHeroVideo();
					break;
				case 0:
				default:
					list = new FragmentHeroChuZhuang();
				}
				return list;
			}
		});
	}

	private SimpleOnPageChangeListener mOnPageChangeListener = new SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				mTab1.setChecked(true);
				titleRightIcon.setImageDrawable(null);
				break;
				
			case 1:
				mTab2.setChecked(true);
				titleRightIcon.setImageResource(R.drawable.ic_topbar_more);
				break;
				
			case 2:
				mTab3.setChecked(true);
				titleRightIcon.setImageResource(R.drawable.ic_topbar_save);
				break;
			}
			
		}
	};

	@Override
	public void onBackPressed() {
		if(mPopupWindow != null && mPopupWindow.isShowing()){
			mPopupWindow.dismiss();
		}else{
			super.onBackPressed();
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleRight:
			// The right button acts by page: on page 2 it opens the video manager, on page 1 it
			// shows the dropdown, and on page 0 it does nothing.
			if (mViewPager.getCurrentItem() == 2) {
				VideoHelper.startVideoManager(this);
			}else if(mViewPager.getCurrentItem() == 1){
				// The dropdown is built once; its single item routes back into this onClick under
				// menu_hero_top.
				if (mPopupWindow == null) {
			        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			        final View layout = inflater.inflate(R.layout.menu_hero, null);
			        
			        layout.findViewById(R.id.menu_hero_top).setOnClickListener(this);
			        
			        mPopupWindow = new PopupWindow(layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			        mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_dropdown));
			        // Being focusable lets the popup take the back key and outside touches, so it
			        // closes without reaching onBackPressed.
			        mPopupWindow.setFocusable(true);
			        mPopupWindow.setOutsideTouchable(true);
			    }
				mPopupWindow.showAsDropDown(v);
			}
			break;
			
		case R.id.radio_button0:
			mViewPager.setCurrentItem(0);
			break;
		case R.id.radio_button1:
			mViewPager.setCurrentItem(1);
			break;
		case R.id.radio_button2:
			mViewPager.setCurrentItem(2);
			break;
			
		case R.id.titleBar:
			showTitleDialog(v);
			break;
			
		case R.id.menu_hero_top:{
				// Opens the web screen with the hero name and back navigation allowed, then closes
				// the dropdown and logs the click.
				Intent intent = new Intent(this, WebActivity.class);
				intent.putExtra("name", hero);
				intent.putExtra("allowBack", true);
				intent.putExtra("url", "http://lolbox.duowan.com/phone/heroTop10Players.php?hero="+getIntent().getStringExtra("hero")+"&timestamp="+System.currentTimeMillis());
				startActivity(intent);
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
		        }
				Logger.onEvent(getApplicationContext(), "click_week_free_top");
			}
			break;
		}

	}
	
	private void showTitleDialog(View v){
		// This local popup hides the field of the same name, so onBackPressed does not see it and
		// a new one is built on each tap.
		MenuPopupWindow mPopupWindow = new MenuPopupWindow(HeroActivity.this, mMenuArrayTitle, mMenuPosition
				, new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each menu item's tag holds its position index; it is saved under
						// "hero_from" so the choice survives restarts, then the title is redrawn.
						mMenuPosition = ConvertToUtils.toInt(v.getTag().toString());
						PreferenceUtils.putInt("hero_from", mMenuPosition);
						updateTitle();
					}
				});
		mPopupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				titleTextSpinner.setDegree(0);
			}
		});
		mPopupWindow.showAsDropDown(v);
		// The arrow is turned to 180 degrees while the menu is open, and the dismiss listener
		// above turns it back to 0.
		titleTextSpinner.setDegree(180);
	}
	
}
