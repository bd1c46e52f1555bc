/*
 * Keeps one stamp's placement as a centre, a size factor and a turn, rebuilds two transform
 * matrices from them, and draws the stamp bitmap, plus centred text for a stamp with diyFlag 1,
 * through those matrices. A touch goes first to the delete-button test, then to the outline test,
 * and then to the gesture detectors and the drag and turn code. Each drag or turn rebuilds the
 * matrices and redraws. The static helpers walk every StampUtils child of a layout: selection is
 * kept in both the view and its Stamp, and commit writes the placement back into the Stamp as
 * percentages of the view. The compose and fill helpers reuse the same matrices, so the output
 * follows the on-screen placement scaled to the target size.
 */
package com.meltavex.tcamera.android.publisher.photo.stamp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.meltavex.tcamera.android.publisher.photo.EditedPhotoInfo;
import com.meltavex.tcamera.android.publisher.stampdownload.StampBitmapUtil;

/**
 * Stamp edit view: one stamp placed on the photo layout of the editor. It is dragged with one
 * finger, zoomed and turned with two, and deleted with the corner button while selected. The
 * static helpers work on all the stamp views of a layout (placing, selecting, composing onto the
 * photo, and handing the transforms to the background save).
 */
public class StampUtils extends View {

    /**
     * Model this view edits; commit writes back into it, and selectStamp finds views by identity
     * with it.
     */
    public Stamp stamp;
    /**
     * Image drawn for the stamp, already cropped by addStampView when cropTop is 1; when it is
     * null or recycled, onDraw and composeBitmap skip it.
     */
    Bitmap bitmap;
    /**
     * May be null; every use below is guarded.
     */
    StampEditCallback callback;
    /** Size factor from the stamp's local size to the view. */
    float scale = 1.0f;
    /** Turn in degrees. */
    float rotation = 0.0f;
    /**
     * Stamp centre in view pixels; dragging moves it and commit turns it back into a percentage of
     * the view size.
     */
    float centerX;
    float centerY;
    /** 0 none, 1 drag, 2 zoom and turn. */
    int touchMode = 0;
    /**
     * Controls whether the border and delete button are drawn and whether the delete test runs;
     * selectView keeps it equal to stamp.selected.
     */
    boolean selected = false;
    /** Local (stamp bitmap times textScale) to view coordinates, flip included. */
    final Matrix matrix = new Matrix();
    /** Same transform without the flip; the text of a flipped stamp is drawn under it. */
    final Matrix undoMatrix = new Matrix();
    /**
     * Scratch matrix reused by contains, so no matrix is allocated per touch.
     */
    private final Matrix inverse = new Matrix();
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private final Paint borderPaint;
    private final Paint deletePaint;
    /**
     * Drawn radius of the delete button, 12 dp; the hit test reaches about 1.41 times further.
     */
    private final float deleteRadius;
    /**
     * Pointer position at the last event, the base for each drag step.
     */
    private float lastX;
    private float lastY;
    /**
     * Angle of the two-finger line at the last event, in degrees.
     */
    private float lastAngle;
    /**
     * Set by any drag or turn since the last down; a release without it counts as a tap.
     */
    private boolean moved = false;

    public StampUtils(Context context, Stamp stamp, Bitmap bitmap, StampEditCallback callback,
                      int canvasWidth, int canvasHeight) {
        super(context);
        this.stamp = stamp;
        this.bitmap = bitmap;
        this.callback = callback;
        this.gestureDetector = new GestureDetector(context, new StampGestureListener(this));
        this.scaleDetector = new ScaleGestureDetector(context, new StampScaleListener(this));
        float density = context.getResources().getDisplayMetrics().density;
        this.deleteRadius = 12 * density;
        this.borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setStrokeWidth(1 * density);
        this.borderPaint.setColor(Color.WHITE);
        this.deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.deletePaint.setColor(Color.RED);
        // posX/posY are percentages of the canvas, 50 being the middle; sizeScale is the share of
        // the canvas the stamp takes, in percent.
        this.centerX = (float) (canvasWidth * stamp.posX / 100.0D);
        this.centerY = (float) (canvasHeight * stamp.posY / 100.0D);
        this.rotation = stamp.rotation;
        // Without a stored size the factor stays 1, so the bitmap shows at its local size. The
        // ratio is divided by textScale because the local size already includes it: ratio 0.5 with
        // textScale 2 gives scale 0.25, and 0.25 times twice the bitmap width is again 0.5 times
        // that width.
        if (stamp.sizeScale > 0) {
            this.scale = StampBitmapUtil.getScaleRatio(canvasWidth, canvasHeight, bitmap,
                    stamp.sizeScale) / stampTextScale();
        }
        // Both matrices must exist before the first draw or touch, since onDraw and contains read
        // them.
        updateTransform();
    }

    /**
     * A zero or negative textScale counts as 1, so an unset value does not shrink the local box.
     */
    private float stampTextScale() {
        return stamp.textScale > 0 ? stamp.textScale : 1.0f;
    }

    private float localWidth() {
        return bitmap.getWidth() * stampTextScale();
    }

    private float localHeight() {
        return bitmap.getHeight() * stampTextScale();
    }

    /**
     * Rebuilds both matrices from the centre, size, turn and flip, and redraws.
     */
    void updateTransform() {
        undoMatrix.reset();
        // Post-multiplication applies these in order: move the local centre to the origin, scale,
        // rotate about it, then move to the centre. For example, a 100×50 local box at scale 2,
        // rotation 0 and centre (300, 200) maps its corner (0, 0) to (200, 150).
        undoMatrix.postTranslate(-localWidth() / 2.0f, -localHeight() / 2.0f);
        undoMatrix.postScale(scale, scale);
        undoMatrix.postRotate(rotation);
        undoMatrix.postTranslate(centerX, centerY);
        matrix.reset();
        matrix.postTranslate(-localWidth() / 2.0f, -localHeight() / 2.0f);
        // The mirror is applied while the box is centred on the origin, so it flips about the
        // stamp's own centre and does not move the stamp.
        if (stamp.flipped) {
            matrix.postScale(-1.0f, 1.0f);
        }
        matrix.postScale(scale, scale);
        matrix.postRotate(rotation);
        matrix.postTranslate(centerX, centerY);
        invalidate();
    }

    /**
     * Maps the touch back into the local box through the inverse of matrix, so a turned stamp is
     * hit only inside its turned outline. A matrix that can't be inverted, such as one with scale
     * 0, counts as a miss.
     */
    private boolean contains(float x, float y) {
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= localWidth() && point[1] <= localHeight();
    }

    /**
     * The top-right local corner mapped through undoMatrix, so the button stays on the same screen
     * corner whether or not the stamp is flipped.
     */
    private float[] deleteCorner() {
        float[] corner = {localWidth(), 0};
        undoMatrix.mapPoints(corner);
        return corner;
    }

    private boolean onDeleteButton(float x, float y) {
        if (!selected) {
            return false;
        }
        float[] corner = deleteCorner();
        float dx = x - corner[0];
        float dy = y - corner[1];
        // Compares the squared distance with 2r², which allows sqrt(2) times the drawn radius: a
        // 12 dp button answers within about 17 dp.
        return dx * dx + dy * dy <= deleteRadius * deleteRadius * 2;
    }

    /**
     * Angle of the line from pointer 0 to pointer 1, from atan2, between -180 and 180 degrees.
     */
    private static float angle(MotionEvent event) {
        double dx = event.getX(1) - event.getX(0);
        double dy = event.getY(1) - event.getY(0);
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // The delete test comes before the outline test, since the button sits on the corner
            // and reaches past the stamp's outline.
            if (onDeleteButton(event.getX(), event.getY())) {
                deleteStamp();
                return true;
            }
            // Returning false on the down lets the parent offer the touch to the stamp views
            // beneath, and this view then gets no further events of that gesture.
            if (!contains(event.getX(), event.getY())) {
                return false;
            }
            ViewGroup parent = (ViewGroup) getParent();
            // bringToFront moves the view to the end of the parent's children, so the index passed
            // to setStampLayer is its new topmost position.
            bringToFront();
            if (parent != null) {
                selectView(parent, this);
            }
            if (callback != null) {
                if (parent != null) {
                    callback.setStampLayer(this, parent.indexOfChild(this));
                }
                callback.setStampVisible(this, true);
                callback.onEditStart();
            }
            lastX = event.getX();
            lastY = event.getY();
            moved = false;
            touchMode = 1;
        }
        // Both detectors get every event, the down included, so their state follows the whole
        // gesture.
        gestureDetector.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);
        switch (action) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts the turn; a third finger leaves lastAngle as it
                // is.
                if (event.getPointerCount() == 2) {
                    touchMode = 2;
                    lastAngle = angle(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Drag moves the centre by the finger's step since the last event; only dragging
                // calls refresh on the callback.
                if (touchMode == 1 && event.getPointerCount() == 1) {
                    float dx = event.getX() - lastX;
                    float dy = event.getY() - lastY;
                    if (dx != 0 || dy != 0) {
                        centerX += dx;
                        centerY += dy;
                        moved = true;
                        updateTransform();
                        if (callback != null) {
                            callback.refresh();
                        }
                    }
                    lastX = event.getX();
                    lastY = event.getY();
                } else if (touchMode == 2 && event.getPointerCount() >= 2) {
                    float newAngle = angle(event);
                    // Adds the change in the two-finger angle since the last event, so rotation
                    // accumulates over the gesture.
                    rotation += newAngle - lastAngle;
                    lastAngle = newAngle;
                    moved = true;
                    updateTransform();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Back to dragging with the finger that stays down.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                // The anchor moves to the remaining finger so the next move does not jump by the
                // gap between the two fingers.
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                touchMode = 1;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancel also ends the edit but never counts as a tap.
                touchMode = 0;
                if (callback != null) {
                    // A tap without moving picks the stamp.
                    if (!moved && action == MotionEvent.ACTION_UP) {
                        callback.selectStamp(stamp);
                    }
                    callback.onEditEnd();
                }
                break;
            default:
                break;
        }
        // Every event after a down that hit is consumed, so this view keeps the whole gesture.
        return true;
    }

    private void deleteStamp() {
        // The view is removed first, then the callback is told of the deleted stamp and of the
        // deletion.
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        if (callback != null) {
            callback.onStampEditDelete(stamp);
            callback.onStampDeleted();
        }
    }

    /**
     * Writes the position, size and turn back into the stamp, so it is placed the same way when
     * the editor shows the photo again.
     */
    void commit() {
        // Skipped before layout, when a size of 0 would be a divisor; rotation and the cleared
        // selection are still written.
        if (getWidth() > 0 && getHeight() > 0) {
            stamp.posX = centerX * 100.0D / getWidth();
            stamp.posY = centerY * 100.0D / getHeight();
            // full is the ratio for 100 percent of this view's size, and sizeScale stores the
            // current on-screen factor, scale times textScale as in the constructor, as a
            // percentage of it. For example, full 0.8 with scale × textScale 0.4 stores 50.
            float full = StampBitmapUtil.getScaleRatio(getWidth(), getHeight(), bitmap, 100.0D);
            if (full > 0) {
                stamp.sizeScale = scale * stampTextScale() * 100.0D / full;
            }
        }
        stamp.rotation = rotation;
        stamp.selected = false;
        selected = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        canvas.save();
        drawStamp(canvas, matrix, undoMatrix, stamp, bitmap);
        canvas.restore();
        // The border is drawn under undoMatrix, so it follows the stamp's box but never mirrors;
        // the circle is drawn in view pixels, so its size does not follow the stamp's scale.
        if (selected) {
            canvas.save();
            canvas.concat(undoMatrix);
            RectF bounds = new RectF(0, 0, localWidth(), localHeight());
            canvas.drawRect(bounds, borderPaint);
            canvas.restore();
            float[] corner = deleteCorner();
            canvas.drawCircle(corner[0], corner[1], deleteRadius, deletePaint);
        }
    }

    /**
     * Draws the stamp (and the text of a DIY stamp) under the given transforms, like the
     * background save does.
     */
    static void drawStamp(Canvas canvas, Matrix stampMatrix, Matrix textMatrix, Stamp stamp, Bitmap stampBitmap) {
        float textScale = stamp.textScale > 0 ? stamp.textScale : 1.0f;
        canvas.save();
        canvas.concat(stampMatrix);
        // The bitmap is stretched into the local box, bitmap size times textScale, which the
        // matrices are built for.
        Rect dstRect = new Rect(0, 0, (int) (stampBitmap.getWidth() * textScale), (int) (stampBitmap.getHeight() * textScale));
        canvas.drawBitmap(stampBitmap, null, dstRect, null);
        canvas.restore();
        if (stamp.diyFlag == 1 && !TextUtils.isEmpty(stamp.text)) {
            canvas.save();
            // A flipped stamp draws its text under textMatrix, so the text reads normally while
            // the picture is mirrored.
            canvas.concat(stamp.flipped ? textMatrix : stampMatrix);
            TextPaint paint = new TextPaint();
            paint.setAntiAlias(true);
            paint.setColor(stamp.textColor);
            paint.setTextSize(stamp.textSize);
            // Text width is the bitmap width less paddingX on each side, scaled: width 200,
            // paddingX 20 and textScale 1.5 give 240. Zero or less skips the text.
            int width = (int) ((stampBitmap.getWidth() - stamp.paddingX * 2) * textScale);
            if (width > 0) {
                StaticLayout layout = new StaticLayout(stamp.text, paint, width, Layout.Alignment.ALIGN_CENTER, 1, 0, false);
                float dx = stamp.paddingX * textScale;
                // Centres the laid-out text vertically in the padded area: height 100, paddingY
                // 10, textScale 1 and a 30-pixel layout give dy = 10 + (80 - 30) / 2 = 35.
                float dy = stamp.paddingY * textScale + ((stampBitmap.getHeight() - stamp.paddingY * 2) * textScale - layout.getHeight()) / 2.0f;
                canvas.translate(dx, dy);
                layout.draw(canvas);
            }
            canvas.restore();
        }
    }

    /**
     * Makes the given view the only selected stamp view of the layout; null, or a view not in it,
     * leaves none selected. Only views whose state changes are redrawn.
     */
    private static void selectView(ViewGroup layout, StampUtils view) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof StampUtils) {
                StampUtils stampView = (StampUtils) child;
                boolean select = stampView == view;
                if (stampView.selected != select) {
                    stampView.selected = select;
                    stampView.stamp.selected = select;
                    stampView.invalidate();
                }
            }
        }
    }

    /**
     * Places the stamp on the layout, selected. Returns false when its image can't be loaded (not
     * downloaded yet).
     */
    public static boolean addStampView(ViewGroup layout, Stamp stamp, StampEditCallback callback,
                                       int width, int height) {
        if (layout == null || stamp == null) {
            return false;
        }
        Bitmap bitmap = StampBitmapUtil.loadStampBitmap(stamp);
        if (bitmap == null) {
            return false;
        }
        // The crop happens before the view is built, so the local box and the size ratio use the
        // cropped size.
        if (stamp.cropTop == 1) {
            bitmap = cropBitmap(bitmap, stamp);
        }
        StampUtils view = new StampUtils(layout.getContext(), stamp, bitmap, callback, width, height);
        // MATCH_PARENT makes each stamp view cover the whole layout, so all of them share the
        // layout's coordinates, and getWidth() in commit is the layout width.
        layout.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // The new view is the last child, so it is on top, and it becomes the only selected stamp.
        selectView(layout, view);
        return true;
    }

    /**
     * Ends editing of every stamp of the layout: the selection is dropped and each stamp keeps
     * its place.
     */
    public static void commitStamps(ViewGroup layout) {
        if (layout == null) {
            return;
        }
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof StampUtils) {
                ((StampUtils) child).commit();
            }
        }
    }

    /**
     * Selects the view showing this stamp; null clears the selection.
     */
    public static void selectStamp(Stamp stamp, ViewGroup layout) {
        if (layout == null) {
            return;
        }
        StampUtils found = null;
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            // Matches by identity, not equals; if several views hold the stamp, the last one found
            // is selected.
            if (child instanceof StampUtils && stamp != null && ((StampUtils) child).stamp == stamp) {
                found = (StampUtils) child;
            }
        }
        selectView(layout, found);
    }

    /**
     * Only redraws; no transform is rebuilt, so changes to the Stamp's posX or flipped fields show
     * only after updateTransform runs.
     */
    public static void refreshStamps(ViewGroup layout) {
        if (layout == null) {
            return;
        }
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof StampUtils) {
                child.invalidate();
            }
        }
    }

    /**
     * Draws the stamps of the layout onto a copy of the source. photoWidth is the width of the
     * source, displayWidth the width the stamps were placed on.
     */
    public static Bitmap composeBitmap(Bitmap source, ViewGroup layout, int photoWidth, int displayWidth) {
        if (source == null || layout == null || displayWidth <= 0) {
            return null;
        }
        // Draws on a mutable ARGB_8888 copy and leaves the source unchanged; a failed copy returns
        // null.
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        if (result == null) {
            return null;
        }
        Canvas canvas = new Canvas(result);
        // The matrices are in display pixels, so the canvas is scaled by photo width over display
        // width: 3000 / 1000 gives 3, and a stamp centred at x 200 lands at 600. The same ratio is
        // used for both axes.
        float ratio = photoWidth * 1.0f / displayWidth;
        // Children are drawn in child order, so stamps nearer the front cover earlier ones as they
        // do on screen.
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof StampUtils) {
                StampUtils view = (StampUtils) child;
                if (view.bitmap == null || view.bitmap.isRecycled()) {
                    continue;
                }
                canvas.save();
                canvas.scale(ratio, ratio);
                drawStamp(canvas, view.matrix, view.undoMatrix, view.stamp, view.bitmap);
                canvas.restore();
            }
        }
        return result;
    }

    /**
     * Fills the stamp arrays of info (allocated by the caller) with the stamps of the layout and
     * their transforms, scaled by the given factor.
     */
    public static void fillEditedInfo(ViewGroup layout, EditedPhotoInfo info, float factor) {
        if (layout == null || info == null || info.stamps == null) {
            return;
        }
        // index counts stamp views only, so other children leave no gaps; once info.stamps is
        // full, the remaining stamps are left out.
        int index = 0;
        for (int i = 0; i < layout.getChildCount() && index < info.stamps.length; i++) {
            View child = layout.getChildAt(i);
            if (child instanceof StampUtils) {
                StampUtils view = (StampUtils) child;
                info.stamps[index] = view.stamp;
                // Works on copies, so the view's own matrices stay unchanged; postScale after the
                // view transform scales the whole result about the origin.
                Matrix stampMatrix = new Matrix(view.matrix);
                stampMatrix.postScale(factor, factor);
                if (info.stampMatrices != null && index < info.stampMatrices.length) {
                    info.stampMatrices[index] = stampMatrix;
                }
                Matrix textMatrix = new Matrix(view.undoMatrix);
                textMatrix.postScale(factor, factor);
                if (info.undoMatrices != null && index < info.undoMatrices.length) {
                    info.undoMatrices[index] = textMatrix;
                }
                index++;
            }
        }
    }

    /**
     * Crops the stamp image to the size the stamp declares (width x height), from the top left.
     */
    public static Bitmap cropBitmap(Bitmap bitmap, Stamp stamp) {
        // Without a positive declared size there is nothing to crop to, and the input is returned
        // as is.
        if (bitmap == null || stamp == null || stamp.width <= 0 || stamp.height <= 0) {
            return bitmap;
        }
        int width = Math.min(bitmap.getWidth(), stamp.width);
        int height = Math.min(bitmap.getHeight(), stamp.height);
        // Returns the same object when no crop is needed, so a caller can't count on getting a new
        // bitmap.
        if (width == bitmap.getWidth() && height == bitmap.getHeight()) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, 0, 0, width, height);
    }

    /**
     * Turns a matrix whose homogeneous term carries a scale into a plain affine one for
     * Canvas.concat: every term is divided by the homogeneous term.
     */
    public static Matrix toCanvasMatrix(Matrix source) {
        float[] values = new float[9];
        source.getValues(values);
        // w is the last matrix term; when it is 0 or 1 the values are copied unchanged.
        float w = values[Matrix.MPERSP_2];
        if (w != 0 && w != 1.0f) {
            // Only the first six terms, the affine rows, are divided, so the two perspective terms
            // stay as they were; with w 2, a scale term of 4 becomes 2.
            for (int i = 0; i < 6; i++) {
                values[i] = values[i] / w;
            }
            values[Matrix.MPERSP_2] = 1.0f;
        }
        Matrix result = new Matrix();
        result.setValues(values);
        return result;
    }
}
