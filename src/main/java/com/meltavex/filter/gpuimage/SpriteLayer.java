/*
 * Holds sprite state set from outside (rectangle, centre, angle, mirror, orientation, visibility,
 * frame size) along with the sprite texture, which is uploaded later through runOnDraw on the GL
 * thread. Each onDraw first draws the input through the inherited pass, then draws the sprite
 * texture with alpha blending through the same pass, using the rotated corners from
 * spriteVertices. onDestroy frees the sprite texture before the inherited teardown.
 */
package com.meltavex.filter.gpuimage;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;

/**
 * The common part of the sticker layers: draws its input unchanged, then, while visible, a sprite
 * texture over it in a rectangle (x, y, width, height as fractions of the frame, from the top
 * left), turned by an angle in radians about a centre (fractions of the frame; the rectangle's
 * middle when none is set) plus the device orientation, and flipped horizontally when mirrored.
 */
abstract class SpriteLayer extends Layer {

    /**
     * Stays NO_TEXTURE until an upload has run on the GL thread; onDraw skips the sprite while it
     * does. The id is passed back to later uploads so they refill the same texture.
     */
    private int spriteTexture = OpenGlUtils.NO_TEXTURE;
    /**
     * Set as soon as pixels or a bitmap arrive, before the upload runs, so the getters report the
     * size early.
     */
    private int textureWidth;
    private int textureHeight;
    /**
     * x, y, width and height as fractions of the frame; when null, getRect falls back to
     * faceBounds in face mode 1, and otherwise spriteVertices uses the full frame.
     */
    private float[] rect;
    private float[] faceBounds;
    private float[] center;
    private float angle;
    /**
     * Only the value 1 changes anything, in getRect.
     */
    private int faceMode;
    private int mirror;
    /**
     * In degrees; spriteVertices converts it to radians and adds it to angle.
     */
    private int orientation;
    /**
     * onDraw hides the sprite only on 0, so any other value shows it.
     */
    private int visible = 1;
    /**
     * Frame size in pixels, used to keep the sprite's shape while it turns; zero or less counts as
     * 1.
     */
    private float frameWidth;
    private float frameHeight;
    /**
     * Four x, y corners of 4-byte floats, in native order in a direct buffer as GL reads them;
     * reused on every draw.
     */
    private final FloatBuffer spriteCube = ByteBuffer.allocateDirect(8 * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer();
    private final FloatBuffer spriteTexCoords = ByteBuffer.allocateDirect(8 * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer();

    public void setFaceMode(int faceMode) {
        this.faceMode = faceMode;
    }

    public int getFaceMode() {
        return faceMode;
    }

    public void setMirror(int mirror) {
        this.mirror = mirror;
    }

    public int getMirror() {
        return mirror;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * The stored face rectangle; used as the sprite's rectangle in face mode 1 until one is set.
     */
    public void setFaceBounds(float[] bounds) {
        // The caller's array is kept as it is, so later changes to it show through, unlike
        // setRect.
        this.faceBounds = bounds;
    }

    public float[] getFaceBounds() {
        return faceBounds;
    }

    public void setRect(float[] rect) {
        // A copy is kept, so the caller may reuse its array; a null argument throws.
        this.rect = rect.clone();
    }

    public float[] getRect() {
        // May still return null when faceBounds is unset, and spriteVertices then uses the full
        // frame.
        if (rect == null && faceMode == 1) {
            return faceBounds;
        }
        return rect;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void setCenter(float[] center) {
        // Copied like the rectangle; a null argument throws.
        this.center = center.clone();
    }

    public float[] getCenter() {
        return center;
    }

    /**
     * 1 shows the sprite, 0 hides it.
     */
    public void setVisible(int visible) {
        this.visible = visible;
    }

    public void setTrackingState(int state) {
        // The tracking state maps straight onto visibility, so 0 hides the sprite.
        setVisible(state);
    }

    public int getVisible() {
        return visible;
    }

    public void setFrameWidth(float width) {
        this.frameWidth = width;
    }

    public void setFrameHeight(float height) {
        this.frameHeight = height;
    }

    public void setScreenWidth(float width) {
        setFrameWidth(width);
    }

    public void setScreenHeight(float height) {
        setFrameHeight(height);
    }

    public int getTextureWidth() {
        return textureWidth;
    }

    public int getTextureHeight() {
        return textureHeight;
    }

    public int getWidth() {
        return getTextureWidth();
    }

    public int getHeight() {
        return getTextureHeight();
    }

    /**
     * Takes ARGB pixels of width x height; they are uploaded on the GL thread at the next draw.
     */
    public void setPixels(final IntBuffer pixels, final int width, final int height) {
        textureWidth = width;
        textureHeight = height;
        runOnDraw(new Runnable() {
            public void run() {
                // The buffer is read only when the draw runs, so it must stay unchanged until
                // then; rewinding makes the upload start at the first pixel even if the buffer was
                // read before.
                pixels.position(0);
                spriteTexture = OpenGlUtils.loadTexture(pixels, width, height, spriteTexture);
            }
        });
    }

    void setSpriteBitmap(final Bitmap bitmap) {
        // A null bitmap is ignored, which keeps the previous sprite and size.
        if (bitmap == null) {
            return;
        }
        textureWidth = bitmap.getWidth();
        textureHeight = bitmap.getHeight();
        runOnDraw(new Runnable() {
            public void run() {
                spriteTexture = OpenGlUtils.loadTexture(bitmap, spriteTexture, false);
            }
        });
    }

    /**
     * The sprite's four corners in clip space (bottom-left, bottom-right, top-left, top-right).
     */
    float[] spriteVertices() {
        float[] r = getRect();
        if (r == null) {
            r = new float[]{0f, 0f, 1f, 1f};
        }
        float cx = center != null ? center[0] : r[0] + r[2] / 2f;
        float cy = center != null ? center[1] : r[1] + r[3] / 2f;
        double turn = angle + Math.toRadians(orientation);
        float cos = (float) Math.cos(turn);
        float sin = (float) Math.sin(turn);
        float w = frameWidth > 0f ? frameWidth : 1f;
        float h = frameHeight > 0f ? frameHeight : 1f;
        // Corners in frame fractions, with y growing downward: bottom-left is (x, y + height).
        float[] corners = {r[0], r[1] + r[3], r[0] + r[2], r[1] + r[3], r[0], r[1], r[0] + r[2], r[1]};
        float[] out = new float[8];
        // Example: rect (0.25, 0.25, 0.5, 0.5), no centre, angle 0, orientation 90 and a 200×100
        // frame turn about (0.5, 0.5). The bottom-left corner gives dx = -50 and dy = 25, so x =
        // 0.5 - 25/200 = 0.375 and y = 0.5 - 50/100 = 0, which is (-0.25, 1) in clip space.
        for (int i = 0; i < 4; i++) {
            // Scaling to pixels before turning and dividing back afterwards keeps the sprite's
            // shape on a non-square frame; turning the fractions directly would shear it.
            float dx = (corners[i * 2] - cx) * w;
            float dy = (corners[i * 2 + 1] - cy) * h;
            float x = cx + (dx * cos - dy * sin) / w;
            float y = cy + (dx * sin + dy * cos) / h;
            // y is flipped because frame fractions grow downward while clip space grows upward.
            out[i * 2] = x * 2f - 1f;
            out[i * 2 + 1] = 1f - y * 2f;
        }
        return out;
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        super.onDraw(textureId, cubeBuffer, textureBuffer);
        // The input is always drawn first; only the sprite is skipped when it is hidden, not yet
        // uploaded, or the filter is not initialised.
        if (visible == 0 || spriteTexture == OpenGlUtils.NO_TEXTURE || !isInitialized()) {
            return;
        }
        spriteCube.clear();
        spriteCube.put(spriteVertices()).position(0);
        spriteTexCoords.clear();
        // The texture coordinates follow the vertex order; mirror 1 swaps u between the left and
        // right corners, while v stays 1 at the bottom and 0 at the top.
        if (mirror == 1) {
            spriteTexCoords.put(new float[]{1f, 1f, 0f, 1f, 1f, 0f, 0f, 0f}).position(0);
        } else {
            spriteTexCoords.put(new float[]{0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f}).position(0);
        }
        // Blending lets the sprite's alpha reveal the input drawn just before it. It is switched
        // off afterwards so later passes draw without blending.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        super.onDraw(spriteTexture, spriteCube, spriteTexCoords);
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    @Override
    public void onDestroy() {
        // Resetting the id to NO_TEXTURE makes later draws skip the sprite and makes a later
        // upload create a new texture.
        if (spriteTexture != OpenGlUtils.NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{spriteTexture}, 0);
            spriteTexture = OpenGlUtils.NO_TEXTURE;
        }
        super.onDestroy();
    }
}
