/*
 * Bound Android service that owns one MediaPlayer and hands itself to clients through LocalBinder.
 * A client calls initialize with a Uri, a start fraction and a VPlayerListener. openVideo resets
 * the player and prepares it asynchronously, and onPrepared then calls openSuccess, which marks
 * the service initialized, applies the pending seek and reports onOpenSuccess. The MediaPlayer
 * callbacks pass completion, errors, size changes and buffering events on to the listener, and a
 * phone-state listener pauses playback during a call. Most queries and controls return zero or do
 * nothing until mInitialized is true.
 */
package com.tordevia.lol.ui.player.system;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.SurfaceHolder;

import com.tordevia.core.log.Logger;

import java.io.IOException;

public class PlayerService extends Service implements OnBufferingUpdateListener,
        OnCompletionListener, OnPreparedListener, OnVideoSizeChangedListener,
        OnErrorListener, OnInfoListener, OnSeekCompleteListener {

	public static final int VPLYAER_NOTIFICATION_ID = 1;

	/**
	 * Values kept in mCurrentState through setState; needResume accepts both PREPARED and
	 * NEED_RESUME, while ringingState looks only for RINGING.
	 */
	public static final int STATE_PREPARED = -1;
	public static final int STATE_PLAYING = 0;
	public static final int STATE_NEED_RESUME = 1;
	public static final int STATE_STOPPED = 2;
	public static final int STATE_RINGING = 3;

	/**
	 * Callbacks sent to the client given to initialize or setVPlayerListener; release(true) drops
	 * that client, and the callbacks that check for null are then skipped.
	 */
	public static interface VPlayerListener {

		public void onOpenStart();

		public void onOpenSuccess();

		public void onOpenFailed();

		public void onPlaybackComplete();

		public void onHWRenderFailed();

		public void onSubChanged(String text);

		public void onSubChanged(byte[] bitmap, int w, int h);

		public void onBufferStart();

		public void onBufferComplete();

		public void onDownloadRateChanged(int kbps);

		public void onVideoSizeChanged(int w, int h);

		public void onCloseStart();

		public void onCloseComplete();

	}

	@Override
	public void onCreate() {
		super.onCreate();
		mInitialized = false;
		mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Registered for the life of the service, so a call can pause playback even while no
		// activity is bound; onDestroy unregisters it.
		mTelephonyManager.listen(mPhoneListener,
				PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("PlayerService", "CREATE OK");
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Builds a fresh player and registers this service for buffering, completion, prepared, size,
	 * error and info events.
	 */
	private void vplayerInit(boolean isHWCodec) {
		mPlayer = new MediaPlayer();
		mPlayer.setOnBufferingUpdateListener(this);
		mPlayer.setOnCompletionListener(this);
		mPlayer.setOnPreparedListener(this);
		mPlayer.setOnVideoSizeChangedListener(this);
		mPlayer.setOnErrorListener(this);
		mPlayer.setOnInfoListener(this);
	}

	/**
	 * Frees the native player and clears the reference, so the next initialize builds a new one
	 * through vplayerInit.
	 */
	public void releaseContext() {
		if (mPlayer != null) {
			mPlayer.release();
		}
		mPlayer = null;
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.d("PlayerService", "BIND OK : " + intent.getPackage());
		return mBinder;
	}

	public class LocalBinder extends Binder {
		public PlayerService getService() {
			return PlayerService.this;
		}
	}

	/**
	 * Stops call monitoring first, then resets the player and drops the listener and Uri, and only
	 * then frees the MediaPlayer itself.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mTelephonyManager.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
		release(true);
		releaseContext();
	}

	/**
	 * Pending start position as a fraction of the duration; -1 means none, and openSuccess clears
	 * it after use.
	 */
	private float mSeekTo = -1.0f;
	private final IBinder mBinder = new LocalBinder();
	private boolean mFromNotification;
	private boolean mInitialized;
	private MediaPlayer mPlayer;
	private SurfaceHolder mSurfaceHolder;
	private Uri mUri;
	private Uri mOldUri;
	private VPlayerListener mListener;
	private String mTitle;
	private int mLastAudioTrack = -1;
	private String mLastSubTrack;
	private int mLastSubTrackId = -1;
	private long mMediaId = -1;
	private TelephonyManager mTelephonyManager;

	/**
	 * Pauses and records STATE_RINGING when a call rings or is answered while media plays; going
	 * back to idle does not restart playback here.
	 */
	private PhoneStateListener mPhoneListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				if (isPlaying()) {
					stop();
					setState(STATE_RINGING);
				}
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				if (isPlaying()) {
					stop();
					setState(STATE_RINGING);
				}
				break;
			}
		}
	};

	public boolean isInitialized() {
		return mInitialized;
	}

	/**
	 * Returns mInitialized as it stands right after the call: false while a new Uri is still
	 * preparing, true when the same Uri is reopened on an initialized player. Example: calling it
	 * again with the loaded Uri and 0.5f skips openVideo, calls openSuccess at once and does not
	 * seek.
	 */
	public boolean initialize(Uri path, String title, boolean nonInteractive,
			float position, VPlayerListener listener, int duration,
			boolean isHWCodec) {
		if (mPlayer == null) {
			vplayerInit(isHWCodec);
		}

		mTitle = title;
		mListener = listener;
		mOldUri = mUri;
		mUri = path;
		mSeekTo = position;
		mMediaId = -1;
		mLastAudioTrack = -1;
		mLastSubTrackId = -1;
		mLastSubTrack = "";
		setMediaTrack();
		Log.i("PlayerService",
				String.format("%s ==> %s, %s, %s, %s", mOldUri, mUri,
						mInitialized, mPrepared, mVideoSizeKnown));

		// The Uri counts as reused only if it matches the previous one and the player is
		// initialized; a null Uri never matches.
		mFromNotification = mInitialized && mUri != null
				&& mUri.equals(mOldUri);

		mListener.onOpenStart();
		if (!mFromNotification) {
			openVideo();
		} else {
			openSuccess();
		}
		return mInitialized;
	}

	private void setMediaTrack() {

	}

	private void openVideo() {
		if (mUri == null || mPlayer == null) {
			return;
		}

		// Reset, then clear the flags, so every query returns its default until preparation
		// completes.
		mPlayer.reset();
		mInitialized = false;
		mPrepared = false;
		mVideoSizeKnown = false;
		try {
			mPlayer.setScreenOnWhilePlaying(true);
			mPlayer.setDataSource(this, mUri);
			// The surface is attached here only if it is already valid; otherwise setDisplay
			// attaches it once the client has one.
			if (mSurfaceHolder != null && mSurfaceHolder.getSurface() != null
					&& mSurfaceHolder.getSurface().isValid()) {
				mPlayer.setDisplay(mSurfaceHolder);
			}
			// Completion arrives in onPrepared, which calls openSuccess. The catch blocks below
			// log and report the failure to the listener.
			mPlayer.prepareAsync();
		} catch (IllegalArgumentException ex) {
			Logger.e("openVideo", ex);
			mListener.onOpenFailed();
		} catch (IllegalStateException e) {
			Logger.e("openVideo", e);
			mListener.onOpenFailed();
		} catch (IOException e) {
			Logger.e("openVideo", e);
			mListener.onOpenFailed();
		}
	}

	public Uri getUri() {
		return mUri;
	}

	public long getMediaId() {
		return mMediaId;
	}

	public int getLastAudioTrack() {
		return mLastAudioTrack;
	}

	public String getLastSubTrack() {
		return mLastSubTrack;
	}

	public int getLastSubTrackId() {
		return mLastSubTrackId;
	}

	public void setVPlayerListener(VPlayerListener listener) {
		mListener = listener;
	}

	private int mCurrentState;

	public void setState(int state) {
		mCurrentState = state;
	}

	public boolean needResume() {
		return mInitialized && (mCurrentState == STATE_NEED_RESUME || mCurrentState == STATE_PREPARED);
	}

	public boolean ringingState() {
		return mInitialized && mCurrentState == STATE_RINGING;
	}

	public void release() {
		release(true);
	}

	/**
	 * Resets the player instead of freeing it, so the next initialize can reuse it, and tells the
	 * listener before and after. With cleartargetstate the Uri becomes null, so the next
	 * initialize cannot match mOldUri and always reopens.
	 */
	private void release(boolean cleartargetstate) {
		if (mPlayer != null) {
			if (mListener != null) {
				mListener.onCloseStart();
			}
			mPlayer.reset();
			mInitialized = false;
			mPrepared = false;
			mVideoSizeKnown = false;
			if (mListener != null) {
				mListener.onCloseComplete();
			}
		}
		if (cleartargetstate) {
			mListener = null;
			mUri = null;
		}
	}

	/**
	 * Pauses rather than stops, so start resumes from the same position; the caller sets any state
	 * afterwards.
	 */
	public void stop() {
		if (mInitialized) {
			mPlayer.pause();
		}
	}

	public void start() {
		if (mInitialized) {
			mPlayer.start();
			setState(STATE_PLAYING);
		}
	}

	public void setDisplay(SurfaceHolder holder) {
		mSurfaceHolder = holder;
		if (mPlayer != null) {
			mPlayer.setDisplay(holder);
		}
	}

	public void releaseSurface() {

	}

	public boolean isPlaying() {
		return mInitialized && mPlayer.isPlaying();
	}

	public int getVideoWidth() {
		return mInitialized ? mPlayer.getVideoWidth() : 0;
	}

	public int getVideoHeight() {
		return mInitialized ? mPlayer.getVideoHeight() : 0;
	}

	/**
	 * Float division of width by height, so 1920 by 1080 gives about 1.78; a height of 0 gives
	 * infinity or NaN instead of throwing.
	 */
	public float getVideoAspectRatio() {
		return mInitialized ? getVideoWidth() * 1f / getVideoHeight() : 0f;
	}

	public long getDuration() {
		return mInitialized ? mPlayer.getDuration() : 0;
	}

	public long getCurrentPosition() {
		return mInitialized ? mPlayer.getCurrentPosition() : 0;
	}

	public Bitmap getCurrentFrame() {
		return null;
	}

	public float getBufferProgress() {
		return 0.0f;
	}

	/**
	 * pos is a fraction of the duration in milliseconds: for a 200000 ms clip, 0.25 seeks to 50000
	 * ms.
	 */
	public void seekTo(float pos) {
		if (mInitialized) {
			mPlayer.seekTo((int) (getDuration() * pos));
		}
	}

	public String getMetaEncoding() {
		return null;
	}

	public void setAudioTrack(int index) {

	}

	public int getAudioTrack() {
		return 0;
	}

	/**
	 * Clamps each channel into 0 to 1: 1.5 becomes 1 and -0.2 becomes 0.
	 */
	protected void setVolume(float leftVolume, float rightVolume) {
		if (mInitialized) {
			if (leftVolume <= 0) {
				leftVolume = 0;
			} else if (leftVolume >= 1) {
				leftVolume = 1;
			}

			if (rightVolume <= 0) {
				rightVolume = 0;
			} else if (rightVolume >= 1) {
				rightVolume = 1;
			}
			mPlayer.setVolume(leftVolume, rightVolume);
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {

	}

	/**
	 * With no listener to handle the end, the service resets itself and clears its Uri.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mListener != null) {
			mListener.onPlaybackComplete();
		} else {
			release(true);
		}

	}

	/**
	 * Returning true marks the error as handled, so MediaPlayer does not also call onCompletion.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (mListener != null) {
			mListener.onOpenFailed();
		}
		return true;
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		mVideoSizeKnown = true;
		if (mListener != null) {
			mListener.onVideoSizeChanged(width, height);
		}
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {

	}

	private boolean mVideoSizeKnown = false;
	private boolean mPrepared = false;
	private boolean mIsBuffering = false;

	@Override
	public void onPrepared(MediaPlayer mp) {
		mPrepared = true;
		openSuccess();
	}

	protected boolean isBuffering() {
		return mInitialized && mIsBuffering;
	}

	/**
	 * Seeks only on a fresh open and only for a fraction strictly between 0 and 1, so values of 1
	 * or more are ignored.
	 */
	private void openSuccess() {
		mInitialized = true;
		if (!mFromNotification && mSeekTo > 0 && mSeekTo < 1.0f) {
			seekTo(mSeekTo);
		}
		mSeekTo = -1.0f;
		mListener.onOpenSuccess();
	}

	/**
	 * With no listener, the service pauses while buffering and restarts when buffering ends.
	 */
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			mIsBuffering = true;
			if (mListener != null) {
				mListener.onBufferStart();
			} else {
				mPlayer.pause();
			}
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			mIsBuffering = false;
			if (mListener != null) {
				mListener.onBufferComplete();
			} else {
				mPlayer.start();
			}
			break;
		case 703: // network bandwidth info, extra is the rate
			if (mListener != null) {
				mListener.onDownloadRateChanged(extra);
			}
			break;
		}
		return true;
	}

}
