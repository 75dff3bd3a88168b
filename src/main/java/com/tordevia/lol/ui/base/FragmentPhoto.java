/*
 * Three activity results are chained through onActivityResult: a camera shot or a gallery pick
 * goes to the system crop intent, and the crop's result triggers onCropSuccessed. mFileTemp is
 * only set in onViewCreated, so showPhotoTypeDialog must run after the view exists. Subclasses
 * read mCropImage to know whether a photo was set.
 */
package com.tordevia.lol.ui.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.tordevia.core.ui.base.fragment.FragmentBase;
import com.tordevia.lol.R;

import java.io.File;

/**
 * A pane with a photo: showPhotoTypeDialog takes one with the camera or from the gallery, has it
 * cropped square into mFileTemp, shows it in icon and calls onCropSuccessed.
 */
public class FragmentPhoto extends FragmentBase {

	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_GALLERY = 2;
	private static final int REQUEST_CROP = 3;

	protected ImageView icon;
	protected boolean mCropImage;
	protected File mFileTemp;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		icon = (ImageView) view.findViewById(R.id.icon);
		// One fixed file is reused as camera output, crop input and crop output, so each new photo
		// replaces the previous one.
		mFileTemp = new File(getActivity().getExternalCacheDir(), "photo_temp.jpg");
	}

	protected void showPhotoTypeDialog() {
		new AlertDialog.Builder(getActivity()).setItems(R.array.photo, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Item 0 of R.array.photo is the camera; every other item opens the gallery
				// picker.
				if (which == 0) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFileTemp));
					startActivityForResult(intent, REQUEST_CAMERA);
				} else {
					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setType("image/*");
					startActivityForResult(intent, REQUEST_GALLERY);
				}
			}
		}).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed step ends the chain silently, and mCropImage keeps its old value.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_CAMERA) {
			crop(Uri.fromFile(mFileTemp));
		} else if (requestCode == REQUEST_GALLERY && data != null) {
			crop(data.getData());
		} else if (requestCode == REQUEST_CROP) {
			onCropSuccessed(mFileTemp.getPath());
		}
	}

	private void crop(Uri image) {
		// The extras ask for a 1:1 aspect and a 200 by 200 output, written to mFileTemp rather
		// than returned as data.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(image, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFileTemp));
		startActivityForResult(intent, REQUEST_CROP);
	}

	protected void onCropSuccessed(String path) {
		mCropImage = true;
		icon.setImageBitmap(BitmapFactory.decodeFile(path));
	}
}
