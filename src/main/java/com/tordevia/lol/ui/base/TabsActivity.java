/*
 * Base for screens whose pages sit in a ViewPager driven by up to four radio-button tabs.
 * setContentView binds the tabs, installs an adapter that asks the subclass for each page's
 * fragment, and selects the first tab. Tab clicks move the pager and swipes check the matching
 * tab, so the two stay in step.
 */
package com.tordevia.lol.ui.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;

import com.tordevia.lol.R;

public abstract class TabsActivity extends BaseActivity implements View.OnClickListener {

    private RadioButton mTab1;
    private RadioButton mTab2;
    private RadioButton mTab3;
    private RadioButton mTab4;
    protected ViewPager mViewPager;

    @Override
    public void setContentView(int layoutResID) {
        // Order matters: the title views and tabs must be bound before listeners are set, and the
        // adapter must exist before the first tab is clicked, because that click moves the pager.
        super.setContentView(layoutResID);

        // 1.Initialize UI
        mViewPager = (ViewPager) findViewById(R.id.pager);
        // The pager, tab1 and tab2 are used unchecked, so the layout must contain them; tab3 and
        // tab4 may be absent.
        mTab1 = (RadioButton) findViewById(R.id.tab1);
        mTab2 = (RadioButton) findViewById(R.id.tab2);
        mTab3 = (RadioButton) findViewById(R.id.tab3);
        mTab4 = (RadioButton) findViewById(R.id.tab4);
        mTab1.setOnClickListener(this);
        mTab2.setOnClickListener(this);
        if (mTab3 != null) {
            mTab3.setOnClickListener(this);
        }
        if (mTab4 != null) {
            mTab4.setOnClickListener(this);
        }
        // Swiping to a page reaches onTabSelected through this listener.
        mViewPager.setOnPageChangeListener(mOnPageChangeListener);

        // 2.Adapter
        initPageAdapter();

        // 3.Select first tab
        mTab1.performClick();
    }

    private ViewPager.SimpleOnPageChangeListener mOnPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            onTabSelected(position);
        };
    };

    private void initPageAdapter() {
        // FragmentPagerAdapter keeps created fragments in the fragment manager, so getFragment
        // runs only for positions not yet created there.
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                return getFragment(position);
            }

            @Override
            public int getCount() {
                return getTabCount();
            }
        });
    }

    /**
     * Subclasses with fewer tabs must override this. onTabSelected uses mTab3 and mTab4 unchecked,
     * so the count may not exceed the number of tabs in the layout.
     */
    protected int getTabCount() {
        return 4;
    }

    /**
     * Positions above 3 check no tab.
     */
    protected void onTabSelected(int position) {
        switch (position) {
            case 0:
                mTab1.setChecked(true);
                break;
            case 1:
                mTab2.setChecked(true);
                break;
            case 2:
                mTab3.setChecked(true);
                break;
            case 3:
                mTab4.setChecked(true);
                break;
        }

    }

    /**
     * Example: tapping tab3 checks that RadioButton and calls setCurrentItem(2); when the page
     * changes, the pager fires onPageSelected(2), which checks mTab3 again.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tab1:
                mViewPager.setCurrentItem(0);
                break;
            case R.id.tab2:
                mViewPager.setCurrentItem(1);
                break;
            case R.id.tab3:
                mViewPager.setCurrentItem(2);
                break;
            case R.id.tab4:
                mViewPager.setCurrentItem(3);
                break;
        }
    }

    /**
     * Called by the adapter for each position from 0 to getTabCount() - 1.
     */
    protected abstract Fragment getFragment(int position);
}
