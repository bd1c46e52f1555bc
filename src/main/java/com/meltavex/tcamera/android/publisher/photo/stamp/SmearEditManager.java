/*
 * Drives a touch smear editor over an ImageView: tool buttons pick the brush type, the seek bar
 * sets the size, and each touch-down starts a SmearBrush whose points are rendered through
 * GpuFilter. Undo and redo clicks only change pendingSteps; processPendingSteps moves brushes
 * between undoStack and redoStack, then starts a SmearProcessThread that replays the whole
 * history. SmearUpdateHandler then shows the result, updates the buttons, clears processing and
 * drains steps queued meanwhile. setSourceBitmap must run before any touch or undo, because it
 * creates both stacks and the distance thresholds.
 */
package com.meltavex.tcamera.android.publisher.photo.stamp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.meltavex.filter.gpuimage.smear.BrushType;
import com.meltavex.filter.gpuimage.smear.GpuFilter;
import com.meltavex.filter.gpuimage.smear.SmearBrush;
import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.publisher.photo.BoundedLinkedList;

import java.util.LinkedList;

public class SmearEditManager implements View.OnClickListener, View.OnTouchListener,
		SeekBar.OnSeekBarChangeListener {

	// brush tool views
	private View oilPenView, eraserView, splashPenView, strawberryPenView,
			spacePenView, mosaicPenView;
	// undo (back) and redo (recover) views
	View backView, recoverView;
	private SeekBar seekBar;

	/**
	 * Brush history; replays always apply each list's evicted entries before the list itself. Both
	 * are created with bound 10 in setSourceBitmap.
	 */
	BoundedLinkedList undoStack, redoStack;

	Bitmap bitmap;
	ImageView imageView;

	GpuFilter gpuFilter;

	private Context context;
	private int brushSize;
	BrushType paintMode;
	/**
	 * True while a SmearProcessThread replays the history; touches and tool changes are refused
	 * until SmearUpdateHandler clears it.
	 */
	boolean processing;
	/**
	 * Net undo (negative) or redo (positive) clicks not yet applied. For example, three back
	 * clicks during a replay leave -3 for the handler to drain.
	 */
	int pendingSteps;

	private SmearProcessThread processThread;
	private SmearUpdateHandler updateHandler;
	private SmearBrush currentBrush;

	private View[] toolViews;
	/**
	 * Point spacing limits in bitmap pixels, set from the diagonal in setSourceBitmap. Moves up to
	 * minDistance are ignored, and longer ones are split into steps of about maxDistance.
	 */
	private double maxDistance;
	private double minDistance;
	double diagonal;

	public SmearEditManager(Context context, ImageView image,
			View oilPenView, View eraserView, View splashPenView,
			View strawberryPenView, View spacePenView, View mosaicPenView,
			View backView, View recoverView, SeekBar seekBar) {
		super();
		toolViews = new View[6];

		paintMode = BrushType.OilPaintPen;
		processing = false;
		pendingSteps = 0;
		brushSize = 10;
		diagonal = 0;

		this.context = context;
		this.imageView = image;
		this.gpuFilter = new GpuFilter(context);
		this.oilPenView = oilPenView;
		this.toolViews[0] = this.oilPenView;
		this.eraserView = eraserView;
		this.toolViews[1] = this.eraserView;
		this.splashPenView = splashPenView;
		this.toolViews[2] = this.splashPenView;
		this.strawberryPenView = strawberryPenView;
		this.toolViews[3] = this.strawberryPenView;
		this.spacePenView = spacePenView;
		this.toolViews[4] = this.spacePenView;
		this.mosaicPenView = mosaicPenView;
		this.toolViews[5] = this.mosaicPenView;
		this.backView = backView;
		this.recoverView = recoverView;
		this.oilPenView.setOnClickListener(this);
		this.eraserView.setOnClickListener(this);
		this.splashPenView.setOnClickListener(this);
		this.strawberryPenView.setOnClickListener(this);
		this.spacePenView.setOnClickListener(this);
		this.mosaicPenView.setOnClickListener(this);
		this.backView.setOnClickListener(this);
		this.recoverView.setOnClickListener(this);

		this.seekBar = seekBar;
		seekBar.setOnSeekBarChangeListener(this);
		this.updateHandler = new SmearUpdateHandler(this);
		// Starts in oil pen mode with its button highlighted; no brush exists until the first
		// touch-down.
		setPaintMode(BrushType.OilPaintPen);
		// fix oil pen as default tool
		selectToolView(oilPenView);
		backView.setSelected(false);
		recoverView.setSelected(false);
	}

	/**
	 * Adds one point to the current stroke and redraws by replaying the full history, evicted
	 * brushes first, through process with argument 0. A rendering error is printed and the
	 * previous image stays shown.
	 */
	private void addPaintPoint(Point point) {
		Log.d("SmearEditManager", "addPoint @" + point.toString());
		if (currentBrush == null) {
			return;
		}
		currentBrush.addPoint(point);
		LinkedList<Object> applyList = new LinkedList<Object>();
		applyList.addAll(undoStack.evicted);
		applyList.addAll(undoStack);

		try {
			bitmap = gpuFilter.process(applyList, 0);
			imageView.setImageBitmap(bitmap);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	private void selectToolView(View view) {
		for (View toolView : toolViews) {
			if (toolView.equals(view)) {
				toolView.setSelected(true);
			} else {
				toolView.setSelected(false);
			}
		}
	}

	private void setPaintMode(BrushType mode) {
		paintMode = mode;
	}

	/**
	 * Starts a stroke: the brush becomes currentBrush and goes onto undoStack through addBounded,
	 * so later points added to it are part of the history.
	 */
	private void setPenBrush(BrushType mode, int brushSize) {
		currentBrush = new SmearBrush(mode, brushSize);
		undoStack.addBounded(currentBrush);
	}

	private void setBrushSize(int w) {
		brushSize = w;
	}

	/**
	 * Interpolates between the last stroke point and the new one, so that consecutive points are
	 * at most about maxDistance apart.
	 */
	private void addPenPoints(Point beginPT, Point finalPT) {
		double dist = distanceBetween(beginPT, finalPT);
		Log.i("SmearEditManager", "addPenPoint distance = " + dist);

		if (dist <= minDistance) {
			return;
		}
		// Example with maxDistance 250, moving from (0,0) to (600,0): count is 2 and addX is 600/3
		// = 200, giving (200,0), (400,0), then (600,0). Between the two limits, count is 0 and one
		// point goes through addPaintPoint, which replays the whole history.
		int count = (int) dist / (int) maxDistance;
		Log.i("SmearEditManager", "addPenPoint count = " + count);
		if (count <= 0) {
			this.addPaintPoint(finalPT);
			return;
		}
		LinkedList<Object> applyList = new LinkedList<Object>();
		int addX = (finalPT.x - beginPT.x) / (count + 1);
		int addY = (finalPT.y - beginPT.y) / (count + 1);
		Log.i("SmearEditManager", "addPenPoint addX = " + addX + " addY = "
				+ addY);
		for (int i = 0; i < count; i++) {
			int tempX = beginPT.x + addX;
			int tempY = beginPT.y + addY;
			Point tempPT = new Point(tempX, tempY);
			Log.i("SmearEditManager", "addPenPoint new Point @ " + tempPT.toString());
			applyList.add(tempPT);
			currentBrush.addPoint(tempPT);
			beginPT = tempPT;
		}
		applyList.add(finalPT);
		currentBrush.addPoint(finalPT);
		try {
			// Only this segment's points go to process, together with the brush type and the
			// current size.
			bitmap = gpuFilter.process(applyList, currentBrush.mode, brushSize);
			imageView.setImageBitmap(bitmap);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Applies queued clicks one at a time, then starts a replay thread unless one is running.
	 * SmearUpdateHandler calls this again when more clicks arrived during that replay.
	 */
	final void processPendingSteps() {

		while (pendingSteps != 0) {
			if (pendingSteps < 0) {
				// to undo
				if (!undoStack.isEmpty()) {
					SmearBrush tmp = (SmearBrush) undoStack.removeLast();
					redoStack.addBounded(tmp);
				} else if (undoStack.evicted.size() != 0) {
					redoStack.evicted.addAll(undoStack.evicted);
					undoStack.evicted.clear();
				}
				pendingSteps++;
			} else {
				// to redo
				if (redoStack.isEmpty() && redoStack.evicted.size() == 0) {
					pendingSteps--;
					continue;
				}
				// Evicted brushes come back first, all at once, through addAll; otherwise the
				// newest redo brush returns through addBounded.
				if (redoStack.evicted.size() != 0) {
					undoStack.addAll(redoStack.evicted);
					redoStack.evicted.clear();
				} else {
					SmearBrush tmp = (SmearBrush) redoStack.removeLast();
					undoStack.addBounded(tmp);
				}
				pendingSteps--;
			}
		}

		// Only one replay runs at a time; while processing is true no new thread is started.
		if (processThread != null && processing) {
			return;
		}
		processing = true;
		processThread = new SmearProcessThread(this, updateHandler);
		processThread.start();
	}

	/**
	 * Euclidean distance; each difference is cast to double before squaring, so large coordinates
	 * do not overflow int.
	 */
	public double distanceBetween(Point sourceVertex, Point adjVertex) {
		return Math.sqrt(((double) (sourceVertex.x - adjVertex.x))
				* (sourceVertex.x - adjVertex.x)
				+ ((double) (sourceVertex.y - adjVertex.y))
				* (double) (sourceVertex.y - adjVertex.y));
	}

	public int getProgress() {
		return seekBar.getProgress();
	}

	public void setProgress(int progress) {
		seekBar.setProgress(progress);
	}

	/**
	 * Null or recycled bitmaps are ignored. Otherwise the history and thresholds are reset for the
	 * new image, and touch is enabled on the view.
	 */
	public void setSourceBitmap(Bitmap bitmap) {
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}
		this.bitmap = bitmap;
		diagonal = Math.sqrt(this.bitmap.getWidth() * this.bitmap.getWidth()
				+ this.bitmap.getHeight() * this.bitmap.getHeight());
		Log.i("SmearEditManager", "mDiagLine = " + diagonal);
		// For a 3000 x 4000 bitmap the diagonal is 5000, so minDistance is 25 and maxDistance is
		// 250 pixels.
		minDistance = diagonal * 0.005;
		maxDistance = diagonal * 0.05;
		Log.i("SmearEditManager", "mMinRealDistanceThreshold = " + minDistance + " mMaxRealDistanceThreshold = " + maxDistance);
		this.gpuFilter.setSource(bitmap);
		// Existing stacks are cleared rather than replaced, so a new source always starts with
		// empty undo and redo.
		if (undoStack == null) {
			undoStack = new BoundedLinkedList(10);
		}else {
			undoStack.clear();
		}
		if (redoStack == null) {
			redoStack = new BoundedLinkedList(10);
		}else {
			redoStack.clear();
		}
		this.imageView.setOnTouchListener(this);
	}

	/**
	 * Detaches the touch listener, so later touches cannot change the returned bitmap.
	 */
	public Bitmap getResultBitmap() {
		this.imageView.setOnTouchListener(null);
		return bitmap;
	}

	/**
	 * Counts brushes held in evicted as well as those in the list.
	 */
	public boolean hasEdits() {
		return !undoStack.isEmpty() || !undoStack.evicted.isEmpty();
	}

	public boolean isProcessing() {
		return processing;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Pen buttons are ignored during a replay or when already active. The eraser is also
		// refused when the undo and redo lists are both empty; their evicted parts are not
		// checked.
		switch (id) {
		case R.id.smear_oil_pen_view:
			if (processing || oilPenView.isSelected()) {
				return;
			}
			setPaintMode(BrushType.OilPaintPen);
			selectToolView(oilPenView);
			return;
		case R.id.smear_eraser_view:
			if (undoStack.isEmpty() && redoStack.isEmpty()) {
				return;
			}
			if (!processing && !eraserView.isSelected()) {
				setPaintMode(BrushType.Eraser);
				selectToolView(eraserView);
			}
			return;
		case R.id.smear_splash_pen_view:
			if (processing || splashPenView.isSelected()) {
				return;
			}
			setPaintMode(BrushType.Splash);
			selectToolView(splashPenView);
			return;
		case R.id.smear_space_pen_view:
			if (processing || spacePenView.isSelected()) {
				return;
			}
			setPaintMode(BrushType.Gingham);
			selectToolView(spacePenView);
			return;
		case R.id.smear_mosaic_pen_view:
			if (processing || mosaicPenView.isSelected()) {
				return;
			}
			setPaintMode(BrushType.Mosaic);
			selectToolView(mosaicPenView);
			return;
		case R.id.smear_strawberry_pen_view:
			if (processing || strawberryPenView.isSelected()) {
				return;
			}
			setPaintMode(BrushType.Gingham2);
			selectToolView(strawberryPenView);
			return;
		// During a replay, back and recover only change pendingSteps, and the handler drains them
		// afterwards. Back tests processing, while recover tests whether the thread is alive.
		case R.id.smear_back_view:
			pendingSteps--;
			if (processThread != null && processing) {
				return;
			}
			processPendingSteps();
			return;
		case R.id.smear_recover_view:
			pendingSteps++;
			if (processThread != null && processThread.isAlive()) {
				return;
			}
			processPendingSteps();
			return;
		default:
			return;
		}
		
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Maps progress to brush size: 0 gives 10, 50 gives 4500/100 + 10 = 55, and 100 gives 100.
		int brushSize = progress * 90 / 100 + 10;
		setBrushSize(brushSize);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns true for every event, so the view keeps delivering the move and up events of the
		// gesture.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Log.d("SmearEditManager", "onTouch ACTION_DOWN @(" + event.getX() + ", "
					+ event.getY() + ")mIsSmearProcess = " + processing);
			// A touch-down during a replay clears currentBrush, so the moves of that gesture are
			// ignored.
			if (processing) {
				currentBrush = null;
				break;
			}
			setPenBrush(paintMode, brushSize);
			// Scales view coordinates to bitmap pixels; the long cast keeps the product from
			// overflowing. For example, x 250 in a 1000-wide view over a 3000-wide bitmap gives
			// 750.
			addPaintPoint(new Point((int) ((long) bitmap.getWidth() * (int) event.getX()
			/ imageView.getWidth()), (int) ((long) bitmap.getHeight() * (int) event.getY()
			/ imageView.getHeight())));

			break;
		case MotionEvent.ACTION_MOVE:
			Log.d("SmearEditManager", "onTouch ACTION_MOVE @(" + event.getX()	+ ", "
					+ event.getY() + ")mIsSmearProcess = " + processing);
			if (processing || currentBrush == null) {
				break;
			}
			// Oil and splash strokes are interpolated from the last point; the other types add
			// each sample on its own.
			if(paintMode == BrushType.OilPaintPen || paintMode == BrushType.Splash) {
				Point beginPT = currentBrush.getLastPoint();
				Point finalPT = new Point((int) ((long) bitmap.getWidth() * (int) event.getX()
						/ imageView.getWidth()), (int) ((long) bitmap.getHeight() * (int) event.getY()
						/ imageView.getHeight()));
				Log.i("SmearEditManager", "lastPT@" + beginPT.toString() + " curPT@" + finalPT.toString());	
				addPenPoints(beginPT, finalPT);	
			}else {
				addPaintPoint(new Point((int) ((long) bitmap.getWidth() * (int) event.getX()
						/ imageView.getWidth()), (int) ((long) bitmap.getHeight() * (int) event.getY()
						/ imageView.getHeight())));	
			}
			
			break;
		case MotionEvent.ACTION_UP:	
			Log.d("SmearEditManager", "onTouch ACTION_UP @(" + event.getX() + ", "
					+ event.getY() + ")mIsSmearProcess = " + processing);
			// A finished stroke discards the redo history and enables the back button.
			if (!processing) {
				redoStack.clear();
				backView.setSelected(true);
				recoverView.setSelected(false);
			}		
			break;
		default:
			break;
		}
		return true;
	}	
}
