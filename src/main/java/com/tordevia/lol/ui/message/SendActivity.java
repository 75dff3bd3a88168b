/*
 * Lets the user compose a text message, with emoticons picked from a grid, and saves it as a
 * POMessage in the background. The target's id arrives in the "objectId" extra. A TextWatcher
 * copies the edit text into content and recomputes the remaining-count label. The confirm button
 * in the title bar checks the content and that count, then fills the message from the current
 * user. The emoticon panel and the soft keyboard take turns: tapping the edit text, pressing back
 * or pausing hides the panel, while the emoticon button shows the panel and hides the keyboard.
 */
package com.tordevia.lol.ui.message;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevia.core.utils.DeviceUtils;
import com.tordevia.core.utils.StringUtils;
import com.tordevia.core.utils.ToastUtils;
import com.tordevia.lol.LOLApplication;
import com.tordevia.lol.R;
import com.tordevia.lol.po.POMessage;
import com.tordevia.lol.po.POUser;
import com.tordevia.lol.ui.base.BaseActivity;
import com.tordevia.lol.ui.helper.EmoticonParser;
import com.tordevia.lol.ui.helper.EmoticonParser.Emoticon;
import com.tordevia.parse.ParseGsonObject;
import com.tordevia.parse.SaveCallback;

import java.util.ArrayList;
import java.util.List;

public class SendActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The counter works with half of this value, 140: each Chinese character costs one and every
	 * two English characters cost one.
	 */
	private static int COMMENT_MAX_LENGTH = 280;
	
	private static final int REQUEST_CODE_AT = 200;
	protected EditText mContentEditView;
	private TextView mCharNumberTextView;
	private ImageView mCleanButton;
	protected View mEmoticonButton;
	private GridView mEmoticonGridView;
	private View mEmoticonLayout;
	private EmoticonsAdapter mEmotionsAdapter;
	
	
	protected String content = "";
	/**
	 * When true, the confirm button may save an empty message.
	 */
	protected boolean mAllowEmpty = false;
	private POMessage mMessage = new POMessage();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_send);
		// Becomes targetObjectId on send, which is the id that FragmentMessage matches against a
		// user's objectId.
		mMessage.parentObjectId = getIntent().getStringExtra("objectId");
		mContentEditView = (EditText) findViewById(R.id.edit_text);
		mCharNumberTextView = (TextView) findViewById(R.id.left_text_tip);
		mCleanButton = (ImageView) findViewById(R.id.edit_text_clear_button);
		mEmoticonButton = findViewById(R.id.emoticon_button);
		mEmoticonLayout = findViewById(R.id.emoticon_layout);
		// The watcher is registered before the setText below, so setting the initial content
		// already runs updateLelfCharNumber and fills in the counter.
		mContentEditView.addTextChangedListener(OnTextWatcher);
		mContentEditView.setOnClickListener(this);
		mCleanButton.setOnClickListener(this);
		mEmoticonButton.setOnClickListener(this);
		setupEmoticon();
		titleRightIcon.setImageResource(R.drawable.ic_topbar_confirm);
		titleRight.setVisibility(View.VISIBLE);
        titleRight.setOnClickListener(this);
       
		
		mContentEditView.setText(content);
		Editable ea = mContentEditView.getText();
		// Puts the cursor after the last character.
		Selection.setSelection(ea, ea.length());
	}

	@Override
	public void onPause() {
		super.onPause();
		// Hides the emoticon panel so it is not still open when the screen returns.
		if (mEmoticonLayout != null)
			mEmoticonLayout.setVisibility(View.GONE);
	}

	protected int getContentEmptyMessage() {
		return R.string.content_not_allow_null;
	}
	/**
	 * Holds the remaining count computed from the last non-empty text; onClick refuses to send
	 * while it is negative.
	 */
	private double leftCount;
	private TextWatcher OnTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// An empty edit text stores null, not an empty string, in content.
			if (s.length() > 0) {
				content = s.toString();
			} else {
				content = null;
			}
			updateLelfCharNumber();
		}

	};

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.titleRight:

			// Empty content is rejected unless mAllowEmpty is set; the toast text comes from
			// getContentEmptyMessage.
			if (StringUtils.isEmpty(content) && !mAllowEmpty) {
				ToastUtils.showToast(getContentEmptyMessage());
				return;
			}
			if (leftCount < 0) {
				ToastUtils.showToast(getString(R.string.dialog_msg_left_number_invalid,
								getCommentMaxLength() / 2));
				return;
			}
			// Left to the user of the "objectId" extra, from the current user, where they are.
			POUser me = LOLApplication.getCurrentUser();
			mMessage.message = content;
			mMessage.category = 1;
			mMessage.targetObjectId = mMessage.parentObjectId;
			mMessage.fromObjectId = me.objectId;
			mMessage.nickname = me.nickname;
			mMessage.gender = me.gender;
			mMessage.userIcon = me.icon;
			mMessage.locationGeohash = me.locationGeohash;
			// The save runs in the background. The screen closes only on success; otherwise a
			// network toast is shown and the text stays for another try.
			new ParseGsonObject<POMessage>(POMessage.className, mMessage, null).saveInBackground(new SaveCallback() {
				@Override
				public void done(Exception e) {
					if (e == null) {
						finish();
					} else {
						ToastUtils.showToast(R.string.checknetwork);
					}
				}
			});
			
			break;
			
		case R.id.edit_text:
			// Tapping the text box closes the emoticon panel.
			mEmoticonLayout.setVisibility(View.GONE);
			break;

		case R.id.emoticon_button:
			if (mEmoticonLayout.getVisibility() == View.GONE) {
				DeviceUtils.hideSoftInput(this, v);
				mEmoticonLayout.setVisibility(View.VISIBLE);
			} else {
				// When the panel is already open, simulating a click on the edit text goes through
				// the edit_text case above and hides the panel.
				mContentEditView.performClick();
			}

			break;
		case R.id.edit_text_clear_button:
			showClearTextTipDialog();
			break;
		default:

			break;

		}

	}
	/**
	 * Asks before wiping the text; the dialog cannot be cancelled, so one of its two buttons must
	 * be chosen.
	 */
	private void showClearTextTipDialog() {
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.hint))
				.setMessage(getString(R.string.dialog_msg_clear_content))
				.setPositiveButton(R.string.dialog_yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								mContentEditView.setText("");
								// setText("") runs the watcher, which resets the counter text but
								// not its color, so the grey color is set here to replace a red
								// over-limit state.
								mCharNumberTextView.setText(Integer.toString(getCommentMaxLength() / 2));
								mCharNumberTextView.setTextColor(Color.parseColor("#8C8B8B"));

							}
						}).setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setCancelable(false)
				.show();

	}

	private void updateLelfCharNumber() {
		if (content == null || content.length() == 0) {
			mCharNumberTextView.setText(Integer.toString(getCommentMaxLength() / 2));
			if (mCleanButton.isShown())
				mCleanButton.setVisibility(View.GONE);
		} else {
			int chineseCount = StringUtils.getChineseCharCount(content);
			int englishCount = StringUtils.getEnglishCount(content);

			double averageNumber = englishCount / 2.0;
			// For 3 Chinese and 5 English characters this gives 140 - 3 - ceil(2.5) = 134; for 138
			// Chinese and 7 English it gives 140 - 138 - 4 = -2, shown in red.
			leftCount = getCommentMaxLength() / 2- chineseCount - Math.ceil(averageNumber);

			if (leftCount >= 0) {
				int leftInt = (int) leftCount;
				mCharNumberTextView.setText(Integer.toString(leftInt));
				mCharNumberTextView.setTextColor(Color.parseColor("#8C8B8B"));
			} else {
				int leftInt = (int) Math.floor(leftCount);
				mCharNumberTextView.setText(Integer.toString(leftInt));
				mCharNumberTextView.setTextColor(Color.parseColor("#FF0202"));
			}

			if (!mCleanButton.isShown())
				mCleanButton.setVisibility(View.VISIBLE);
		}

	}

	protected int getCommentMaxLength() {
		return COMMENT_MAX_LENGTH;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setupEmoticon(){
		
		
		mEmoticonGridView = (GridView) findViewById(R.id.emoticon_grid_view);
		// Six columns share the screen width less 20 pixels; a 720-pixel screen gives (720 - 20) /
		// 6 = 116.
		int colWidth = (DeviceUtils.getScreenWidth(this) - 20) / 6;
		mEmoticonGridView.setColumnWidth(colWidth);
		mEmotionsAdapter = new EmoticonsAdapter(this, new ArrayList<Emoticon>());
		mEmoticonGridView.setAdapter(mEmotionsAdapter);
		// ArrayAdapter.addAll exists from Honeycomb on; older platforms add the emoticons one by
		// one.
		if (DeviceUtils.hasHoneycomb()) {
			mEmotionsAdapter.addAll(EmoticonParser.getAllEmoticon());
		} else {
			for (Emoticon e : EmoticonParser.getAllEmoticon())
				mEmotionsAdapter.add(e);
		}

	}

	
	@Override
	public void onBackPressed() {
		// Back first closes an open emoticon panel through the edit text click, and leaves the
		// screen only when the panel is hidden.
		if (mEmoticonLayout.getVisibility() == View.VISIBLE)
			mContentEditView.performClick();
		else
			super.onBackPressed();
	}

	class EmoticonsAdapter extends ArrayAdapter<Emoticon> {
		protected Context context;

		public EmoticonsAdapter(Context context, List<Emoticon> objects) {
			super(context, 0, objects);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Emoticon e = getItem(position);
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.emoticon_grid_item, null);

				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.emoticonImage.setImageResource(e.drawResId);

			// The listener is set on every bind, so a recycled cell appends the emoticon now at
			// its position.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					appendText(e.textString);

				}
			});

			return convertView;
		}

	}

	private class ViewHolder {
		public ImageView emoticonImage;
		public ViewHolder (View v) {
			emoticonImage = (ImageView) v.findViewById(R.id.emticon_image);
		}
	}

	private void appendText(String text) {

		// The emoticon text is always appended at the end of the whole text, not at the cursor.
		// The combined text goes through EmoticonParser.replace before it is set back, and the
		// cursor then moves to the end.
		String editContent = mContentEditView.getText().toString();
		if (!StringUtils.isEmpty(text)) {
			mContentEditView.setText(EmoticonParser.replace(this, editContent
					+ text));
			Editable ea = mContentEditView.getText();
			Selection.setSelection(ea, ea.length());
		}

	}

	
}
