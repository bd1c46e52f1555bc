/*
 * Surface view that plays a bundled raw video as soon as its surface exists and releases the
 * player when the surface is destroyed, so the player lives exactly as long as the surface.
 * onMeasure fits the view to the video's aspect ratio only when videoWidth and videoHeight are
 * positive. In this class they are only ever set to 0, so the default size is used.
 */
package com.meltavex.tcamera.android.view;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.meltavex.ketcamera.android.R;

/**
 * view for video show
 */
public class VideoPlayView extends SurfaceView {
	private final String TAG = "VideoPlayView";
	private int videoWidth;// 视频的宽
	private int videoHeight;// 视频的高
	/**
	 * Holds the current holder only while the surface exists; cleared on destruction.
	 */
	SurfaceHolder surfaceHolder;
	MediaPlayer mediaPlayer;

	public VideoPlayView(Context context) {
		this(context, null);
	}

	public VideoPlayView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VideoPlayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupSurface();
	}

	private void setupSurface() {
		videoWidth = 0;
		videoHeight = 0;
		getHolder().addCallback(this.surfaceCallback);
		// Push buffers were required for video on older platform versions; since API 11 this type
		// is set automatically.
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(videoWidth, widthMeasureSpec);
		int height = getDefaultSize(videoHeight, heightMeasureSpec);
		if (videoWidth > 0 && videoHeight > 0) {
			// Shrinks one side to keep the aspect ratio: a 16x9 video in 1080x1080 gives height
			// 1080*9/16 = 607.
			if (videoWidth * height > width * videoHeight) {
				height = width * videoHeight / videoWidth;
			} else if (videoWidth * height < width * videoHeight) {
				width = height * videoWidth / videoHeight;
			}
		}
		setMeasuredDimension(width, height);
	}

	private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			surfaceHolder = holder;
			// create returns a player that is already prepared, so start can follow directly once
			// the display is set.
			mediaPlayer = MediaPlayer.create(getContext(), R.raw.guide_video);
			mediaPlayer.setDisplay(surfaceHolder);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.start();
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			surfaceHolder = null;
			if (mediaPlayer != null) {
				// Stop, reset and release free the decoder; nulling the field makes a later
				// destroy a no-op.
				mediaPlayer.stop();
				mediaPlayer.reset();
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}

		// Size and format changes are ignored; playback continues on the same surface.
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}

	};
}
