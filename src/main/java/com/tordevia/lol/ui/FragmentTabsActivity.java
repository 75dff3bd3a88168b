/*
 * The RadioGroup drives the screen: each checked change runs one transaction that hides every
 * existing tab fragment and shows or adds the chosen one under tag "tab" plus its index, then
 * executes it at once. Fragments are looked up by tag rather than kept in fields, so the fragment
 * manager's restored tabs are reused after recreation.
 */
package com.tordevia.lol.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.tordevia.lol.R;
import com.tordevia.lol.ui.base.BaseActivity;
import com.tordevia.lol.ui.game.FragmentGame;
import com.tordevia.lol.ui.news.FragmentInformation;
import com.tordevia.lol.ui.strategy.FragmentStrategy;
import com.tordevia.lol.ui.tools.FragmentTools;
import com.tordevia.lol.ui.video.FragmentVideo;

/**
 * The home screen and launcher: five tabs along the bottom, news, strategy, video, game and tools.
 * Each tab's pane is made when it is first shown and kept while another is shown.
 */
public class FragmentTabsActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	/**
	 * A button's position in this array is the tab index used for the "tab"+i tag and for
	 * createTab, so reordering it changes which pane each button opens.
	 */
	private static final int[] TABS = { R.id.radio_button0, R.id.radio_button1, R.id.radio_button2, R.id.radio_button3,
			R.id.radio_button4 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainfragmets);
		RadioGroup radio = (RadioGroup) findViewById(R.id.main_radio);
		radio.setOnCheckedChangeListener(this);
		// check fires onCheckedChanged, which adds tab 0 on a fresh start; on recreation the
		// restored fragments are used instead.
		if (savedInstanceState == null) {
			radio.check(R.id.radio_button0);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		for (int i = 0; i < TABS.length; i++) {
			Fragment tab = manager.findFragmentByTag("tab" + i);
			if (TABS[i] == checkedId) {
				if (tab == null) {
					transaction.add(R.id.root_container, createTab(i), "tab" + i);
				} else {
					transaction.show(tab);
				}
			} else if (tab != null) {
				transaction.hide(tab);
			}
		}
		transaction.commit();
		// check() can report the same tab twice; running the add at once keeps one pane per tab.
		manager.executePendingTransactions();
	}

	private Fragment createTab(int index) {
		switch (index) {
		case 0:
			return new FragmentInformation();
		case 1:
			return new FragmentStrategy();
		case 2:
			return new FragmentVideo();
		case 3:
			return new FragmentGame();
		// Every index past 3, in practice 4, gives the tools pane.
		default:
			return new FragmentTools();
		}
	}
}
