/*
 * Both extras are read once in onCreate. A missing extra leaves its view empty, since TextView
 * shows null as empty text.
 */
package com.tordevia.lol.ui.base;

import android.os.Bundle;
import android.widget.TextView;

import com.tordevia.lol.R;

/**
 * Shows a pushed text: the "title" extra in the title bar, the "text" extra below it.
 */
public class TextActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text);
		attachBack();
		titleText.setText(getIntent().getStringExtra("title"));
		((TextView) findViewById(R.id.text)).setText(getIntent().getStringExtra("text"));
	}
}
