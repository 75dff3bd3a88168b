/*
 * The activity binds to PlayerService in onCreate and unbinds in onDestroy. The surface may appear
 * before or after the binding, so surfaceCreated and onServiceConnected each hand over the holder
 * once the other side is ready. The service then reports through VPlayerListener: open and buffer
 * events toggle the loading view, a successful open starts playback, and failure or completion
 * closes the screen.
 */
package com.tordevia.lol.ui.player.system;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.tordevia.core.utils.ToastUtils;
import com.tordevia.lol.R;
import com.tordevia.lol.ui.base.BaseActivity;

/**
 * Plays the intent's data, a downloaded file or a stream, titled with its "displayName" extra,
 * through the bound PlayerService on a surface.
 */
public class VideoActivity extends BaseActivity implements PlayerService.VPlayerListener, SurfaceHolder.Callback {

	/**
	 * This is null until onServiceConnected and again after onServiceDisconnected, and the surface
	 * and teardown paths check it.
	 */
	private PlayerService mService;
	/**
	 * The holder is kept so a service that connects later can still be given the display; it is
	 * null once the surface is destroyed.
	 */
	private SurfaceHolder mHolder;
	private View mLoading;

	private final ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			mService = ((PlayerService.LocalBinder) binder).getService();
			if (mHolder != null) {
				mService.setDisplay(mHolder);
			}
			mService.initialize(getIntent().getData(), getIntent().getStringExtra("displayName"), false, 0,
					VideoActivity.this, 0, false);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_system);
		attachBack();
		titleText.setText(getIntent().getStringExtra("displayName"));
		mLoading = findViewById(R.id.video_loading);
		((SurfaceView) findViewById(R.id.video)).getHolder().addCallback(this);
		bindService(new Intent(this, PlayerService.class), mConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		// The service may never have connected, in which case release is skipped. Unbinding still
		// runs because onCreate always binds.
		if (mService != null) {
			mService.release();
		}
		unbindService(mConnection);
		super.onDestroy();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHolder = holder;
		if (mService != null) {
			mService.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHolder = null;
		if (mService != null) {
			mService.releaseSurface();
		}
	}

	@Override
	public void onOpenStart() {
		mLoading.setVisibility(View.VISIBLE);
	}

	@Override
	public void onOpenSuccess() {
		mLoading.setVisibility(View.GONE);
		// mService is set at this point, because the open began in onServiceConnected.
		mService.start();
	}

	@Override
	public void onOpenFailed() {
		// The toast is posted to the main looper, so it still appears after finish.
		ToastUtils.showToast(R.string.video_play_faild);
		finish();
	}

	@Override
	public void onPlaybackComplete() {
		finish();
	}

	@Override
	public void onBufferStart() {
		mLoading.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBufferComplete() {
		mLoading.setVisibility(View.GONE);
	}

	@Override
	public void onHWRenderFailed() {
	}

	@Override
	public void onSubChanged(String text) {
	}

	@Override
	public void onSubChanged(byte[] bitmap, int w, int h) {
	}

	@Override
	public void onDownloadRateChanged(int kbps) {
	}

	@Override
	public void onVideoSizeChanged(int w, int h) {
	}

	@Override
	public void onCloseStart() {
	}

	@Override
	public void onCloseComplete() {
	}
}
