/*
 * Lists heroes in three tabs built by the TabsActivity base: the week list, all heroes and the
 * most list. It adds a refresh button to the title bar that tells registered observers which tab
 * is showing.
 */
package com.tordevia.lol.ui.hero;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.tordevia.lol.R;
import com.tordevia.lol.ui.base.TabsActivity;

public class HeroListActivity extends TabsActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hero_list);

		titleText.setText(R.string.hero_title);
		
		attachBack();
        titleRight.setVisibility(View.VISIBLE);
        titleRightIcon.setImageResource(R.drawable.ic_topbar_refresh);
        titleRight.setOnClickListener(this);
	}

	@Override
	protected Fragment getFragment(int position) {
		// Position 0 gives the week list, 1 the full list, and any other position the most list.
		Fragment fragment = position == 0 ? new FragmentHeroWeek() : (position == 1 ? new FragmentHeroAll() : new FragmentHeroMost());
		// The tabs read the screen's extras, e.g. "refresh" from a push, as their arguments.
		fragment.setArguments(getIntent().getExtras());
		return fragment;
	}

	@Override
	protected int getTabCount() {
		return 3;
	}

	@Override
	public void onClick(View v) {
		// Observers get the current tab index, so only the showing list needs to react to the
		// refresh; the base class then handles the click as well.
		if(v == titleRight && mObservable != null){
			mObservable.notifyObservers(mViewPager.getCurrentItem());
		}
		super.onClick(v);
	}
}
