package com.meltavex.tcamera.android.ui.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.TextView;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.base.activity.BaseFragmentActivity;
import com.meltavex.tcamera.android.img.recycling.ImageLoadOptions;
import com.meltavex.tcamera.android.img.recycling.view.AutoAttachRecyclingImageView;

/**
 * Full-screen photo browser: shows one photo of a GalleryState at a time. A horizontal drag moves
 * the photo with the finger; a fling, or a drag past a third of the screen, goes to the next or
 * previous photo; a tap closes the browser.
 */
public class FeedGalleryActivity extends BaseFragmentActivity implements GestureListener {

	static final String EXTRA_GALLERY_STATE = "gallery_state";
	static final String EXTRA_POSITION = "position";

	private GalleryState state;
	private int position;

	private AutoAttachRecyclingImageView imageView;
	private TextView indexText;
	private TextView captionText;

	private GestureHandler gestureHandler;
	private float dragDistance;
	private boolean flung;
	private int touchSlop;

	/**
	 * Opens the browser on the photo at position.
	 */
	public static void openGallery(BaseFragmentActivity activity, GalleryState state, int position) {
		// Nothing opens for a null or empty state. An out-of-range position is clamped later by
		// showPhoto.
		if (activity == null || state == null || state.paths.isEmpty()) {
			return;
		}
		Intent intent = new Intent(activity, FeedGalleryActivity.class);
		intent.putExtra(EXTRA_GALLERY_STATE, state);
		intent.putExtra(EXTRA_POSITION, position);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.feed_gallery_activity);

		imageView = (AutoAttachRecyclingImageView) findViewById(R.id.feed_gallery_image);
		indexText = (TextView) findViewById(R.id.feed_gallery_index);
		captionText = (TextView) findViewById(R.id.feed_gallery_caption);

		// After a restart the saved state wins over the intent, so the photo being viewed is kept.
		Bundle extras = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
		if (extras != null) {
			state = (GalleryState) extras.getSerializable(EXTRA_GALLERY_STATE);
			position = extras.getInt(EXTRA_POSITION, 0);
		}
		// With no photos there is nothing to show, so the browser closes at once.
		if (state == null || state.paths.isEmpty()) {
			finish();
			return;
		}

		touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
		gestureHandler = GestureHandler.create(this, this);
		showPhoto(position);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(EXTRA_GALLERY_STATE, state);
		outState.putInt(EXTRA_POSITION, position);
	}

	/**
	 * Shows the photo at index, kept within the list, with its place ("3/10") and caption.
	 */
	void showPhoto(int index) {
		int count = state.paths.size();
		// Clamped, not wrapped: with 10 photos, -1 becomes 0 and 12 becomes 9.
		index = Math.max(0, Math.min(count - 1, index));
		imageView.setTranslationX(0);
		// For the photo already shown, only the translation reset above is needed, so a
		// spring-back does not reload. The uri check lets the first call load even when index
		// equals position.
		if (index == position && imageView.getUri() != null) {
			return;
		}
		position = index;

		ImageLoadOptions options = ImageLoadOptions.create();
		options.fadeIn = true;
		imageView.loadImage(state.paths.get(index), options, null);

		indexText.setText((index + 1) + "/" + count);
		// captions may be shorter than paths. A missing or empty caption hides the caption text.
		String caption = index < state.captions.size() ? state.captions.get(index) : null;
		if (TextUtils.isEmpty(caption)) {
			captionText.setVisibility(View.GONE);
		} else {
			captionText.setText(caption);
			captionText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (gestureHandler == null) {
			return super.onTouchEvent(event);
		}
		// Masked so that actions of a second finger, which carry a pointer index, compare by type.
		// Only the first finger's DOWN resets the drag.
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN) {
			flung = false;
			dragDistance = 0;
		}
		gestureHandler.onTouchEvent(event);
		// A fling has already turned the page or put the photo back, so it is not settled again.
		// CANCEL settles but never counts as a tap.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !flung) {
			settle(action == MotionEvent.ACTION_UP);
		}
		return true;
	}

	/**
	 * Ends a drag that was not a fling: a tap closes, a long drag turns the page, a short one
	 * springs back.
	 */
	private void settle(boolean released) {
		// A pinch in progress overrides any page turn. Re-showing the current photo only resets
		// its translation.
		if (gestureHandler.isTracking()) {
			showPhoto(position);
		} else if (released && Math.abs(dragDistance) < touchSlop) {
			// A release that moved less than the touch slop is a tap, and a tap closes the
			// browser.
			finish();
		} else if (dragDistance > imageView.getWidth() / 3f) {
			// dragDistance is positive for a leftward move, so positive means next. On a 1080 px
			// wide view, 360 px is the threshold.
			showPhoto(position + 1);
		} else if (dragDistance < -imageView.getWidth() / 3f) {
			showPhoto(position - 1);
		} else {
			imageView.setTranslationX(0);
		}
	}

	@Override
	public void onDrag(float dx, float dy) {
		// The photo follows the finger only while no pinch is in progress.
		if (!gestureHandler.isTracking()) {
			imageView.setTranslationX(imageView.getTranslationX() + dx);
		}
	}

	@Override
	public void onDragFromStart(float dx, float dy) {
		dragDistance = dx;
	}

	@Override
	public void onFling(float x, float y, float velocityX, float velocityY) {
		flung = true;
		// The velocities come negated: a positive x velocity is a fling to the left.
		if (Math.abs(velocityX) > Math.abs(velocityY)) {
			showPhoto(velocityX > 0 ? position + 1 : position - 1);
		} else {
			// A mostly vertical fling turns no page. It only puts the photo back.
			imageView.setTranslationX(0);
		}
	}
}
