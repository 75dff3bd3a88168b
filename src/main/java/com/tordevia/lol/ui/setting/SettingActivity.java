/*
 * Settings screen with two switches backed by stored boolean preferences and a set of contact rows
 * that open outside apps. onCreate reads each flag, defaulting to true, sets the switch and its
 * label, and wires the clicks. After that, each switch change updates its label and writes the new
 * value back through PreferenceUtils.
 */
package com.tordevia.lol.ui.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.tordevia.lol.R;
import com.tordevia.lol.preference.PreferenceUtils;
import com.tordevia.lol.ui.base.BaseActivity;
import com.tordevia.lol.ui.widget.SwitchButton;

public class SettingActivity extends BaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{
    private SwitchButton mPushButton,mH2WButton;
    private TextView mPushText,mH2WText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_setting);
        mPushButton = (SwitchButton) findViewById(R.id.my_push);
        mPushText = (TextView) findViewById(R.id.my_push_text);
        mH2WButton = (SwitchButton) findViewById(R.id.my_h2w);
        mH2WText = (TextView) findViewById(R.id.my_h2w_text);
        titleText.setText(R.string.about_title);
        findViewById(R.id.my_email).setOnClickListener(this);
        findViewById(R.id.my_sina).setOnClickListener(this);
        findViewById(R.id.my_txwb).setOnClickListener(this);
        findViewById(R.id.my_blog).setOnClickListener(this);
        // Listeners are attached before setChecked, so applying the stored value may already fire
        // onCheckedChanged; the update calls below set the labels either way.
        mPushButton.setOnCheckedChangeListener(this);
        mH2WButton.setOnCheckedChangeListener(this);
        mPushButton.setChecked(PreferenceUtils.getBoolean("setting_push", true));
        mH2WButton.setChecked(PreferenceUtils.getBoolean("setting_h2w", true));
        updatePushSettingText(PreferenceUtils.getBoolean("setting_push", true));
        updateH2wSettingText(PreferenceUtils.getBoolean("setting_h2w", true));
        attachBack();

	}// onCreate

    /**
     * Each contact row builds its own intent. The email row wraps its send intent in a chooser so
     * the user picks the mail app, and the other rows open a web address with ACTION_VIEW. Any
     * other id is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.my_email:
            Intent mailIntent = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type limits the chooser to apps that handle email.
            mailIntent.setType("message/rfc822");
            mailIntent.putExtra(Intent.EXTRA_EMAIL,
                    new String[] { "developer@mail.example" });
            mailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
            mailIntent.putExtra(Intent.EXTRA_TEXT, "");
            startActivity(Intent.createChooser(mailIntent,
                    getString(R.string.chooser_email)));
            break;
        case R.id.my_sina:
            startActivity((new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://weibo.com/exampleuser"))));
            break;
        case R.id.my_txwb:
            startActivity((new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://t.qq.com/exampleuser"))));
            break;
        case R.id.my_blog:
            startActivity((new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://blog.example"))));
            break;
        default:
            break;
        }
    }

    /**
     * Sets the label and saves the flag in one step, so calling it from onCreate writes back the
     * value that was just read.
     */
    private void updatePushSettingText(boolean isChecked) {
        if (isChecked) {
            mPushText.setText(R.string.setting_push_enable);
            PreferenceUtils.putBoolean("setting_push", true);
        } else {
            mPushText.setText(R.string.setting_push_disable);
            PreferenceUtils.putBoolean("setting_push", false);
        }
    }
    
    private void updateH2wSettingText(boolean isChecked) {
        if (isChecked) {
            mH2WText.setText(R.string.setting_h2w_enable);
            PreferenceUtils.putBoolean("setting_h2w", true);
        } else {
            mH2WText.setText(R.string.setting_h2w_disable);
            PreferenceUtils.putBoolean("setting_h2w", false);
        }
    }

    /**
     * Matches the switch by reference; any other button is ignored.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(buttonView == mPushButton){
            updatePushSettingText(isChecked);
        }else if(buttonView == mH2WButton){
            updateH2wSettingText(isChecked);
        }        
    }

}// class SettingActivity
