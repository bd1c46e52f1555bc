/*
 * Positions face-tracked sticker layers on each camera frame, using static settings plus the face
 * data passed in for that frame. Callers first set the detector, frame source, screen size,
 * mirroring, rotation, sticker type and face-tracking flag through the static setters.
 * applySticker then hands the children of a GroupLayer to applyLayers. applyLayers picks a branch
 * by sticker type: most branches seek and decode the next animation frame through MediaEngine into
 * the frame source's pixel buffer, load it into the last ImageLayer, and compute a normalized
 * rectangle, center and angle from faceRect and the landmark array. After the switch, an optional
 * background FilterLayer and the last OverlayLayer are sized to the screen, and their rectangles
 * are kept in static arrays that the MERRY branch reads on the next call.
 */
package com.meltavex.filter.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.Log;

import com.meltavex.filter.gpuimage.util.FaceDetector;
import com.meltavex.filter.gpuimage.util.StickerState;
import com.meltavex.videoaudio.sdk.MediaEngine;

import java.nio.IntBuffer;
import java.util.List;

/**
 * Based on the face detection results, this class
 * provide some face sticker effects.
 */

public class StickerFilter {

	/**
	 * The MERRY, RED_ENVELOPE and TEARS branches read getHoldCounter(), MERRY also reads its
	 * rotation field, and detectFaces calls it directly, so it must be set before any of these
	 * run.
	 */
	private static FaceDetector faceDetector;

	private static Context context;

	/**
	 * Supplies the frame counts, the pixel buffers that MediaEngine decodes into, their sizes, the
	 * reference bitmap and its anchor points. Every sticker branch and the mask block dereference
	 * it without a null check, so it must be set before applySticker.
	 */
	private static StickerState frameSource;

	public static void setFaceDetector(FaceDetector fd) {
		faceDetector = fd;
	}

	public static FaceDetector getFaceDetector() {
		return faceDetector;
	}

	public static void setContext(Context c) {
		context = c;
	}

	public static void setFrameSource(StickerState fs) {
		frameSource = fs;
	}

	public static StickerState getFrameSource() {
		return frameSource;
	}

	public static int getHiddenState() {
		return hiddenState;
	}

	/**
	 * These are the divisors for every normalization in applyLayers, so both must be non-zero
	 * before the first applySticker. For example, with a width of 720, a point at x = 360 maps to
	 * 360 / 720 = 0.5.
	 */
	public static void setScreenSize(float w, float h) {
		screenWidth = w;
		screenHeight = h;
	}

	public static FilterMode getFilterMode() {
		return filterMode;
	}

	public static StickerType getStickerType() {
		return stickerType;
	}

	public static boolean isMirrored() {
		return mirrored;
	}

	/**
	 * Returns the live static array rather than a copy. The MERRY branch writes into it in place
	 * on each call, so a caller holding it sees later frames' values.
	 */
	public static float[] getStickerRect() {
		return stickerRect;
	}

	public static void setShowDebug(boolean debug) {
		showDebug = debug;
	}

	public static void setFilterMode(FilterMode mode) {
		filterMode = mode;
	}

	public static void setReady(boolean r) {
		ready = r;
	}

	/**
	 * With the default NO_STICKER, applyLayers reaches the default case, and only the mask and
	 * overlay blocks after the switch do any work.
	 */
	private static StickerType stickerType = StickerType.NO_STICKER;

	private static FilterMode filterMode;

	// A non-zero value hides the sticker.
	private static int hiddenState = 0;

	/**
	 * Chooses how x is flipped. Mirrored branches pass the computed rectangle as it is, while
	 * non-mirrored branches convert x to 1 - x - width, which reflects the rectangle across the
	 * vertical center line.
	 */
	private static boolean mirrored;

	/**
	 * Only the values 0 and 90 have branches. With any other value, the rotation-specific
	 * rectangle code is skipped and the previous rectangles stay as they were.
	 */
	private static int rotation;

	private static boolean ready;

	// When true, the two background layers of the MERRY sticker are shifted horizontally.
	private static boolean offsetEnabled = false;

	// Stickers are only applied while face tracking is enabled.
	private static boolean faceTracking = false;

	private static boolean showDebug = false;

	/**
	 * Holds {x, y, width, height} in normalized screen units for the MERRY face layer. It is
	 * written only by that branch.
	 */
	private static float[] stickerRect = { 0, 0, 0, 0 };

	// Size used to normalize face coordinates
	private static float screenWidth;
	private static float screenHeight;

	private static int frameIndex = 0;

	/**
	 * Scratch rectangle {x, y, width, height} shared by every ImageLayer branch. Each call
	 * overwrites it, and mirrored paths hand this same array to setRect.
	 */
	private static float[] tearRect = { 0, 0, 0, 0 };
	/**
	 * The mask and overlay blocks at the end of applyLayers write these arrays, and the MERRY
	 * branch reads them at the start of the next call. MERRY therefore always works from the
	 * previous frame's values.
	 */
	private static float[] layerRectA = { 0, 0, 0, 0 };
	private static float[] layerRectB = { 0, 0, 0, 0 };

	/**
	 * When set, applyLayers also decodes a background animation into the last FilterLayer after
	 * the sticker switch.
	 */
	private static boolean hasMaskLayer = false;

	public static void setHasMaskLayer(boolean b) {
		hasMaskLayer = b;
	}

	public static boolean hasMaskLayer() {
		return hasMaskLayer;
	}

	/**
	 * faceRect holds four ints. Index 0 and size 2 are divided by screenHeight, while index 1 and
	 * size 3 are divided by screenWidth. points is a flat int array of landmark coordinates in
	 * which even indices pair with the height axis and odd indices with the width axis in the
	 * rotation 90 code. frameIndex2 drives the animation frame seeks, and timeDrop forces a seek.
	 */
	public static void applySticker(Layer rootLayer, int[] faceRect, float[] rotateDegree, int[] points,int frameIndex2,boolean timeDrop) {
		if (faceTracking == false) {
			return;
		}

		// Any root that is not a GroupLayer is ignored, and the call does nothing.
		if (rootLayer instanceof GroupLayer) {
			// get Child layers
			List<Layer> childLayers = ((GroupLayer) rootLayer).getLayers();
			float[] faceCenter = new float[2];
			// show sticker in the face center
			if (faceRect != null && frameSource.getResNum() > 0) {
				faceCenter[1] = 1 - (faceRect[0] + faceRect[2] / 2f)
						/ screenHeight;
				faceCenter[0] = 1 - (faceRect[1] + faceRect[3] / 2f)
						/ screenWidth;

				float initWidth = Math.min((faceRect[2] / screenHeight),
						(faceRect[3] / screenWidth));
				initWidth = initWidth / 3;

			} else {
				faceCenter[0] = 0.5f;
				faceCenter[1] = 0.5f;
			}

			// Every mode, listed or not, makes the same applyLayers call with the same arguments.
			// filterMode must still be non-null, because a switch on a null enum throws
			// NullPointerException.
			switch (filterMode) {
			case R000:
			case R001:
			case R101:
			case R201:
			case R301:
			case R401:
			case R501:
			case R901:
			case R102:
			case R202:
			case R302:
			case R402:
			case R303:
				applyLayers(childLayers, faceRect, points, frameIndex2,timeDrop);
				break;

			default:
				applyLayers(childLayers, faceRect, points, frameIndex2,timeDrop);
			}
		}

	}

	/**
	 * Updates the layers in place, with no return value. An early return (missing or failed pixel
	 * decode, missing FilterLayer or background frames) also skips every step after it, including
	 * the overlay sizing. A break inside a case only leaves the switch, so the mask and overlay
	 * steps still run.
	 */
	private static void applyLayers(List<Layer> layers, int faceRect[],
			int points[], int frameIndex2,boolean timeDrop) {
		switch (stickerType) {
		case MERRY: {
			FilterLayer fl = null;
			int index = -1;
			// Finds the last FilterLayer at index i. The face layer is taken from four positions
			// earlier, so the list must have at least four layers before it, and the one at i - 4
			// must be a FilterLayer. Otherwise get or the cast throws.
			for (int i = layers.size() - 1; i >= 0; i--) {
				if (layers.get(i) instanceof FilterLayer) {
					fl = (FilterLayer) layers.get(i - 4);
					index = i;
					break;
				}
			}

			if (fl != null) {
				// Tracking turns on only when getHoldCounter() exceeds 1, a face rect exists and
				// the frame source has frames. This branch does not consult hiddenState.
				if (faceDetector.getHoldCounter() > 1 && faceRect != null && frameSource.getResNum() > 0) {
					fl.setTrackingState(1);

					// With faceRect {100, 200, 300, 240}, a 720 x 1280 screen and a square layer,
					// the height is 300 / 1280 ≈ 0.234. The width is 0.234 × 1 × 1280 / 720 ≈
					// 0.417, which keeps the layer's aspect ratio on a non-square screen.
					stickerRect[3] = faceRect[2] / screenHeight;
					stickerRect[2] = stickerRect[3]
							* fl.getWidth() / fl.getHeight()
							* screenHeight / screenWidth;

					// The two faceRect[3] terms cancel, so x reduces to 1 - faceRect[1] /
					// screenWidth. In the example, that is 1 - 200 / 720 ≈ 0.722, and y = 1 - (100
					// + 300) / 1280 = 0.6875.
					stickerRect[0] = 1 - faceRect[1] / screenWidth
							- faceRect[3] / screenWidth + faceRect[3]
							/ screenWidth;
					stickerRect[1] = 1.0f - faceRect[0] / screenHeight
							- faceRect[2] / screenHeight;
					// Non-mirrored x also subtracts the face width. In the example, 1 - 0.722 -
					// 240 / 720 ≈ -0.056, which places the rect partly off the left edge. The
					// mirrored path passes stickerRect itself.
					if (!mirrored) {
						fl.setRect(new float[] {
								1 - stickerRect[0] - faceRect[3]
										/ screenWidth, stickerRect[1],
								stickerRect[2], stickerRect[3] });
					} else {
						fl.setRect(stickerRect);
					}
				} else {
					fl.setTrackingState(0);
				}
				
				// A non-zero detector rotation switches tracking off again, overriding the state
				// set just above.
				if(faceDetector.rotation != 0){
					fl.setTrackingState(0);
				}
				
				// Layer A sits two positions before the last FilterLayer, and layer B is that last
				// FilterLayer itself. If hasMaskLayer is set, the block after the switch calls
				// setRect on that same last FilterLayer again.
				FilterLayer flA = (FilterLayer) layers.get(index-2);
				FilterLayer flB = (FilterLayer) layers.get(index);
	
				
				// The offset is applied to copies so that the 1/8 shift does not build up in the
				// shared arrays from frame to frame.
				float tmpLayerRectA[] = layerRectA.clone();
				float tmpLayerRectB[] = layerRectB.clone();
				// The two layers move 1/8 of the screen width in opposite directions. If
				// layerRectA[0] was 0, mirrored gives A at x = -0.125 and B moved right by 0.125,
				// and non-mirrored swaps the directions.
				if (mirrored) {
					if (offsetEnabled) {
						tmpLayerRectA[0] = layerRectA[0] - 1f / 8f;
						tmpLayerRectB[0] = layerRectB[0] + 1f / 8f;
					}
				} else {
					if (offsetEnabled) {
						tmpLayerRectA[0] = layerRectA[0] + 1f / 8f;
						tmpLayerRectB[0] = layerRectB[0] - 1f / 8f;
					}
				}
				flA.setRect(tmpLayerRectA);
				flB.setRect(tmpLayerRectB);
			}
			break;
		}
		case RED_ENVELOPE: {
			// Each ImageLayer branch drives only the last ImageLayer in the list. If there is
			// none, the branch does nothing.
			ImageLayer il = null;
			for (int i = layers.size() - 1; i >= 0; i--) {
				if (layers.get(i) instanceof ImageLayer) {
					il = (ImageLayer) layers.get(i);
					break;
				}
			}

			if (il != null) {
				// A hidden sticker breaks out before any decode or seek, so the animation does not
				// advance while it is hidden. The mask and overlay blocks still run.
				if (hiddenState != 0) {
					il.setTrackingState(0);
					break;
				}
				if (!(faceDetector.getHoldCounter() > 1 && faceRect != null && frameSource.getResNum() > 0)) {
					il.setTrackingState(0);
					break;
				}
				long startTime = System.currentTimeMillis();
				// getResNum() is already known to be positive here, so the modulo is safe. With 30
				// frames, frameIndex2 = 60 seeks to frame 0. frameIndex2 = 47 with timeDrop seeks
				// to frame 17, and without timeDrop no seek call is made.
				if ((frameIndex2 % frameSource.getResNum()) == 0 || timeDrop) {
					MediaEngine.getInstance().resetFlvPlayRes(
							frameIndex2 % frameSource.getResNum());
				}
				int[] pixels = frameSource.getPixels();

				// A missing buffer returns from applyLayers rather than breaking, so the mask and
				// overlay layers are not updated on this frame.
				if (pixels == null || pixels.length == 0) {
					return;
				}
				// Decodes the next sticker frame into the frame source's own buffer, which is then
				// wrapped without copying by IntBuffer.wrap. A non-zero result ends the whole
				// call, just like a missing buffer does.
				int res = MediaEngine.getInstance().decodeFlvPlayRes(pixels);
				if (res != 0) {
					return;
				}
				long endTime = System.currentTimeMillis();
				il.setPixels(IntBuffer.wrap(pixels), frameSource.getWidth(),
						frameSource.getHeight());
				// Each value is the ratio of the differences between two landmark pairs. The
				// numerator is cast to float, so the division is floating point, and a zero
				// denominator yields Infinity or NaN instead of an exception.
				float leftEye = (float) (points[41] - points[29])
						/ (points[40] - points[28]);

				float rightEye = (float) (points[49] - points[45])
						/ (points[48] - points[44]);
				float noseHeight = (float) (points[19] - points[13])
						/ (points[18] - points[12]);
				// The three ratios are averaged, and the sign depends on mirroring. For example,
				// ratios of 0.1, 0.12 and 0.08 give -0.1 when not mirrored and 0.1 when mirrored.
				if (!mirrored) {
					il.setAngle(-(leftEye + rightEye + noseHeight) / 3);
				} else {
					il.setAngle((leftEye + rightEye + noseHeight) / 3);
				}

				// These scaled values feed only the log line below. The angle passed to setAngle
				// was taken from the unscaled ratios.
				leftEye = 180*leftEye / 3.1415925f;
				rightEye = 180*rightEye / 3.1415925f;
				noseHeight = 180*noseHeight / 3.1415925f;
				Log.d("Merry", "angle1:" + leftEye + "angle2:" + rightEye
						+ "angle3:" + noseHeight);
				il.setTrackingState(1);

				// The height is 1.6 times the face height. For example, 1.6 × 300 / 1280 = 0.375.
				// With a 200 x 400 layer on a 720 x 1280 screen, the width is 0.375 × 0.5 × 1280 /
				// 720 ≈ 0.333.
				tearRect[3] = 1.6f * faceRect[2] / screenHeight;
				tearRect[2] = tearRect[3] * il.getWidth()
						/ il.getHeight() * screenHeight
						/ screenWidth;
				// The rect is centered on landmark entries 23 (width axis) and 22 (height axis).
				// With 360 and 640 on a 720 x 1280 screen, x = 1 - 0.5 - 0.167 ≈ 0.333 and y = 1 -
				// 0.5 - 0.1875 = 0.3125.
				tearRect[0] = 1 - points[23] / screenWidth - tearRect[2] / 2;
				tearRect[1] = 1 - points[22] / screenHeight - tearRect[3] / 2;

				il.setCenter(new float[] { 1 - points[23] / screenWidth,
						1 - points[22] / screenHeight });
				il.setScreenWidth(screenWidth);
				il.setScreenHeight(screenHeight);
				// The non-mirrored path flips both the rect and the center horizontally. The
				// center set just above is replaced by one whose x is not subtracted from 1.
				if (!mirrored) {
					il.setRect(new float[] { 1 - tearRect[0] - tearRect[2],
							tearRect[1], tearRect[2], tearRect[3] });
					il.setCenter(new float[] { points[23] / screenWidth,
							1 - points[22] / screenHeight });
				} else {
					il.setRect(tearRect);
				}
			}
			break;
		}
		case TEARS: {
			ImageLayer il = null;
			for (int i = layers.size() - 1; i >= 0; i--) {
				if (layers.get(i) instanceof ImageLayer) {
					il = (ImageLayer) layers.get(i);
					break;
				}
			}

			if (il != null) {
				if (hiddenState != 0) {
					il.setTrackingState(0);
					break;
				}
				if (!(faceDetector.getHoldCounter() > 1 && faceRect != null && frameSource.getResNum() > 0)) {
					il.setTrackingState(0);
					break;
				}
				long startTime = System.currentTimeMillis();
				if ((frameIndex2 % frameSource.getResNum()) == 0 || timeDrop) {
					MediaEngine.getInstance().resetFlvPlayRes(
							frameIndex2 % frameSource.getResNum());
				}
				int[] pixels = frameSource.getPixels();

				if (pixels == null || pixels.length == 0) {
					return;
				}
				int res = MediaEngine.getInstance().decodeFlvPlayRes(pixels);
				if (res != 0) {
					return;
				}
				long endTime = System.currentTimeMillis();
				il.setPixels(IntBuffer.wrap(pixels), frameSource.getWidth(),
						frameSource.getHeight());
				float leftEye = (float) (points[41] - points[29])
						/ (points[40] - points[28]);

				float rightEye = (float) (points[49] - points[45])
						/ (points[48] - points[44]);
				float noseHeight = (float) (points[19] - points[13])
						/ (points[18] - points[12]);
				if (!mirrored) {
					il.setAngle(-(leftEye + rightEye + noseHeight) / 3);
				} else {
					il.setAngle((leftEye + rightEye + noseHeight) / 3);
				}

				leftEye = 180*leftEye / 3.1415925f;
				rightEye = 180*rightEye / 3.1415925f;
				noseHeight = 180*noseHeight / 3.1415925f;
				Log.d("Merry", "angle1:" + leftEye + "angle2:" + rightEye
						+ "angle3:" + noseHeight);
				il.setTrackingState(1);

				// Sticker size follows the distance between landmarks 14 and 20
				tearRect[3] = (float) Math.sqrt((float) (points[41] - points[29])
						* (points[41] - points[29]) / screenWidth / screenWidth
						+ (float) (points[40] - points[28]) * (points[40] - points[28])
						/ screenHeight / screenHeight) / 75f * 440f;
				tearRect[2] = tearRect[3] * il.getWidth()
						/ il.getHeight() * screenHeight
						/ screenWidth;
				// The rect is placed so that the pair's midpoint falls 310 / 340 (about 91%) of
				// the way across its width, and halfway down its height.
				tearRect[0] = 1 - (points[41] + points[29]) / 2f
						/ screenWidth - tearRect[2] * 310f / 340f;
				tearRect[1] = 1 - (points[40] + points[28]) / 2f
						/ screenHeight - tearRect[3] / 2;

				il.setCenter(new float[] {
						1 - (points[41] + points[29]) / 2f / screenWidth,
						1 - (points[40] + points[28]) / 2f / screenHeight });
				il.setScreenWidth(screenWidth);
				il.setScreenHeight(screenHeight);
				if (!mirrored) {
					il.setRect(new float[] { 1 - tearRect[0] - tearRect[2],
							tearRect[1], tearRect[2], tearRect[3] });
					il.setCenter(new float[] {
							(points[41] + points[29]) / 2f / screenWidth,
							1 - (points[40] + points[28]) / 2f / screenHeight });
				} else {
					il.setRect(tearRect);
				}
			}
			break;
		}
		case EYES_C:
		case CHEEK_E: {
			ImageLayer il = null;
			for (int i = layers.size() - 1; i >= 0; i--) {
				if (layers.get(i) instanceof ImageLayer) {
					il = (ImageLayer) layers.get(i);
					break;
				}
			}

			if (il != null) {
				if (hiddenState != 0) {
					il.setTrackingState(0);
					break;
				}
				// Unlike the three branches above, this group needs only a face rect and frames;
				// getHoldCounter() is not checked.
				if (!(faceRect != null && frameSource.getResNum() > 0)) {
					il.setTrackingState(0);
					break;
				}
				long startTime = System.currentTimeMillis();
				if ((frameIndex2 % frameSource.getResNum()) == 0 || timeDrop) {
					MediaEngine.getInstance().resetFlvPlayRes(
							frameIndex2 % frameSource.getResNum());
				}
				int[] pixels = frameSource.getPixels();

				if (pixels == null || pixels.length == 0) {
					return;
				}
				int res = MediaEngine.getInstance().decodeFlvPlayRes(pixels);
				if (res != 0) {
					return;
				}
				long endTime = System.currentTimeMillis();
				il.setPixels(IntBuffer.wrap(pixels), frameSource.getWidth(),
						frameSource.getHeight());
				float leftEye = (float) (points[41] - points[29])
						/ (points[40] - points[28]);
				float rightEye = (float) (points[49] - points[45])
						/ (points[48] - points[44]);
				float noseHeight = (float) (points[19] - points[13])
						/ (points[18] - points[12]);
				// Non-mirrored frames and mirrored frames at rotation 0 get the negated average.
				// Mirrored frames at rotation 90 get it positive, and mirrored frames at any other
				// rotation get no setAngle call.
				if (!mirrored) {
					il.setAngle(-(leftEye + rightEye + noseHeight) / 3);
				} else if (mirrored && rotation == 90) {
					il.setAngle((leftEye + rightEye + noseHeight) / 3);
				} else if (mirrored && rotation == 0) {
					il.setAngle(-(leftEye + rightEye + noseHeight) / 3);
				}		

				// Averages four landmarks per eye. The A values use the even (height-axis) entries
				// 28–34 and 36–42, and the B values use the odd (width-axis) entries 29–35 and
				// 37–43.
				float leftEyeItemA = (points[28] + points[30] + points[32] + points[34]) / 4f;

				float leftEyeItemB = (points[29] + points[31] + points[33] + points[35]) / 4f;

				float rightEyeItemA = (points[36] + points[38] + points[40] + points[42]) / 4f;

				float rightEyeItemB = (points[37] + points[39] + points[41] + points[43]) / 4f;

				leftEye = 180*leftEye / 3.1415925f;
				rightEye = 180*rightEye / 3.1415925f;
				noseHeight = 180*noseHeight / 3.1415925f;
				il.setTrackingState(1);

				// landmark[0] and landmark[1] are anchor points in the sticker's reference bitmap,
				// in bitmap pixels. Sizing maps their distance onto the on-screen eye distance, so
				// at least two entries and a non-null bitmap are required.
				PointF[] landmark = frameSource.getPoints();

				if (rotation == 90) {

					// The height is the normalized eye distance divided by the anchor distance,
					// times the bitmap width. Eyes 144 / 720 = 0.2 apart, anchors 200 px apart and
					// a 600 px bitmap give 0.2 / 200 × 600 = 0.6. A square layer then gets a width
					// of 0.6 × 1280 / 720 ≈ 1.07.
					tearRect[3] = (float) Math.sqrt((leftEyeItemB - rightEyeItemB)
							* (leftEyeItemB - rightEyeItemB)
							/ screenWidth / screenWidth
							+ (leftEyeItemA - rightEyeItemA)
							* (leftEyeItemA - rightEyeItemA)
							/ screenHeight / screenHeight)
							/ (float) Math.sqrt((landmark[0].x - landmark[1].x)
									* (landmark[0].x - landmark[1].x)
									+ (landmark[0].y - landmark[1].y)
									* (landmark[0].y - landmark[1].y)) * frameSource
							.getBitmap().getWidth();
	

					tearRect[2] = tearRect[3] * il.getWidth()
							/ il.getHeight() * screenHeight
							/ screenWidth;
					// The offsets scale the rect by where the anchor midpoint sits in the bitmap,
					// so that the anchor lands on the eye midpoint. Here the bitmap's y position
					// sets the x offset and its x position sets the y offset, matching the
					// transposed axes at rotation 90.
					tearRect[0] = 1 - (leftEyeItemB + rightEyeItemB) / 2
							/ screenWidth
							- tearRect[2]
							* (frameSource.getBitmap().getHeight() - (landmark[0].y + landmark[1].y) / 2)
							/ frameSource.getBitmap().getHeight();
					tearRect[1] = 1 - (leftEyeItemA + rightEyeItemA) / 2
							/ screenHeight
							- tearRect[3]
							* (frameSource.getBitmap().getWidth() - (landmark[0].x + landmark[1].x) / 2)
							/ frameSource.getBitmap().getWidth();

					il.setCenter(new float[] {
							1 - (leftEyeItemB + rightEyeItemB) / 2
									/ screenWidth,
							1 - (leftEyeItemA + rightEyeItemA) / 2
									/ screenHeight });
					il.setScreenWidth(screenWidth);
					il.setScreenHeight(screenHeight);

				}
				// setRect is called here only at rotation 90. At rotation 0, the block below sets
				// the rect instead, and at other rotations the rect is left as it was.
				if (!mirrored && rotation == 90) {
					il.setRect(new float[] { 1 - tearRect[0] - tearRect[2],
							tearRect[1], tearRect[2], tearRect[3] });
							il.setCenter(new float[] {(leftEyeItemB + rightEyeItemB) / 2 / screenWidth,
									1 - (leftEyeItemA + rightEyeItemA) / 2/ screenHeight });
				} else {
					if (mirrored && rotation == 90) {
						il.setRect(tearRect);
					}
				}
				// At rotation 0, the axes swap: even entries divide by screenWidth and odd entries
				// by screenHeight. The width is computed first and the height derived from it.
				// setRect runs here whatever the mirroring is.
				if(rotation == 0){
			
			            tearRect[2] = (float) Math.sqrt((leftEyeItemB - rightEyeItemB)* (leftEyeItemB - rightEyeItemB)/ screenHeight / screenHeight
			            		+ (leftEyeItemA - rightEyeItemA)
								* (leftEyeItemA - rightEyeItemA)
								/ screenWidth / screenWidth)
								/ (float) Math.sqrt((landmark[0].x - landmark[1].x)
										* (landmark[0].x - landmark[1].x)
										+ (landmark[0].y - landmark[1].y)
										* (landmark[0].y - landmark[1].y)) * frameSource
								.getBitmap().getWidth();
	
						tearRect[3] = tearRect[2] * il.getWidth()
								/ il.getHeight() * screenWidth /screenHeight;
				
						// The offsets subtract the anchor's share of the size measured from the
						// bitmap's top-left corner, with no subtraction from 1, so this placement
						// is not flipped.
						tearRect[1] = (leftEyeItemB + rightEyeItemB) / 2
								/ screenHeight
								- tearRect[3]
								* ((landmark[0].y + landmark[1].y) / 2)
								/ frameSource.getBitmap().getHeight();
			
						tearRect[0] = (leftEyeItemA + rightEyeItemA) / 2
								/ screenWidth
								- tearRect[2]
								* (landmark[0].x + landmark[1].x) / 2
								/ frameSource.getBitmap().getWidth();
						il.setCenter(new float[] {(leftEyeItemA + rightEyeItemA) / 2 / screenWidth,
								(leftEyeItemB + rightEyeItemB) / 2/ screenHeight });
						il.setScreenWidth(screenWidth);
						il.setScreenHeight(screenHeight);
						il.setRect(tearRect);
					}

				if (hiddenState != 0) {
					il.setTrackingState(0);
				}
				break;
			}
			break;
		}

		// These types anchor on a single landmark, landmark[2], instead of the midpoint of
		// landmark[0] and landmark[1]. They are positioned at entries 22 and 23 and sized by the
		// eye distance, so landmark needs at least three entries.
		case FACE_NOSE_A:
		case LEFT_CHEEK_L:
		case RIGHT_CHEEK_M:
			 {
			ImageLayer il = null;
			for (int i = layers.size() - 1; i >= 0; i--) {
				if (layers.get(i) instanceof ImageLayer) {
					il = (ImageLayer) layers.get(i);
					break;
				}
			}

			if (il != null) {
				if (hiddenState != 0) {
					il.setTrackingState(0);
					break;
				}
				if (!(faceRect != null && frameSource.getResNum() > 0)) {
					il.setTrackingState(0);
					break;
				}
				long startTime = System.currentTimeMillis();
				if ((frameIndex2 % frameSource.getResNum()) == 0 || timeDrop) {
					MediaEngine.getInstance().resetFlvPlayRes(
							frameIndex2 % frameSource.getResNum());
				}
				int[] pixels = frameSource.getPixels();

				if (pixels == null || pixels.length == 0) {
					return;
				}
				int res = MediaEngine.getInstance().decodeFlvPlayRes(pixels);
				if (res != 0) {
					return;
				}
				long endTime = System.currentTimeMillis();
				il.setPixels(IntBuffer.wrap(pixels), frameSource.getWidth(),
						frameSource.getHeight());
				float leftEye = (float) (points[41] - points[29])
						/ (points[40] - points[28]);

				float rightEye = (float) (points[49] - points[45])
						/ (points[48] - points[44]);
				float noseHeight = (float) (points[19] - points[13])
						/ (points[18] - points[12]);

		
				if (!mirrored) {
					il.setAngle(-(leftEye + rightEye + noseHeight) / 3);
				} else if (mirrored && rotation == 90) {
					il.setAngle((leftEye + rightEye + noseHeight) / 3);
				} else if (mirrored && rotation == 0) {
					il.setAngle(-(leftEye + rightEye + noseHeight) / 3);
				}
				
				float leftEyeItemA = (points[28] + points[30] + points[32] + points[34]) / 4f;

				float leftEyeItemB = (points[29] + points[31] + points[33] + points[35]) / 4f;

				float rightEyeItemA = (points[36] + points[38] + points[40] + points[42]) / 4f;

				float rightEyeItemB = (points[37] + points[39] + points[41] + points[43]) / 4f;

				leftEye = 180*leftEye / 3.1415925f;
				rightEye = 180*rightEye / 3.1415925f;
				noseHeight = 180*noseHeight / 3.1415925f;
				Log.e("show", "angle1:" + leftEye + "angle2:" + rightEye
						+ "angle3:" + noseHeight);
			
				il.setTrackingState(1);

				PointF[] landmark = frameSource.getPoints();

				if (rotation == 90) {

					tearRect[3] = (float) Math.sqrt((leftEyeItemB - rightEyeItemB)
							* (leftEyeItemB - rightEyeItemB)
							/ screenWidth / screenWidth
							+ (leftEyeItemA - rightEyeItemA)
							* (leftEyeItemA - rightEyeItemA)
							/ screenHeight / screenHeight)
							/ (float) Math.sqrt((landmark[0].x - landmark[1].x)
									* (landmark[0].x - landmark[1].x)
									+ (landmark[0].y - landmark[1].y)
									* (landmark[0].y - landmark[1].y)) * frameSource
							.getBitmap().getWidth();

					tearRect[2] = tearRect[3] * il.getWidth()
							/ il.getHeight() * screenHeight
							/ screenWidth;
					// landmark[2]'s position in the bitmap sets how far the rect reaches back from
					// the target point, so that this anchor lands on entries 23 and 22.
					tearRect[0] = 1 - points[23]
							/ screenWidth
							- tearRect[2]
							* (frameSource.getBitmap().getHeight() - landmark[2].y)
							/ frameSource.getBitmap().getHeight();
		
					tearRect[1] = 1 - points[22]
							/ screenHeight
							- tearRect[3]
							* (frameSource.getBitmap().getWidth() - (landmark[2].x) )
							/ frameSource.getBitmap().getWidth();
	

					il.setCenter(new float[] {1 - points[23] / screenWidth,
							 1 - points[22]
									/ screenHeight });
					il.setScreenWidth(screenWidth);
					il.setScreenHeight(screenHeight);
				}
				
				if (!mirrored && rotation ==90) {
					il.setRect(new float[] { 1 - tearRect[0] - tearRect[2],
							tearRect[1], tearRect[2], tearRect[3] });
							il.setCenter(new float[] {points[23] / screenWidth,
									1 - points[22] / screenHeight });

				} else {
					if (mirrored && rotation == 90) {
						il.setRect(tearRect);
					}
				}
				
				if(rotation == 0){
									
				            tearRect[2] = (float) Math.sqrt((leftEyeItemB - rightEyeItemB)* (leftEyeItemB - rightEyeItemB)/ screenHeight / screenHeight
				            		+ (leftEyeItemA - rightEyeItemA)
									* (leftEyeItemA - rightEyeItemA)
									/ screenWidth / screenWidth)
									/ (float) Math.sqrt((landmark[0].x - landmark[1].x)
											* (landmark[0].x - landmark[1].x)
											+ (landmark[0].y - landmark[1].y)
											* (landmark[0].y - landmark[1].y)) * frameSource
									.getBitmap().getWidth();
		
							tearRect[3] = tearRect[2] * il.getWidth()
									/ il.getHeight() * screenWidth /screenHeight;
					
							// At rotation 0, entry 23 is divided by screenHeight and entry 22 by
							// screenWidth, which is the reverse of the rotation 90 pairing above.
							tearRect[1] =  points[23]
									/ screenHeight
									- tearRect[3]
									* ( landmark[2].y)
									/ frameSource.getBitmap().getHeight();
				
							tearRect[0] = points[22]
									/ screenWidth
									- tearRect[2]
									* (landmark[2].x) 
									/ frameSource.getBitmap().getWidth();
							il.setCenter(new float[] {points[22] / screenWidth,
									points[23] / screenHeight });
							il.setScreenWidth(screenWidth);
							il.setScreenHeight(screenHeight);
							il.setRect(tearRect);
				
					}
	
				break;
			}
			break;
		}

		// Sized by the distance between entries (1, 0) and (9, 8), and centered on their midpoint.
		// Unlike the groups above, the mirrored/non-mirrored setRect below runs at every rotation,
		// using whatever tearRect last held.
		case EARS_D: {
			ImageLayer il = null;
			for (int i = layers.size() - 1; i >= 0; i--) {
				if (layers.get(i) instanceof ImageLayer) {
					il = (ImageLayer) layers.get(i);
					break;
				}
			}

			if (il != null) {
				if (hiddenState != 0) {
					il.setTrackingState(0);
					break;
				}
				long startTime = System.currentTimeMillis();
				// The time is read before this check, but otherwise the gating order is the same
				// as in the other branches.
				if (!(faceRect != null && frameSource.getResNum() > 0)) {
					il.setTrackingState(0);
					break;
				}
				if ((frameIndex2 % frameSource.getResNum()) == 0 || timeDrop) {
					MediaEngine.getInstance().resetFlvPlayRes(
							frameIndex2 % frameSource.getResNum());
				}
				int[] pixels = frameSource.getPixels();

				if (pixels == null || pixels.length == 0) {
					return;
				}
				int res = MediaEngine.getInstance().decodeFlvPlayRes(pixels);
				if (res != 0) {
					return;
				}
				long endTime = System.currentTimeMillis();
				il.setPixels(IntBuffer.wrap(pixels), frameSource.getWidth(),
						frameSource.getHeight());
				float leftEye = (float) (points[41] - points[29])
						/ (points[40] - points[28]);

				float rightEye = (float) (points[49] - points[45])
						/ (points[48] - points[44]);
				float noseHeight = (float) (points[19] - points[13])
						/ (points[18] - points[12]);
				if (!mirrored) {
					il.setAngle(-(leftEye + rightEye + noseHeight) / 3);
				} else if (mirrored && rotation == 90) {
					il.setAngle((leftEye + rightEye + noseHeight) / 3);
				} else if (mirrored && rotation == 0) {
					il.setAngle(-(leftEye + rightEye + noseHeight) / 3);
				}

				leftEye = 180*leftEye / 3.1415925f;
				rightEye = 180*rightEye / 3.1415925f;
				noseHeight = 180*noseHeight / 3.1415925f;
				Log.d("Merry", "angle1:" + leftEye + "angle2:" + rightEye
						+ "angle3:" + noseHeight);
				il.setTrackingState(1);

				PointF[] landmark = frameSource.getPoints();

				if (rotation == 90) {

					tearRect[3] = (float) Math.sqrt((float) (points[9] - points[1])
							* (points[9] - points[1]) / screenWidth / screenWidth
							+ (float) (points[8] - points[0]) * (points[8] - points[0])
							/ screenHeight / screenHeight)
							/ (float) Math.sqrt((landmark[0].x - landmark[1].x)
									* (landmark[0].x - landmark[1].x)
									+ (landmark[0].y - landmark[1].y)
									* (landmark[0].y - landmark[1].y)) * frameSource
							.getBitmap().getWidth();

					tearRect[2] = tearRect[3] * il.getWidth()
							/ il.getHeight() * screenHeight
							/ screenWidth;
					tearRect[0] = 1 - (points[9] + points[1]) / 2f
							/ screenWidth
							- tearRect[2]
							* (frameSource.getBitmap().getHeight() - (landmark[0].y + landmark[1].y) / 2)
							/ frameSource.getBitmap().getHeight();
					tearRect[1] = 1 - (points[8] + points[0]) / 2f
							/ screenHeight
							- tearRect[3]
							* (frameSource.getBitmap().getWidth() - (landmark[0].x + landmark[1].x) / 2)
							/ frameSource.getBitmap().getWidth();
					il.setCenter(new float[] {
							1 - (points[9] + points[1]) / 2f / screenWidth,
							1 - (points[8] + points[0]) / 2f
									/ screenHeight });
					il.setScreenWidth(screenWidth);
					il.setScreenHeight(screenHeight);
				}
				// At rotation 0, this call sets a rect from the previous tearRect contents, and
				// the block below then recomputes the rect and sets it again.
				if (!mirrored) {
					il.setRect(new float[] { 1 - tearRect[0] - tearRect[2],
							tearRect[1], tearRect[2], tearRect[3] });
							il.setCenter(new float[] {
									(points[9] + points[1]) / 2f / screenWidth,
									1 - (points[8] + points[0]) / 2f / screenHeight });

				} else {
					il.setRect(tearRect);
				}

				if(rotation == 0){
									
				            tearRect[2] = (float) Math.sqrt((float) (points[9] - points[1])* (points[9] - points[1])/ screenHeight / screenHeight
				            		+ (float) (points[8] - points[0])
									* (points[8] - points[0])
									/ screenWidth / screenWidth)
									/ (float) Math.sqrt((landmark[0].x - landmark[1].x)
											* (landmark[0].x - landmark[1].x)
											+ (landmark[0].y - landmark[1].y)
											* (landmark[0].y - landmark[1].y)) * frameSource
									.getBitmap().getWidth();
		
							tearRect[3] = tearRect[2] * il.getWidth()
									/ il.getHeight() * screenWidth /screenHeight;
					
							tearRect[1] = (points[9] + points[1])/2f 
									/ screenHeight
									- tearRect[3]
									* ((landmark[0].y + landmark[1].y) / 2) 
									/ frameSource.getBitmap().getHeight();
				
							tearRect[0] = (points[8] + points[0])/2f 
									/ screenWidth
									- tearRect[2]
									* (landmark[0].x + landmark[1].x) / 2
									/ frameSource.getBitmap().getWidth();
							il.setCenter(new float[] {(points[8] + points[0])/2f / screenWidth,
									(points[9] + points[1])/2f / screenHeight });
							il.setScreenWidth(screenWidth);
							il.setScreenHeight(screenHeight);
							il.setRect(tearRect);
				
					}
				break;
			}
			break;
		}

		// Sized by the distance between entries (13, 12) and (19, 18) and centered on their
		// midpoint, with the same rotation 90 and rotation 0 handling as EARS_D.
		case EYEBROWS_B:
		case HAIR_H:
		case HEAD_J: {
			ImageLayer il = null;
			for (int i = layers.size() - 1; i >= 0; i--) {
				if (layers.get(i) instanceof ImageLayer) {
					il = (ImageLayer) layers.get(i);
					break;
				}
			}
			if (il != null) {
				if (hiddenState != 0) {
					il.setTrackingState(0);
					break;
				}
				if (!(faceRect != null && frameSource.getResNum() > 0)) {
					il.setTrackingState(0);
					break;
				}
				long startTime = System.currentTimeMillis();
				if ((frameIndex2 % frameSource.getResNum()) == 0 || timeDrop) {
					MediaEngine.getInstance().resetFlvPlayRes(
							frameIndex2 % frameSource.getResNum());
				}
				int[] pixels = frameSource.getPixels();

				if (pixels == null || pixels.length == 0) {
					return;
				}
				int res = MediaEngine.getInstance().decodeFlvPlayRes(pixels);
				if (res != 0) {
					return;
				}
				long endTime = System.currentTimeMillis();
				il.setPixels(IntBuffer.wrap(pixels), frameSource.getWidth(),
						frameSource.getHeight());
				float leftEye = (float) (points[41] - points[29])
						/ (points[40] - points[28]);
	
				float rightEye = (float) (points[49] - points[45])
						/ (points[48] - points[44]);
				float noseHeight = (float) (points[19] - points[13])
						/ (points[18] - points[12]);
				if (!mirrored) {
					il.setAngle(-(leftEye + rightEye + noseHeight) / 3);
				} else if (mirrored && rotation == 90) {
					il.setAngle((leftEye + rightEye + noseHeight) / 3);
				} else if (mirrored && rotation == 0) {
					il.setAngle(-(leftEye + rightEye + noseHeight) / 3);
				}
				
				leftEye = 180*leftEye / 3.1415925f;
				rightEye = 180*rightEye / 3.1415925f;
				noseHeight = 180*noseHeight / 3.1415925f;
				Log.d("Merry", "angle1:" + leftEye + "angle2:" + rightEye
						+ "angle3:" + noseHeight);

				il.setTrackingState(1);

				PointF[] landmark = frameSource.getPoints();
				if (rotation == 90) {

					tearRect[3] = (float) Math.sqrt((float) (points[19] - points[13])
							* (points[19] - points[13]) / screenWidth / screenWidth
							+ (float) (points[18] - points[12]) * (points[18] - points[12])
							/ screenHeight / screenHeight)
							/ (float) Math.sqrt((landmark[0].x - landmark[1].x)
									* (landmark[0].x - landmark[1].x)
									+ (landmark[0].y - landmark[1].y)
									* (landmark[0].y - landmark[1].y)) * frameSource
							.getBitmap().getWidth();

					tearRect[2] = tearRect[3] * il.getWidth()
							/ il.getHeight() * screenHeight
							/ screenWidth;
		
					tearRect[0] = 1 - (points[19] + points[13]) / 2f
							/ screenWidth
							- tearRect[2]
							* (frameSource.getBitmap().getHeight() - (landmark[0].y + landmark[1].y) / 2)
							/ frameSource.getBitmap().getHeight();
					tearRect[1] = 1 - (points[18] + points[12]) / 2f
							/ screenHeight
							- tearRect[3]
							* (frameSource.getBitmap().getWidth() - (landmark[0].x + landmark[1].x) / 2)
							/ frameSource.getBitmap().getWidth();
					il.setCenter(new float[] {
							1 - (points[19] + points[13]) / 2f / screenWidth,
							1 - (points[18] + points[12]) / 2f
									/ screenHeight });
					il.setScreenWidth(screenWidth);
					il.setScreenHeight(screenHeight);
				}

				// The rect is set at every rotation here as well, before rotation 0 replaces it
				// below.
				if (!mirrored) {
					il.setRect(new float[] { 1 - tearRect[0] - tearRect[2],
							tearRect[1], tearRect[2], tearRect[3] });
							il.setCenter(new float[] {
									(points[19] + points[13]) / 2f / screenWidth,
									1 - (points[18] + points[12]) / 2f / screenHeight });

				} else {
					il.setRect(tearRect);
				}
				
				if(rotation == 0){
					
		            tearRect[2] = (float) Math.sqrt((float) (points[19] - points[13])* (points[19] - points[13])/ screenHeight / screenHeight
		            		+ (float) (points[18] - points[12])
							* (points[18] - points[12])
							/ screenWidth / screenWidth)
							/ (float) Math.sqrt((landmark[0].x - landmark[1].x)
									* (landmark[0].x - landmark[1].x)
									+ (landmark[0].y - landmark[1].y)
									* (landmark[0].y - landmark[1].y)) * frameSource
							.getBitmap().getWidth();
	
					tearRect[3] = tearRect[2] * il.getWidth()
							/ il.getHeight() * screenWidth /screenHeight;
			
					tearRect[1] = (points[19] + points[13])/2f 
							/ screenHeight
							- tearRect[3]
							* ((landmark[0].y + landmark[1].y) / 2) 
							/ frameSource.getBitmap().getHeight();
		
					tearRect[0] = (points[18] + points[12])/2f 
							/ screenWidth
							- tearRect[2]
							* (landmark[0].x + landmark[1].x) / 2
							/ frameSource.getBitmap().getWidth();
					il.setCenter(new float[] {(points[18] + points[12])/2f / screenWidth,
							(points[19] + points[13])/2f / screenHeight });
					il.setScreenWidth(screenWidth);
					il.setScreenHeight(screenHeight);
					il.setRect(tearRect);
		
			}
				break;
			}
			break;
		}

		// Sized by the distance between entries (45, 44) and (49, 48) and centered on their
		// midpoint. Like the eye group, the first setRect is made only at rotation 90.
		case MOUTH_F: {
			ImageLayer il = null;
			for (int i = layers.size() - 1; i >= 0; i--) {
				if (layers.get(i) instanceof ImageLayer) {
					il = (ImageLayer) layers.get(i);
					break;
				}
			}
			if (il != null) {
				if (hiddenState != 0) {
					il.setTrackingState(0);
					break;
				}
				if (!(faceRect != null && frameSource.getResNum() > 0)) {
					il.setTrackingState(0);
					break;
				}
				long startTime = System.currentTimeMillis();
				if ((frameIndex2 % frameSource.getResNum()) == 0 || timeDrop) {
					MediaEngine.getInstance().resetFlvPlayRes(
							frameIndex2 % frameSource.getResNum());
				}
				int[] pixels = frameSource.getPixels();

				if (pixels == null || pixels.length == 0) {
					return;
				}
				int res = MediaEngine.getInstance().decodeFlvPlayRes(pixels);
				if (res != 0) {
					return;
				}
				long endTime = System.currentTimeMillis();
				il.setPixels(IntBuffer.wrap(pixels), frameSource.getWidth(),
						frameSource.getHeight());

				float leftEye = (float) (points[41] - points[29])
				/ (points[40] - points[28]);

	float rightEye = (float) (points[49] - points[45])
			/ (points[48] - points[44]);
	float noseHeight = (float) (points[19] - points[13])
			/ (points[18] - points[12]);
	if (!mirrored) {
		il.setAngle(-(leftEye + rightEye + noseHeight) / 3);
	} else if (mirrored && rotation == 90) {
		il.setAngle((leftEye + rightEye + noseHeight) / 3);
	} else if (mirrored && rotation == 0) {
		il.setAngle(-(leftEye + rightEye + noseHeight) / 3);
	}
	
				leftEye = 180*leftEye / 3.1415925f;
				rightEye = 180*rightEye / 3.1415925f;
				noseHeight = 180*noseHeight / 3.1415925f;
				Log.d("Merry", "angle1:" + leftEye + "angle2:" + rightEye
						+ "angle3:" + noseHeight);
		
				
				il.setTrackingState(1);
				PointF[] landmark = frameSource.getPoints();

				if (rotation == 90) {

					tearRect[3] = (float) Math.sqrt((float) (points[49] - points[45])
							* (points[49] - points[45]) / screenWidth / screenWidth
							+ (float) (points[48] - points[44]) * (points[48] - points[44])
							/ screenHeight / screenHeight)
							/ (float) Math.sqrt((landmark[0].x - landmark[1].x)
									* (landmark[0].x - landmark[1].x)
									+ (landmark[0].y - landmark[1].y)
									* (landmark[0].y - landmark[1].y)) * frameSource
							.getBitmap().getWidth();

					tearRect[2] = tearRect[3] * il.getWidth()
							/ il.getHeight() * screenHeight
							/ screenWidth;
					tearRect[0] = 1 - (points[49] + points[45]) / 2f
							/ screenWidth
							- tearRect[2]
							* (frameSource.getBitmap().getHeight() - (landmark[0].y + landmark[1].y) / 2)
							/ frameSource.getBitmap().getHeight();
					tearRect[1] = 1 - (points[48] + points[44]) / 2f
							/ screenHeight
							- tearRect[3]
							* (frameSource.getBitmap().getWidth() - (landmark[0].x + landmark[1].x) / 2)
							/ frameSource.getBitmap().getWidth();
					il.setCenter(new float[] {
							1 - (points[49] + points[45]) / 2f / screenWidth,
							1 - (points[48] + points[44]) / 2f
									/ screenHeight });
					il.setScreenWidth(screenWidth);
					il.setScreenHeight(screenHeight);
				}

				if (!mirrored && rotation == 90) {
					il.setRect(new float[] { 1 - tearRect[0] - tearRect[2],
							tearRect[1], tearRect[2], tearRect[3] });
							il.setCenter(new float[] {
									(points[49] + points[45]) / 2f / screenWidth,
									1 - (points[48] + points[44]) / 2f / screenHeight });

				} else {
					if (mirrored && rotation == 90) {
						il.setRect(tearRect);
					}
				}
				if(rotation == 0){
	
						tearRect[2] = (float) Math.sqrt((float) (points[49] - points[45])* (points[49] - points[45])/ screenHeight / screenHeight
			            		+ (float) (points[48] - points[44])
								* (points[48] - points[44])
								/ screenWidth / screenWidth)
								/ (float) Math.sqrt((landmark[0].x - landmark[1].x)
										* (landmark[0].x - landmark[1].x)
										+ (landmark[0].y - landmark[1].y)
										* (landmark[0].y - landmark[1].y)) * frameSource
								.getBitmap().getWidth();
		
						tearRect[3] = tearRect[2] * il.getWidth()
								/ il.getHeight() * screenWidth /screenHeight;
				
						tearRect[1] = (points[49] + points[45])/2f 
								/ screenHeight
								- tearRect[3]
								* ((landmark[0].y + landmark[1].y) / 2) 
								/ frameSource.getBitmap().getHeight();
			
						tearRect[0] = (points[48] + points[44])/2f 
								/ screenWidth
								- tearRect[2]
								* (landmark[0].x + landmark[1].x) / 2
								/ frameSource.getBitmap().getWidth();
						il.setCenter(new float[] {(points[48] + points[44])/2f / screenWidth,
								(points[49] + points[45])/2f / screenHeight });
						il.setScreenWidth(screenWidth);
						il.setScreenHeight(screenHeight);
						il.setRect(tearRect);
						}

				break;
			}
			break;
		}
		// Scaled and offset by the eye distance like the eye group. At rotation 90, however, the
		// center is placed at entries 5 and 4, while at rotation 0 both the rect and the center
		// follow the eye midpoint.
		case CHIN_G:
		case UNDER_CHIN_K: {
			ImageLayer il = null;
			for (int i = layers.size() - 1; i >= 0; i--) {
				if (layers.get(i) instanceof ImageLayer) {
					il = (ImageLayer) layers.get(i);
					break;
				}
			}
			if (il != null) {
				if (hiddenState != 0) {
					il.setTrackingState(0);
					break;
				}
				if (!(faceRect != null && frameSource.getResNum() > 0)) {
					il.setTrackingState(0);
					break;
				}
				long startTime = System.currentTimeMillis();
				if ((frameIndex2 % frameSource.getResNum()) == 0 || timeDrop) {
					MediaEngine.getInstance().resetFlvPlayRes(
							frameIndex2 % frameSource.getResNum());
				}
				int[] pixels = frameSource.getPixels();

				if (pixels == null || pixels.length == 0) {
					return;
				}
				int res = MediaEngine.getInstance().decodeFlvPlayRes(pixels);
				if (res != 0) {
					return;
				}
				long endTime = System.currentTimeMillis();
				il.setPixels(IntBuffer.wrap(pixels), frameSource.getWidth(),
						frameSource.getHeight());
				float leftEye = (float) (points[41] - points[29])
						/ (points[40] - points[28]);

				float rightEye = (float) (points[49] - points[45])
						/ (points[48] - points[44]);
				float noseHeight = (float) (points[19] - points[13])
						/ (points[18] - points[12]);
				if (!mirrored) {
					il.setAngle(-(leftEye + rightEye + noseHeight) / 3);
				} else if (mirrored && rotation == 90) {
					il.setAngle((leftEye + rightEye + noseHeight) / 3);
				} else if (mirrored && rotation == 0) {
					il.setAngle(-(leftEye + rightEye + noseHeight) / 3);
				}

				float leftEyeItemA = (points[28] + points[30] + points[32] + points[34]) / 4f;

				float leftEyeItemB = (points[29] + points[31] + points[33] + points[35]) / 4f;

				float rightEyeItemA = (points[36] + points[38] + points[40] + points[42]) / 4f;

				float rightEyeItemB = (points[37] + points[39] + points[41] + points[43]) / 4f;

				leftEye = 180*leftEye / 3.1415925f;
				rightEye = 180*rightEye / 3.1415925f;
				noseHeight = 180*noseHeight / 3.1415925f;
				Log.d("Merry", "angle1:" + leftEye + "angle2:" + rightEye
						+ "angle3:" + noseHeight);

				il.setTrackingState(1);

				PointF[] landmark = frameSource.getPoints();

				if (rotation == 90) {

					tearRect[3] = (float) Math.sqrt((leftEyeItemB - rightEyeItemB)
							* (leftEyeItemB - rightEyeItemB)
							/ screenWidth / screenWidth
							+ (leftEyeItemA - rightEyeItemA)
							* (leftEyeItemA - rightEyeItemA)
							/ screenHeight / screenHeight)
							/ (float) Math.sqrt((landmark[0].x - landmark[1].x)
									* (landmark[0].x - landmark[1].x)
									+ (landmark[0].y - landmark[1].y)
									* (landmark[0].y - landmark[1].y)) * frameSource
							.getBitmap().getWidth();

					tearRect[2] = tearRect[3] * il.getWidth()
							/ il.getHeight() * screenHeight
							/ screenWidth;
					tearRect[0] = 1 - (leftEyeItemB + rightEyeItemB) / 2
							/ screenWidth
							- tearRect[2]
							* (frameSource.getBitmap().getHeight() - (landmark[0].y + landmark[1].y) / 2)
							/ frameSource.getBitmap().getHeight();
					tearRect[1] = 1 - (leftEyeItemA + rightEyeItemA) / 2
							/ screenHeight
							- tearRect[3]
							* (frameSource.getBitmap().getWidth() - (landmark[0].x + landmark[1].x) / 2)
							/ frameSource.getBitmap().getWidth();

					// Only the center uses entries 5 and 4. The rect above is still anchored at
					// the eye midpoint.
					il.setCenter(new float[] {
							1 - (points[5]) / screenWidth,
							1 - (points[4]) / screenHeight });
					il.setScreenWidth(screenWidth);
					il.setScreenHeight(screenHeight);
				}

				if (!mirrored && rotation == 90) {
					il.setRect(new float[] { 1 - tearRect[0] - tearRect[2],
							tearRect[1], tearRect[2], tearRect[3] });
							il.setCenter(new float[] {points[5] / screenWidth,
									1 - points[4] / screenHeight });

				} else {
					if (mirrored && rotation == 90) {
						il.setRect(tearRect);
					}
				}

				if(rotation == 0){
			
			            tearRect[2] = (float) Math.sqrt((leftEyeItemB - rightEyeItemB)* (leftEyeItemB - rightEyeItemB)/ screenHeight / screenHeight
			            		+ (leftEyeItemA - rightEyeItemA)
								* (leftEyeItemA - rightEyeItemA)
								/ screenWidth / screenWidth)
								/ (float) Math.sqrt((landmark[0].x - landmark[1].x)
										* (landmark[0].x - landmark[1].x)
										+ (landmark[0].y - landmark[1].y)
										* (landmark[0].y - landmark[1].y)) * frameSource
								.getBitmap().getWidth();
	
						tearRect[3] = tearRect[2] * il.getWidth()
								/ il.getHeight() * screenWidth /screenHeight;
				
						tearRect[1] = (leftEyeItemB + rightEyeItemB) / 2
								/ screenHeight
								- tearRect[3]
								* ((landmark[0].y + landmark[1].y) / 2)
								/ frameSource.getBitmap().getHeight();
			
						tearRect[0] = (leftEyeItemA + rightEyeItemA) / 2
								/ screenWidth
								- tearRect[2]
								* (landmark[0].x + landmark[1].x) / 2
								/ frameSource.getBitmap().getWidth();
						il.setCenter(new float[] {(leftEyeItemA + rightEyeItemA) / 2 / screenWidth,
								(leftEyeItemB + rightEyeItemB) / 2/ screenHeight });
						il.setScreenWidth(screenWidth);
						il.setScreenHeight(screenHeight);
						il.setRect(tearRect);
				}
				break;
			}
			break;
		}
		default:
			break;
		}
		// The background animation goes into the last FilterLayer, so in a MERRY layout this is
		// the same layer as layer B above.
		if (hasMaskLayer) {
			FilterLayer fl = null;
			// Get Filter Layer
			for (int i = layers.size() - 1; i >= 0; i--) {
				if (layers.get(i) instanceof FilterLayer) {
					fl = (FilterLayer) layers.get(i);
					break;
				}
			}
			if (fl == null) {
				return;
			}
			// Returning on zero background frames avoids a modulo by zero. It also skips the
			// overlay block below.
			if (frameSource.getBackgroundResNum() == 0) {
				return;
			}
	
			long startTime = System.currentTimeMillis();
			// The seek rule is the same as for sticker frames. With 25 background frames,
			// frameIndex2 = 75 seeks to 0, and a timeDrop at 80 seeks to 5.
			if ((frameIndex2 % frameSource.getBackgroundResNum()) == 0 || timeDrop) {
	
				MediaEngine.getInstance().resetFlvPlayBk(
						frameIndex2 % frameSource.getBackgroundResNum());
			}
			int[] bkPixels = null;
			bkPixels = frameSource.getBackgroundPixels();
			if (bkPixels == null || bkPixels.length == 0) {
				return;
			}
	
			// A non-zero decode result returns before the background pixels are set, and before
			// the overlay step.
			int res = MediaEngine.getInstance().decodeFlvPlayBk(bkPixels);
			if (res != 0) {
	
	
				return;
			}
			long endTime = System.currentTimeMillis();
	
			fl.setPixels(IntBuffer.wrap(bkPixels), frameSource.getBkWidth(),
					frameSource.getBkHeight());
			// At rotation 90, the layer fills the screen height, and its width keeps the aspect
			// ratio. A 1080 x 1280 layer on a 720 x 1280 screen gets a width of 1080 / 1280 × 1280
			// / 720 = 1.5. Mirrored anchors it at the right edge (x = -0.5), and non-mirrored at
			// the left (x = 0).
			if (mirrored && rotation == 90) {
	
				layerRectA[3] = 1;
				layerRectA[2] = layerRectA[3] * fl.getWidth()
						/ fl.getHeight() * screenHeight
						/ screenWidth;
				layerRectA[0] = 1 - layerRectA[2];
				layerRectA[1] = 0;
			} else if (!mirrored && rotation == 90) {
	
				layerRectA[3] = 1;
				layerRectA[2] = layerRectA[3] * fl.getWidth()
						/ fl.getHeight() * screenHeight
						/ screenWidth;
				layerRectA[0] = 0;
				layerRectA[1] = 0;
			} else if (rotation == 0) {
	
				// At rotation 0, the layer fills the screen width instead. The same layer gets a
				// height of 1080 / 1280 × 720 / 1280 ≈ 0.475 at the top-left.
				layerRectA[2] = 1;
				layerRectA[3] = layerRectA[2] * fl.getWidth()
						/ fl.getHeight() * screenWidth / screenHeight;
	
				layerRectA[0] = 0;
				layerRectA[1] = 0;
			}
	
			// At rotations other than 0 and 90, layerRectA keeps its previous values and is set
			// again as it is.
			fl.setRect(layerRectA);
		}

		// This step runs whenever applyLayers gets this far, even with no sticker type and no mask
		// layer. If there is no OverlayLayer, it stops.
		OverlayLayer gl = null;
		// Get Overlay Layer
		for (int i = layers.size() - 1; i >= 0; i--) {
			if (layers.get(i) instanceof OverlayLayer) {
				gl = (OverlayLayer) layers.get(i);

				break;
			}
		}

		if (gl == null) {
			return;
		}

		{
			// This uses the mirror image of the background rule: mirrored anchors at the left, and
			// non-mirrored at the right (x = 1 - width).
			if (mirrored && rotation == 90) {
				layerRectB[3] = 1;
				layerRectB[2] = layerRectB[3] * gl.getWidth()
						/ gl.getHeight() * screenHeight
						/ screenWidth;

				layerRectB[0] = 0;
				layerRectB[1] = 0;
			} else if (!mirrored && rotation == 90) {

				layerRectB[3] = 1;
				layerRectB[2] = layerRectB[3] * gl.getWidth()
						/ gl.getHeight() * screenHeight
						/ screenWidth;
				layerRectB[0] = 1 - layerRectB[2];
				layerRectB[1] = 0;
			} else if (rotation == 0) {
				// At rotation 0, the overlay fills the width and sits on the bottom edge. A height
				// of 0.475 gives y = 1 - 0.475 = 0.525.
				layerRectB[2] = 1;
				layerRectB[3] = layerRectB[2] * gl.getWidth()
						/ gl.getHeight() * screenWidth / screenHeight;

				layerRectB[0] = 0;
				layerRectB[1] = 1 - layerRectB[3];
			}

			gl.setRect(layerRectB);
		}

	}

	/**
	 * Read only by the MERRY branch, which shifts layers A and B by 1/8 when it is set.
	 */
	public static void setOffsetEnabled(boolean value) {
		offsetEnabled = value;
	}

	/**
	 * Runs detection on the given frame and returns the detector's last rectangles. faceDetector
	 * must already be set.
	 */
	public static int[] detectFaces(Bitmap camFrame) {

		faceDetector.detectFaces(camFrame);

		return faceDetector.getLastRects();
	}

	/**
	 * The native face layer needs the native face renderer, which is not part of this build, so
	 * no device gets it.
	 */
	public static boolean isCr4Device() {
		return false;
	}

	/**
	 * Keeps the context for the sticker state.
	 */
	public static void init(Context c) {
		// Same assignment as setContext; whichever call runs last wins.
		context = c;
	}

	/**
	 * Only 0 and 90 select layout branches in applyLayers.
	 */
	public static void setRotation(int r) {
		rotation = r;
	}

	public static void setMirrored(boolean b) {
		mirrored = b;
	}

	/**
	 * Until this is set to true, applySticker returns at once and leaves every layer untouched.
	 */
	public static void setFaceTracking(boolean b) {
		faceTracking = b;
	}

	public static void setStickerType(StickerType stickerEnum) {
		stickerType = stickerEnum;
	}

	/**
	 * Any non-zero value makes each ImageLayer branch set tracking state 0 and stop before
	 * decoding. The mask and overlay layers are still updated.
	 */
	public static void setHiddenState(int state) {
		hiddenState = state;
	}

}
