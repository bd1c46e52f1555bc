/*
 * Square video tile that switches a cover image, play arrow, animated loading indicator and seek
 * bar between idle, loading, paused and playing looks. Each setState* method applies its change at
 * once when passed false; when passed true it calls the matching show*State method, which posts
 * the same change to run later on the view's message queue. Child views are looked up in
 * onFinishInflate, so the state, progress and size methods need inflation to have finished first.
 * The bar's units come from setTotalTime, and a release on the bar reaches progressListener
 * through SquareSeekListener.
 */
package com.meltavex.tcamera.android.ui.video;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.img.ImageModeManager;
import com.meltavex.tcamera.android.img.recycling.ImageLoadOptions;
import com.meltavex.tcamera.android.img.recycling.view.AutoAttachRecyclingImageView;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.android.utils.DeviceInfo;

public class SquareRectView extends FrameLayout {
	
	/**
	 * Edge length in pixels for full size, taken from DeviceInfo.shortSide.
	 */
	int fullSize;

	/**
	 * Edge length in pixels for small size, 150 dp converted by AppUtils.dpToPx.
	 */
	int smallSize;
	
	private final int maxSize = 250;
	private final int defaultSize = 150;
	
	String videoUrl;
	/**
	 * Bar maximum set by setTotalTime; setProgress scales buffering percentages against it.
	 */
	int totalTime;
	/**
	 * Last buffered position put on the bar by setProgress, in bar units.
	 */
	int secondaryProgress = 0;
	public ImageView loadingImageView, videoArrow;
	public LinearLayout loadingLayout;
	public AutoAttachRecyclingImageView coverImage;
	public LinearLayout  seekBarLayout;
	public SeekBar seekBar;
	TextView beginTimeText, endTimeText;
	/**
	 * Gets the bar's progress when the user lets go; while null, releases are dropped.
	 */
	ProgressCallback progressListener;
	private ImageLoadOptions imageOptions;
	
	public boolean enabled = false;
	
	public SquareRectView(Context context) {
		super(context);
		initSizes();
	}
	
	public SquareRectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSizes();
	}
	
	public SquareRectView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initSizes();
	}
	
	/**
	 * Shared by all three constructors and run before inflation, so it touches no child views.
	 */
	private void initSizes() {
		imageOptions = new ImageLoadOptions();
		fullSize = DeviceInfo.shortSide;
		smallSize = AppUtils.dpToPx(defaultSize);
		imageOptions.fadeIn = true;
	}
	
	private void bindSeekBar() {
		seekBar.setOnSeekBarChangeListener(new SquareSeekListener(this));
	}
	
	/**
	 * Posted form of setStatePlaying(false): arrow, cover and loader become GONE so they take no
	 * layout space, and only the bar stays visible.
	 */
	public void showPlayingState() {
		post(new Runnable() {
			@Override
			public void run() {
				videoArrow.setVisibility(View.GONE);
				coverImage.setVisibility(View.GONE);
				((AnimationDrawable) loadingImageView.getDrawable()).stop();
				loadingLayout.setVisibility(View.GONE);
				seekBarLayout.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * Posted idle reset: clears both time labels and the bar's progress, secondary progress and
	 * max, then shows the arrow and cover.
	 */
	public void showIdleState() {
		post(new Runnable() {
			@Override
			public void run() {
				beginTimeText.setText("00:00");
	        	endTimeText.setText("00:00");
	        	seekBar.setProgress(0);
	        	seekBar.setSecondaryProgress(0);
	        	seekBar.setMax(0);
				videoArrow.setVisibility(View.VISIBLE);
				coverImage.setVisibility(View.VISIBLE);
				((AnimationDrawable) loadingImageView.getDrawable()).stop();
				loadingLayout.setVisibility(View.INVISIBLE);
				seekBarLayout.setVisibility(View.INVISIBLE);
			}
		});
	}
	
	/**
	 * Posted loading look: starts the frame animation, keeps the cover visible and reloads it from
	 * videoUrl at the current mode's size.
	 */
	public void showLoadingState() {
		post(new Runnable() {
			@Override
			public void run() {
				((AnimationDrawable) loadingImageView.getDrawable()).start();
				loadingLayout.setVisibility(View.VISIBLE);
				videoArrow.setVisibility(View.INVISIBLE);
				coverImage.setVisibility(View.VISIBLE);
				seekBarLayout.setVisibility(View.INVISIBLE);
				setImage(videoUrl);
			}
		});
	}
	
	/**
	 * Posted paused look: shows the arrow and the bar, hides the cover and stops the loader.
	 */
	public void showPausedState() {
		post(new Runnable() {
			@Override
			public void run() {
				videoArrow.setVisibility(View.VISIBLE);
				coverImage.setVisibility(View.INVISIBLE);
				((AnimationDrawable) loadingImageView.getDrawable()).stop();
				loadingLayout.setVisibility(View.INVISIBLE);
				seekBarLayout.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * Maps the global image mode to a cover edge. Mode 2 gives smallSize, mode 3 and any unlisted
	 * mode give fullSize, and mode 1 gives -1, meaning no image. For example, mode 2 with a
	 * smallSize of 300 returns 300.
	 */
	public int getNowSize() {
		int mode = ImageModeManager.getInstance().getImageMode();
		int size = fullSize;
		// mode 2: small size, 3: full size, 1: no image
		if (mode == 2) {
			size = smallSize;
		} else if (mode == 3) {
			size = fullSize;
		} else if (mode == 1) {
			size = -1;
		}
		return size;
	}
	
	public boolean getSeekBarIsPressed() {
		return seekBar.isPressed();
	}
	
	/**
	 * The seek bar listener can only be bound once seekBar has been found, so bindSeekBar runs
	 * last.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		loadingImageView = (ImageView) findViewById(R.id.loadingImageView);
		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		coverImage = (AutoAttachRecyclingImageView) findViewById(R.id.videocover);
		videoArrow = (ImageView) findViewById(R.id.videoarrow);
		seekBarLayout = (LinearLayout) findViewById(R.id.skbLayout);
		seekBar = (SeekBar) findViewById(R.id.skbProgress);
		beginTimeText = (TextView) findViewById(R.id.progress_begin);
    	endTimeText = (TextView) findViewById(R.id.progress_end);
    	
    	bindSeekBar();
	}
	
	/**
	 * Stores the url even when nothing loads, so later loading states reuse it. A size of -1 (mode
	 * 1) skips the load and leaves the current cover.
	 */
	public void setImage(String videoUrl) {
		this.videoUrl = videoUrl;
		int size = getNowSize();
		if (size >= 0) {
			imageOptions.setSize(size, size);
			coverImage.loadImage(this.videoUrl, imageOptions, null);
		}
	}
	
	/**
	 * Mode 0 gives a full-size tile with no margin; any other value gives a small tile indented 10
	 * dp on the left. The cast needs the parent to supply MarginLayoutParams.
	 */
	public void setMode(final int mode) {
		post(new Runnable() {
			@Override
			public void run() {
				int size = fullSize;
				int margin = 0;
				if (mode == 0) {
					size = fullSize;
					margin = 0;
				} else {
					size = smallSize;
					margin = AppUtils.dpToPx(10);
				}
				
				ViewGroup.MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();
        		lp.width = size;
        		lp.height = size;
        		lp.leftMargin = margin;
				// Needed because the existing params were changed in place rather than set again.
				requestLayout();
			}
		});
	}
	
	/**
	 * The position is cast to int and must be in the same units as setTotalTime; SeekBar clamps it
	 * to the max.
	 */
	public void setPlayingProgress(final long position) {
		post(new Runnable() {
			@Override
			public void run() {
				AppUtils.log("setPlayingProgress ", " " + position + "   " + totalTime);
				seekBar.setProgress((int)(position));
			}
		});
	}

	public void setProgress(final int per) {
		post(new Runnable() {
			@Override
			public void run() {
				// Multiplying before dividing keeps integer division from truncating the
				// percentage to zero: with totalTime 60000 and per 25, 25 * 60000 / 100 = 15000,
				// whereas 25 / 100 alone would give 0.
				secondaryProgress = per * totalTime / 100;
				seekBar.setSecondaryProgress(secondaryProgress);
			}
		});
	}
	
	/**
	 * With true the reset is deferred through showIdleState; with false it runs immediately on the
	 * calling thread, which Android requires to be the UI thread.
	 */
	public void setStateIdle(boolean ignore) {
		if (ignore) {
			showIdleState();
		} else {
			beginTimeText.setText("00:00");
        	endTimeText.setText("00:00");
        	seekBar.setProgress(0);
        	seekBar.setMax(0);
        	seekBar.setSecondaryProgress(0);
			videoArrow.setVisibility(View.VISIBLE);
			coverImage.setVisibility(View.VISIBLE);
			((AnimationDrawable) loadingImageView.getDrawable()).stop();
			loadingLayout.setVisibility(View.INVISIBLE);
			seekBarLayout.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Same true/false split as setStateIdle, using showLoadingState for the deferred path.
	 */
	public void setStateLoading(boolean ignore) {
		if (ignore) {
			showLoadingState();
		} else {
			((AnimationDrawable) loadingImageView.getDrawable()).start();
			loadingLayout.setVisibility(View.VISIBLE);
			videoArrow.setVisibility(View.INVISIBLE);
			coverImage.setVisibility(View.VISIBLE);
			seekBarLayout.setVisibility(View.INVISIBLE);
			setImage(videoUrl);
		}
	}
	
	/**
	 * Same true/false split as setStateIdle, using showPausedState for the deferred path.
	 */
	public void setStatePaused(boolean ignore) {
		if (ignore) {
			showPausedState();
		} else {
			videoArrow.setVisibility(View.VISIBLE);
			coverImage.setVisibility(View.INVISIBLE);
			((AnimationDrawable) loadingImageView.getDrawable()).stop();
			loadingLayout.setVisibility(View.INVISIBLE);
			seekBarLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Same true/false split as setStateIdle, using showPlayingState for the deferred path.
	 */
	public void setStatePlaying(boolean ignore) {
		if (ignore) {
			showPlayingState();
		} else {
			videoArrow.setVisibility(View.GONE);
			coverImage.setVisibility(View.GONE);
			((AnimationDrawable) loadingImageView.getDrawable()).stop();
			loadingLayout.setVisibility(View.GONE);
			seekBarLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Call this before setProgress, which reads totalTime, so buffering percentages scale against
	 * the right maximum.
	 */
	public void setTotalTime(int time) {
		this.totalTime = time;
		seekBar.setMax(time);
	}
}
