/*
 * Edits the current user's profile and saves it to a remote object store. onViewCreated takes the
 * user from LOLApplication; if there is none, it builds a new one with gender -1 and fills the
 * name and icon from the bound-player preferences. Each field tap opens a dialog that validates
 * the input and writes both the TextView and mCurrentUser, which makes mCurrentUser what save
 * sends. save runs checkForm, then in a background task adds the device location, saves the user
 * remotely, uploads a local avatar, and caches the user in the application and the local database.
 * If no error was recorded, it opens NearbyActivity and finishes.
 */
package com.tordevia.lol.ui.me;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevia.core.db.DbHelper;
import com.tordevia.core.log.Logger;
import com.tordevia.core.os.AsyncTask;
import com.tordevia.core.utils.ConvertToUtils;
import com.tordevia.core.utils.StringUtils;
import com.tordevia.core.utils.ToastUtils;
import com.tordevia.lol.LOLApplication;
import com.tordevia.lol.R;
import com.tordevia.lol.po.POUser;
import com.tordevia.lol.preference.PreferenceUtils;
import com.tordevia.lol.ui.base.FragmentPhoto;
import com.tordevia.lol.ui.nearby.NearbyActivity;
import com.tordevia.parse.Geohash;
import com.tordevia.parse.ParseGeoPoint;
import com.tordevia.parse.ParseGsonObject;
import com.tordevia.parse.SaveCallback;
import com.tordevia.parse.extras.ParseUpyun;
import com.tordevia.parse.extras.utils.UpYunException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FragmentUserProfile extends FragmentPhoto implements View.OnClickListener
{
	private TextView nickname;
	private TextView age;
	private TextView profession;
	private TextView description;
	private TextView account;
	private TextView gender;
	public View titleBack;
	public View titleRight;
	protected ImageView titleRightIcon;

	private CharSequence[] professionItems;
	private CharSequence[] genderItems;

	/**
	 * The profile being edited. The field dialogs write into it and save sends it.
	 */
	private POUser mCurrentUser;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_profile, container, false);
	}

	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
		nickname = (TextView) view.findViewById(R.id.nickname);
		age = (TextView) view.findViewById(R.id.age);
		profession = (TextView) view.findViewById(R.id.profession);
		description = (TextView) view.findViewById(R.id.description);
		gender = (TextView) view.findViewById(R.id.gender);
		account = (TextView) view.findViewById(R.id.account);
		
		titleRight = view.findViewById(R.id.titleRight);
		titleRightIcon = (ImageView)view.findViewById(R.id.titleRightIcon);
		
		titleBack = view.findViewById(R.id.title_back);
		titleBack.setOnClickListener(this);
		titleRight.setOnClickListener(this);
		
		nickname.setOnClickListener(this);
		age.setOnClickListener(this);
		profession.setOnClickListener(this);
		description.setOnClickListener(this);
		gender.setOnClickListener(this);
		account.setOnClickListener(this);
		view.findViewById(R.id.icon_item).setOnClickListener(this);
		view.findViewById(R.id.save).setOnClickListener(this);

		titleRight.setVisibility(View.VISIBLE);
		titleRightIcon.setImageResource(R.drawable.ic_topbar_confirm);
		titleText.setText(R.string.profile_title);
		titleBack.setVisibility(View.VISIBLE);

		professionItems = getResources().getStringArray(R.array.industry);
		genderItems = getResources().getStringArray(R.array.gender);
		mCurrentUser = LOLApplication.getCurrentUser();
		if (mCurrentUser == null) {
			mCurrentUser = new POUser();
			// A gender of -1 means none is chosen. The gender dialog then starts with nothing
			// selected, and checkForm rejects it.
			mCurrentUser.gender = -1;
			mCurrentUser.nickname = PreferenceUtils.getString("bind_player_name", "");
			mCurrentUser.icon = PreferenceUtils.getString("bind_player_icon", "");
		}
		
		nickname.setText(mCurrentUser.nickname);
		// An age of 0 or less leaves the field blank, and checkForm treats a blank field as
		// missing.
		if (mCurrentUser.age > 0)
			age.setText(mCurrentUser.age + "");
		profession.setText(mCurrentUser.profession);
		description.setText(StringUtils.trim(mCurrentUser.description));
		if (mCurrentUser.gender != -1)
			gender.setText(genderItems[mCurrentUser.gender]);
		account.setText(StringUtils.trim(mCurrentUser.account));
		if (mImageFetcher != null && !StringUtils.isEmpty(mCurrentUser.icon)) {
			// An existing icon counts as a chosen photo, so checkForm does not require a new crop.
			mCropImage = true;
			mImageFetcher.loadImage(mCurrentUser.icon, icon, R.drawable.default_avatar_shadow);
		}
	}

	@Override
	public void onClick(View v) {
		DialogInterface.OnClickListener ocl;
		switch (v.getId()) {
			case R.id.titleRight:
			// The title-bar confirm icon and the save button both submit.
			case R.id.save:
				save();
				break;
			case R.id.nickname:
				final EditText input_nickname = new EditText(getActivity());
				if (mCurrentUser != null) {
					input_nickname.setText(mCurrentUser.nickname);
					// Puts the cursor at the end of the prefilled text.
					Selection.setSelection(input_nickname.getText(), input_nickname.getText().length());
				}
				ocl = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = input_nickname.getText().toString();
						// An empty name or one that fails checkNickname only shows a toast. The
						// dialog still closes and the old nickname stays.
						if (StringUtils.isEmpty(name)) {
							ToastUtils.showToast(R.string.my_profile_nickname_not_allow_null);
							return;
						}else if(checkNickname(name)){
							ToastUtils.showToast(R.string.my_profile_nickname_hit);
							return;
						}
						nickname.setText(name);
						if (mCurrentUser != null)
							mCurrentUser.nickname = name;
					}
				};
				new AlertDialog.Builder(getActivity())
					.setTitle(R.string.my_share_nickname)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setView(input_nickname)
					.setPositiveButton(R.string.dialog_yes, ocl)
					.setNegativeButton(R.string.dialog_no, null)
					.show();
				break;
			case R.id.icon_item:
				showPhotoTypeDialog();
				break;
			case R.id.account:
				final EditText input_account = new EditText(getActivity());
				input_account.setHint(R.string.my_profile_account_hit);
				if (mCurrentUser != null) {
					input_account.setText(mCurrentUser.account);
					Selection.setSelection(input_account.getText(), input_account.getText().length());
				}
				ocl = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = input_account.getText().toString();
						if (StringUtils.isEmpty(name)) {
							ToastUtils.showToast(R.string.my_profile_account_not_allow_null);
							return;
						}else if(checkAccount(name)){
							ToastUtils.showToast(R.string.my_profile_account_hit);
							return;
						}
						account.setText(name);
						if (mCurrentUser != null)
							mCurrentUser.account = name;
					}
				};
				new AlertDialog.Builder(getActivity())
					.setTitle(R.string.my_profile_account)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setView(input_account)
					.setPositiveButton(R.string.dialog_yes, ocl)
					.setNegativeButton(R.string.dialog_no, null)
					.show();
				break;
			case R.id.gender:
				int defaut_gender = -1;
				if (mCurrentUser != null)
					defaut_gender = mCurrentUser.gender;
				ocl = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only a real item index is stored. The dialog closes after any pick.
						if (which != -1) {
							if (mCurrentUser != null)
								mCurrentUser.gender = which;
							gender.setText(genderItems[which]);
						}
						dialog.dismiss();
					}
				};
				new AlertDialog.Builder(getActivity())
					.setSingleChoiceItems(genderItems, defaut_gender, ocl)
					.show();
				break;
			case R.id.age:
				final EditText input_age = new EditText(getActivity());
				// Shows a numeric keyboard. The text is still parsed with ConvertToUtils.toInt,
				// and only 1 to 100 is accepted: typing "0" or "150" shows the age toast quoting
				// the typed text and keeps the old age.
				input_age.setRawInputType(InputType.TYPE_CLASS_NUMBER);
				if (mCurrentUser != null && mCurrentUser.age > 0) {
					input_age.setText(String.valueOf(mCurrentUser.age));
					Selection.setSelection(input_age.getText(), input_age.getText().length());
				}
				ocl = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int age_value = ConvertToUtils.toInt(input_age.getText().toString());
						if (age_value <= 0 || age_value > 100) {
							ToastUtils.showToast(getString(R.string.my_profile_age_check, input_age.getText().toString()));
						} else {
							age.setText(input_age.getText());
							mCurrentUser.age = age_value;
						}
					}
				};
				new AlertDialog.Builder(getActivity())
					.setTitle(R.string.my_profile_age)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setView(input_age)
					.setPositiveButton(R.string.dialog_yes, ocl)
					.setNegativeButton(R.string.dialog_no, null)
					.show();
				break;
			case R.id.profession:
				ocl = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which != -1) {
							profession.setText(professionItems[which]);
							if (mCurrentUser != null)
								mCurrentUser.profession = profession.getText().toString();
						}
						dialog.dismiss();
					}
				};
				// Always preselects item 8 of the industry list, not the user's current
				// profession.
				new AlertDialog.Builder(getActivity())
					.setSingleChoiceItems(professionItems, 8, ocl)
					.show();
				break;
			case R.id.description:
				final EditText input_description = new EditText(getActivity());
				input_description.setMinLines(2);
				// setMaxEms limits the field's width, not the text length. Length is limited by
				// checkDescription to 120 characters.
				input_description.setMaxEms(100);
				if (mCurrentUser != null) {
					input_description.setText(mCurrentUser.description);
					Selection.setSelection(input_description.getText(), input_description.getText().length());
				}
				ocl = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String text = input_description.getText().toString();
						
						// A rejected text only shows a toast. The dialog closes and the old
						// description stays.
						if (checkDescription(text)) {
							ToastUtils.showToast(R.string.my_profile_description_hit);
							return;
						}
						description.setText(text);
						mCurrentUser.description = text;
					}
				};
				new AlertDialog.Builder(getActivity())
					.setTitle(R.string.my_share_signature)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setView(input_description)
					.setPositiveButton(R.string.dialog_yes, ocl)
					.setNegativeButton(R.string.dialog_no, null)
					.show();
				break;
			case R.id.title_back:
				finish();
				break;
		}
	}
	
	@Override
	protected void onCropSuccessed(String path) {
		super.onCropSuccessed(path);
		if (mCurrentUser != null)
			mCurrentUser.icon = path;
	}

	/**
	 * Checks the fields in order: nickname, account, gender, age and photo. The first failure
	 * shows its toast and returns false, and a null user also returns false. An age of 0 passes
	 * the range test, but then the age field is blank and is caught by the check before it.
	 */
	private boolean checkForm() {
		if (mCurrentUser != null) {
			if (StringUtils.isEmpty(mCurrentUser.nickname)) {
				ToastUtils.showToast(R.string.my_profile_nickname_not_allow_null);
				return false;
			} else if (checkNickname(mCurrentUser.nickname)) {
				ToastUtils.showToast(R.string.my_profile_nickname_hit);
				return false;
			} else if (StringUtils.isEmpty(mCurrentUser.account)) {
				ToastUtils.showToast(R.string.my_profile_account_not_allow_null);
				return false;
			} else if (mCurrentUser.gender == -1) {
				ToastUtils.showToast(R.string.my_profile_gender_not_allow_null);
				return false;
			} else if (TextUtils.isEmpty(age.getText())) {
				ToastUtils.showToast(getString(R.string.my_profile_age_check, ""));
				return false;
			} else if (mCurrentUser.age < 0 || mCurrentUser.age > 100) {
				ToastUtils.showToast(getString(R.string.my_profile_age_check, mCurrentUser.age));
				return false;
			} else if (!mCropImage) {
				ToastUtils.showToast(getString(R.string.my_profile_face_check));
				return false;
			}
			return true;
		}
		return false;
	}
	/**
	 * Returns true when the name is invalid. A valid name is 2 to 12 characters drawn from the two
	 * CJK ideograph ranges, word characters and hyphens. For example, "ab" returns false, while
	 * "a" or "a b" returns true.
	 */
	public static boolean checkNickname(String sequence) {
		Pattern pattern = Pattern.compile("^[\\u4E00-\\u9FA5\\uF900-\\uFA2D\\w-_]{2,12}$");
		Matcher matcher=pattern.matcher(sequence);
		return !matcher.find();
	}
	/**
	 * Returns true when the text is invalid. It accepts 0 to 120 characters of the same set plus
	 * parentheses, so empty text passes, while spaces or commas make it fail.
	 */
	public static boolean checkDescription(String sequence) {
		Pattern pattern = Pattern.compile("^[\\u4E00-\\u9FA5\\uF900-\\uFA2D\\w-_()]{0,120}$");//字符不得超过一百二十位字
		Matcher matcher=pattern.matcher(sequence);
		return !matcher.find();
	}
	/**
	 * Returns true when the account is invalid. A valid account is 6 to 20 word characters or
	 * hyphens, so the 5-character "abc12" is rejected.
	 */
	public static boolean checkAccount(String sequence) {
		Pattern pattern = Pattern.compile("^[\\w-_]{6,20}$");
		Matcher matcher=pattern.matcher(sequence);
		return !matcher.find();
	}

	/**
	 * 提交资料，进行验证
	 */
	private void save() {
		if (checkForm()) {
			new AsyncTask<Void, Void, Void>() {
				private Exception mException;

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					// A progress dialog stays up until onPostExecute hides it.
					showProgress(getString(R.string.profile_title), getString(R.string.my_profile_save));
				}

				@Override
				protected Void doInBackground(Void... params) {
					Logger.i("[UserProfileActivity]save.objectId:" + mCurrentUser.objectId);
					// The user is saved with the device's position, its geohash and when it was taken.
					Location location = ParseGeoPoint.getLocation(getApplicationContext());
					// Without a location fix, the stored location fields keep their earlier
					// values.
					if (location != null) {
						mCurrentUser.locationLatitude = location.getLatitude();
						mCurrentUser.locationLongitude = location.getLongitude();
						mCurrentUser.locationGeohash = Geohash.encode(location.getLatitude(), location.getLongitude());
						mCurrentUser.locationUpdatetime = StringUtils.formatDateTime(location.getTime());
					}
					// Built with the current objectId, which is null for a user never saved. The
					// callback replaces it with the id the store reports.
					final ParseGsonObject<POUser> user = new ParseGsonObject<POUser>(POUser.className, mCurrentUser, mCurrentUser.objectId);
					user.save(new SaveCallback() {
						@Override
						public void done(Exception e) {
							Logger.i("[UserProfileActivity]ParseGsonObject<POUser> done...");
							mException = e;
							if (e == null) {
								// Kept so that later saves update this user and the next start finds it.
								mCurrentUser.objectId = user.getObjectId();
								PreferenceUtils.putString("bind_user_id", mCurrentUser.objectId);
								if (!mCurrentUser.icon.startsWith("http://")) {
									try {
										String targetFile = "/face/" + user.getObjectId() + ".jpg";
										Logger.i("[UserProfileActivity]upload:" + targetFile);
										mCurrentUser.icon = ParseUpyun.upload(targetFile, mFileTemp.getPath());
										Logger.i("[UserProfileActivity]new url:" + mCurrentUser.icon);
										user.setObject(mCurrentUser);
										user.setObjectId(user.getObjectId());
										user.saveInBackground();
									} catch (UpYunException ex) {
										Logger.e(ex);
									}
								}
								// The user is cached in the application and the local database
								// only after the remote save reported no error.
								DbHelper<POUser> db = new DbHelper<POUser>();
								LOLApplication.setCurrentUser(mCurrentUser);
								db.createOrUpdate(mCurrentUser);
							}
						}
					});
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					hideProgress();
					Logger.i("[UserProfileActivity]onPostExecute...");
					// mException is whatever the save callback recorded. Without an error the
					// screen moves on to NearbyActivity; with one, a network toast is shown and
					// the screen stays open.
					if (mException == null) {
						startActivity(NearbyActivity.class);
						finish();
					} else {
						ToastUtils.showToast(R.string.checknetwork);
						Logger.e(mException);
					}
				}
			}.execute();
		}
	}
}
