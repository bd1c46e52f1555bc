package com.meltavex.filter.gpuimage.smear;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Shader;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Paints smear strokes on a photo. Each brush shows, inside round dabs along its points, an
 * effect image of the source: a soft painted copy (oil pen), the source itself (eraser), a grey
 * copy (splash), the source under a checked cloth pattern (two ginghams) or a coarse mosaic.
 */
public class GpuFilter {

    private final Context context;
    private Bitmap source;
    private Bitmap result;
    /**
     * Holds the effect images built from the current source, one per brush and each made on first
     * use. setSource clears them.
     */
    private final Map<BrushType, Bitmap> effects = new EnumMap<BrushType, Bitmap>(BrushType.class);

    public GpuFilter(Context context) {
        this.context = context;
    }

    public void setSource(Bitmap source) {
        this.source = source;
        this.result = null;
        // The cached effects and the result were built from the old source, so both are dropped.
        effects.clear();
    }

    /**
     * Paints every stroke of the list again on a fresh copy of the source; pass is 0 while
     * painting and 1 for a rebuild after undo or redo, with the same result.
     */
    public Bitmap process(List<Object> strokes, int pass) {
        // This is a fresh mutable copy, since Canvas needs one. Strokes are painted in list order,
        // later over earlier, and items other than SmearBrush are skipped.
        result = source.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        for (Object item : strokes) {
            if (item instanceof SmearBrush) {
                SmearBrush brush = (SmearBrush) item;
                for (Point point : brush.points) {
                    dab(canvas, brush.mode, brush.size, point);
                }
            }
        }
        return result;
    }

    /**
     * Paints only the given points with the brush on the current result.
     */
    public Bitmap process(List<Object> points, BrushType mode, int size) {
        // Incremental painting keeps the current result, and after setSource it restarts from a
        // copy of the source. source must be set first.
        if (result == null) {
            result = source.copy(Bitmap.Config.ARGB_8888, true);
        }
        Canvas canvas = new Canvas(result);
        for (Object item : points) {
            if (item instanceof Point) {
                dab(canvas, mode, size, (Point) item);
            }
        }
        return result;
    }

    private void dab(Canvas canvas, BrushType mode, int size, Point point) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(effect(mode), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // size is a diameter: 20 gives radius 10, and 5 gives 2.5. The shader has no matrix, so
        // each dab shows the effect pixels from the same place.
        canvas.drawCircle(point.x, point.y, size / 2f, paint);
    }

    private Bitmap effect(BrushType mode) {
        Bitmap effect = effects.get(mode);
        if (effect != null) {
            return effect;
        }
        int w = source.getWidth();
        int h = source.getHeight();
        switch (mode) {
            case OilPaintPen: {
                // Shrinking by 8 and scaling back with filtering blurs the image: 800x600 passes
                // through 100x75. Math.max keeps at least 1 pixel, since createScaledBitmap
                // rejects 0.
                Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, w / 8), Math.max(1, h / 8), true);
                effect = Bitmap.createScaledBitmap(small, w, h, true);
                break;
            }
            case Splash: {
                effect = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                ColorMatrix grey = new ColorMatrix();
                grey.setSaturation(0);
                Paint paint = new Paint();
                paint.setColorFilter(new ColorMatrixColorFilter(grey));
                new Canvas(effect).drawBitmap(source, 0, 0, paint);
                break;
            }
            case Gingham:
            case Gingham2: {
                effect = source.copy(Bitmap.Config.ARGB_8888, true);
                Canvas canvas = new Canvas(effect);
                Paint paint = new Paint();
                paint.setColor(mode == BrushType.Gingham ? 0x66d03030 : 0x663050d0);
                // Draws stripes one cell wide every two cells, both ways, and crossings are
                // painted twice so they come out denser. 1200x900 gives 37 px cells, never under
                // 4.
                int cell = Math.max(4, Math.min(w, h) / 24);
                for (int x = 0; x < w; x += cell * 2) {
                    canvas.drawRect(x, 0, x + cell, h, paint);
                }
                for (int y = 0; y < h; y += cell * 2) {
                    canvas.drawRect(0, y, w, y + cell, paint);
                }
                break;
            }
            case Mosaic: {
                // Without filtering, each small pixel becomes a hard block of about 24 px: 480
                // wide gives 20 blocks.
                Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, w / 24), Math.max(1, h / 24), false);
                effect = Bitmap.createScaledBitmap(small, w, h, false);
                break;
            }
            case Eraser:
            default:
                // This is the source itself, not a copy, so eraser dabs bring back the original
                // pixels.
                effect = source;
                break;
        }
        effects.put(mode, effect);
        return effect;
    }
}
