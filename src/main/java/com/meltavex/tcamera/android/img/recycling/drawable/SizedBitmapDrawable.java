/*
 * The bitmap is never drawn directly: it is painted through a clamped BitmapShader whose local
 * matrix maps it into the bounds. onBoundsChange copies the bounds into drawRect and rebuilds
 * shaderMatrix, and draw fills drawRect as a rounded rectangle with that shader, then strokes the
 * border over it. Both depend on onBoundsChange having run, since drawRect starts empty.
 */
package com.meltavex.tcamera.android.img.recycling.drawable;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;

/**
 * A bitmap drawn centre-cropped into its bounds with rounded corners and an optional border, as a
 * RoundedImageView draws its image.
 */
public class SizedBitmapDrawable extends BitmapDrawable {

    private final float cornerRadius;
    private final int borderWidth;
    private final Paint bitmapPaint;
    private final Paint borderPaint;
    private final RectF drawRect = new RectF();
    private final Matrix shaderMatrix = new Matrix();

    public SizedBitmapDrawable(Bitmap bitmap, float cornerRadius, int borderWidth, int borderColor) {
        super(bitmap);
        this.cornerRadius = cornerRadius;
        this.borderWidth = borderWidth;

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (bitmap != null) {
            // With a null bitmap the paint gets no shader, and draw then paints nothing, border
            // included.
            bitmapPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        drawRect.set(bounds);
        Bitmap bitmap = getBitmap();
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            return;
        }
        // Centre crop: scale so the bitmap covers the bounds, then centre it.
        float scale = Math.max(drawRect.width() / bitmap.getWidth(), drawRect.height() / bitmap.getHeight());
        // Example: 100x100 bounds and a 200x100 bitmap give scale max(0.5, 1) = 1, dx = (100 -
        // 200) / 2 = -50 and dy = 0, so the middle 100 columns show.
        float dx = drawRect.left + (drawRect.width() - bitmap.getWidth() * scale) / 2f;
        float dy = drawRect.top + (drawRect.height() - bitmap.getHeight() * scale) / 2f;
        // Scaling comes first and the translation is posted after it, so the offsets stay in bound
        // coordinates and are not scaled again.
        shaderMatrix.setScale(scale, scale);
        shaderMatrix.postTranslate(dx, dy);
        if (bitmapPaint.getShader() != null) {
            bitmapPaint.getShader().setLocalMatrix(shaderMatrix);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmapPaint.getShader() == null) {
            return;
        }
        canvas.drawRoundRect(drawRect, cornerRadius, cornerRadius, bitmapPaint);
        if (borderWidth > 0) {
            RectF borderRect = new RectF(drawRect);
            // A stroke is centred on its path, so insetting by half its width keeps the whole
            // border inside drawRect.
            borderRect.inset(borderWidth / 2f, borderWidth / 2f);
            canvas.drawRoundRect(borderRect, cornerRadius, cornerRadius, borderPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // draw uses these two paints, not the BitmapDrawable's own paint, so the alpha has to
        // reach both of them.
        bitmapPaint.setAlpha(alpha);
        borderPaint.setAlpha(alpha);
        invalidateSelf();
    }
}
