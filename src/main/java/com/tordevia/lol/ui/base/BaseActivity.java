/*
 * Base activity that binds the shared title-bar views right after any layout is set, so subclasses
 * can use them. It also wires an optional back button that returns to FragmentTabsActivity.
 */
package com.tordevia.lol.ui.base;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevia.core.ui.view.RotateImageView;
import com.tordevia.lol.R;
import com.tordevia.lol.ui.FragmentTabsActivity;

public class BaseActivity extends com.tordevia.core.ui.base.BaseActivity {
    /**
     * Each of these is null when the current layout lacks the matching id, so callers must check,
     * as attachBack does.
     */
    protected View titleBack;
    protected View titleBar;
    protected ImageView titleIcon;
    public View titleRight;
    protected TextView titleText;
    protected ImageView titleRightIcon;
    protected RotateImageView titleTextSpinner;

    @Override
    public void setContentView(int layoutResID) {
        // The parent must inflate the layout first; looking up views before that would find none.
        super.setContentView(layoutResID);

        titleBack = findViewById(R.id.title_back);
        titleBar = findViewById(R.id.titleBar);
        // These casts throw ClassCastException if a layout reuses one of these ids on a different
        // view type.
        titleIcon = (ImageView) findViewById(R.id.icon);
        titleRight = findViewById(R.id.titleRight);
        titleText = (TextView) findViewById(R.id.titleText);
        titleRightIcon = (ImageView) findViewById(R.id.titleRightIcon);
        titleTextSpinner = (RotateImageView) findViewById(R.id.titleTextSpinner);
    }

    /**
     * Call after setContentView; before it, or in a layout without title_back, this does nothing.
     */
    public void attachBack() {
        if (titleBack != null) {
            titleBack.setVisibility(View.VISIBLE);
            titleBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onTitleBackClick();
                }
            });
        }
    }

    /**
     * Default back action: CLEAR_TOP finishes the activities above an existing
     * FragmentTabsActivity in the task and returns to it. Subclasses override this to go back
     * elsewhere.
     */
    protected void onTitleBackClick() {
        Intent intent = new Intent(this, FragmentTabsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
