/*
 * Positions and orients face-tracked sticker layers inside a group layer once per video frame.
 * process() checks the enabled flag, the GroupLayer type and the tracking mode, then hands the
 * layer list to updateStickers(). That method picks one sticker layer by scanning from the end of
 * the list, refreshes its pixels from the MediaEngine resource decoder, and sets its visibility,
 * angle, center and rectangle from the face box and the landmark array. The geometry depends on
 * state set beforehand through the setters: frame size, mirroring, rotation, sticker type and the
 * StickerState supplied by setFrameData(). After the sticker branch, the last FilterLayer can
 * receive a decoded background frame, and the last OverlayLayer is fitted to a frame edge; the
 * rects these steps store in faceRectA and faceRectB are what the MERRY branch reuses on the next
 * call.
 */
package com.meltavex.filter.gpuimage;

import android.graphics.PointF;
import android.util.Log;

import com.meltavex.filter.gpuimage.util.StickerState;
import com.meltavex.filter.gpuimage.util.FaceDetector;
import com.meltavex.videoaudio.sdk.MediaEngine;

import java.nio.IntBuffer;
import java.util.List;

public class FilterTuner {
    private String tuningTag = "GPUImageTuningParameterNew";
    private FilterMode trackingMode;
    private StickerType stickerType = StickerType.NO_STICKER;
    private float frameWidth;
    private float frameHeight;
	/**
	 * Fetched once when the object is built. Its hold counter must exceed 1 before the MERRY,
	 * RED_ENVELOPE and TEARS stickers show, and a nonzero rotation field on it hides the MERRY
	 * sticker.
	 */
	private FaceDetector config = StickerFilter.getFaceDetector();
    /**
     * Only the values 0 and 90 select layout code below. For other values the rotation-specific
     * blocks are skipped, so their rectangles and the background and overlay rects are not
     * recomputed.
     */
    private int rotation;
	/**
	 * Any nonzero value hides the sticker in every branch except MERRY, and it does so before any
	 * decoding happens.
	 */
	private   int lockState = 0;
	/**
	 * When false, the face-box and rotation-90 layouts pass x as 1 - x - width and take the center
	 * x without the 1 - flip; it also flips the sign of the landmark angle.
	 */
	private boolean mirrored ;
	/**
	 * When true, MERRY's two ear rects are shifted by 0.125 in opposite directions, and the
	 * direction depends on mirroring.
	 */
	private boolean useOffset = false;
	private boolean enabledFlag = false;
	/**
	 * Both values are divisors in every normalization below, so they must be set, and nonzero,
	 * before process() runs; a zero gives infinite or NaN coordinates from float division rather
	 * than an exception.
	 */
	public void setFrameSize(float width, float height) {
		this.frameWidth = width;
		this.frameHeight = height;
	}

	public void setLockState(int lockState2) {
		lockState = lockState2;
	}

	/**
	 * The type picks the branch in updateStickers(). A type with no case there, such as the
	 * initial NO_STICKER, only runs the background and overlay steps.
	 */
	public void setStickerType(StickerType type) {
		stickerType = type;
	}

	/**
	 * Must be set before an enabled process() call reaches the mode switch, because switching on a
	 * null enum throws NullPointerException.
	 */
	public void setTrackingMode(FilterMode mode) {
		trackingMode = mode;
	}

	// rects are (x, y, width, height) in frame-relative units
	private float[] stickerRect = new float[] { 0.0f, 0.0f, 0.0f, 0.0f };
	/**
	 * Scratch rectangle rewritten by every landmark branch. The mirrored and rotation-0 paths hand
	 * this same array to setRect, while the non-mirrored face-flip paths pass a fresh array.
	 */
	private float[] meshRect = new float[] { 0.0f, 0.0f, 0.0f, 0.0f };
	/**
	 * Background-layer rect filled by the secondary step and, cloned, used as MERRY's left-ear
	 * rect on the next call; it stays all zeros until the secondary step first runs at rotation 0
	 * or 90.
	 */
	private float[] faceRectA = new float[] { 0.0f, 0.0f, 0.0f, 0.0f };
	/**
	 * Overlay-layer rect filled at the end of updateStickers and, cloned, used as MERRY's
	 * right-ear rect on the next call.
	 */
	private float[] faceRectB = new float[] { 0.0f, 0.0f, 0.0f, 0.0f };
	
	/**
	 * Master switch checked first in process(); while it is false, no layer is touched, so the
	 * layers keep whatever state the last enabled frame gave them.
	 */
	private boolean enabled = false;
	/**
	 * Per-frame entry point. faceRectC is the detected face box in frame pixels, or null when
	 * there is no face. faceEyePosition2 holds landmark coordinates read by fixed index. index
	 * counts frames for the decoder cycle, and flush forces a decoder reset.
	 */
	public void process(Layer mainLayer, int[] faceRectC, float[] faceEyePosition,
			int[] faceEyePosition2, int index, boolean flush) {
		if (!enabled) {
			return;
		}

		// Only a GroupLayer is handled; any other layer type leaves the frame untouched.
		if (mainLayer instanceof GroupLayer) {
			GroupLayer groupLayer = (GroupLayer) mainLayer;
			List layers = groupLayer.getLayers();
			float[] baseRect = new float[2];
			if (faceRectC != null) {
				// Axes are swapped and flipped here: face-box entries 0 and 2 are measured against
				// frame height, entries 1 and 3 against width, and each center is 1 minus its
				// fraction. Example: {400, 200, 320, 320} on a 720x1280 frame gives y = 1 -
				// 560/1280 = 0.5625 and x = 1 - 360/720 = 0.5.
				baseRect[1] = 1.0f - ((faceRectC[0] + (faceRectC[2] / 2.0f)) / frameHeight);
				baseRect[0] = 1.0f - ((faceRectC[1] + (faceRectC[3] / 2.0f)) / frameWidth);
				float sizeFactor = Math.min(faceRectC[2] / frameHeight,
						faceRectC[3] / frameWidth) * 1.0f / 3.0f;
			} else {
				// Without a face, the base point defaults to the frame center.
				baseRect[0] = 0.5f;
				baseRect[1] = 0.5f;
			}
			// Only the listed modes drive the update. Any other mode skips both the sticker branch
			// and the background and overlay steps for this frame.
			switch (trackingMode) {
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
				updateStickers(layers, faceRectC, faceEyePosition2, index, flush);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Runs the one sticker branch chosen by stickerType, then the shared background and overlay
	 * steps. An early return inside a branch, such as a decode failure, also skips those shared
	 * steps. Every branch except MERRY uses the last ImageLayer in the list, so a list without one
	 * updates no sticker.
	 */
	private void updateStickers(List layers, int[] faceRectC,
			int[] faceEyePosition2, int index, boolean flush) {
		switch (stickerType) {
		case MERRY: {
			FilterLayer filterLayer = null;
			// Scans from the end for the last FilterLayer. If none is found, the loop leaves the
			// index at -1 and filterLayer null, and the block below is skipped.
			int firstImageLayerIndex = layers.size() - 1;
			while (firstImageLayerIndex >= 0) {
				if (layers.get(firstImageLayerIndex) instanceof FilterLayer) {
					// The sticker is the layer four positions below the last FilterLayer, and the
					// ears are two below it and at it. So that FilterLayer must sit at index 4 or
					// above, with FilterLayers at index-4 and index-2; otherwise get() throws
					// IndexOutOfBoundsException or the cast throws ClassCastException.
					filterLayer = (FilterLayer) layers.get(firstImageLayerIndex - 4);
					break;
				}
				firstImageLayerIndex--;
			}
			if (filterLayer != null) {
				// The sticker shows only once the detector's hold counter exceeds 1 and a face box
				// exists; otherwise it is hidden, and the ear layers below are still repositioned.
				if (config.getHoldCounter() > 1 && faceRectC != null) {
					filterLayer.setVisible(1);
					// Height is face-box entry 2 as a fraction of frame height, and width then
					// keeps the texture's pixel aspect. Example: 320 on a 720x1280 frame gives
					// height 0.25; a 200x100 texture then gives width 0.25 * 2 * 1280 / 720 =
					// 0.889, which is 640 by 320 pixels.
					stickerRect[3] = (float) faceRectC[2] / frameHeight;
					stickerRect[2] = stickerRect[3] * filterLayer.getTextureWidth()
							/ filterLayer.getTextureHeight() * frameHeight
							/ frameWidth;//keep width-height ratio of sticker
					// The two faceRectC[3] terms cancel, so x is 1 - faceRectC[1] / frameWidth.
					stickerRect[0] = 1 - (float) faceRectC[1] / frameWidth
							- faceRectC[3] / frameWidth + faceRectC[3] / frameWidth;
					// Chosen so that y + height equals 1 - faceRectC[0] / frameHeight, the flipped
					// face-box edge.
					stickerRect[1] = 1 - (float) faceRectC[0] / frameHeight
							- stickerRect[3];
					// Unmirrored x becomes 1 - x - faceRectC[3] / frameWidth, which works out to
					// (faceRectC[1] - faceRectC[3]) / frameWidth.
					if(!mirrored)filterLayer.setRect(new float[] { 1-stickerRect[0]-(float) faceRectC[3] / frameWidth,
							stickerRect[1], stickerRect[2], stickerRect[3] });
					else filterLayer.setRect(stickerRect);
				} else {
					filterLayer.setVisible(0);
				}
				// Checked after the visibility decision, so a nonzero detector rotation hides the
				// sticker even when a face is held.
				if (config.rotation != 0) {
					filterLayer.setVisible(0);
				}
				// The ears are repositioned on every call, face or not, from the rects that the
				// background and overlay steps stored on the previous call.
				FilterLayer leftEarLayer = (FilterLayer) layers.get(firstImageLayerIndex - 2);
				FilterLayer rightEarLayer = (FilterLayer) layers.get(firstImageLayerIndex);
			 	// Cloning keeps the 0.125 offset out of faceRectA and faceRectB, so the offset is
			 	// not applied a second time on a later call while those rects stay unchanged.
			 	float[] leftEarBounds = faceRectA.clone();
				float[] rightEarBounds = faceRectB.clone();
				
				if(mirrored){
					if(useOffset)
					{
						leftEarBounds[0] = faceRectA[0] - 0.125f;
						rightEarBounds[0] = faceRectB[0] + 0.125f;
				    }
				}
				else{
					if(useOffset)
					{
						leftEarBounds[0] = faceRectA[0] + 0.125f;
						rightEarBounds[0] = faceRectB[0] - 0.125f;
					}
					
				}//End of not mirrored
				leftEarLayer.setRect(leftEarBounds);
				rightEarLayer.setRect(rightEarBounds);
			}
			break;
		}
		// Shown only while the lock is clear, the hold counter exceeds 1 and a face box exists.
		// The box's entry 2 sets the size, and landmarks 22 and 23 set the position.
		case RED_ENVELOPE: {
			ImageLayer imageLayer = null;
			// Scans from the end for the last ImageLayer; if there is none, imageLayer stays null
			// and the branch does nothing.
			int firstImageLayerIndex = layers.size() - 1;
			while (firstImageLayerIndex >= 0) {
				if (layers.get(firstImageLayerIndex) instanceof ImageLayer) {
					imageLayer = (ImageLayer) layers.get(firstImageLayerIndex);
					break;
				}
				firstImageLayerIndex--;
			}
			
			if (imageLayer != null) {
				if (lockState != 0) {
					imageLayer.setVisible(0);
				} else if (config.getHoldCounter() > 1 && faceRectC != null) {
					System.currentTimeMillis();
					// Decoder cycle: at every multiple of getResNum() frames, or when flush is
					// set, the resource decoder is reset to index modulo that count, which must be
					// nonzero. Example: with 30 resources, index 60 resets to 0, index 61 does not
					// reset, and index 61 with flush resets to 1.
					if (index % frameData.getResNum() == 0 || flush) {
						MediaEngine.getInstance().resetFlvSaveRes(index % frameData.getResNum());
					}
					// The decoder writes into frameData's own buffer, and IntBuffer.wrap then
					// views that same array without copying it.
					int[] pixels = frameData.getPixels();
					// A zero return means the pixels hold the next sticker frame. Any other return
					// leaves the whole method, so visibility, geometry, background and overlay all
					// keep their previous state for this frame.
					if(MediaEngine.getInstance().decodeFlvSaveRes(pixels) == 0){
						System.currentTimeMillis();
						imageLayer.setPixels(IntBuffer.wrap(pixels),frameData.getWidth(),frameData.getHeight());
					}else{
						return; //decode frame image error
					}

					// Each angle value is a ratio of two landmark coordinate differences, a slope
					// rather than radians; the three are averaged below. Example: differences of
					// 20 and 200 give 0.1. A zero denominator yields an infinite or NaN value from
					// float division, not an exception.
					float distance1 = faceEyePosition2[41] - faceEyePosition2[29];
				    float distance2 = faceEyePosition2[40] - faceEyePosition2[28];
				    float angle1 = distance1 / distance2;
				    
					float distance3 = faceEyePosition2[49] - faceEyePosition2[45];
					float distance4 = faceEyePosition2[48] - faceEyePosition2[44];
					float angle2 = distance3 / distance4;
					
					float width1 = (faceEyePosition2[19] - faceEyePosition2[13]);
					float width2 = (faceEyePosition2[18] - faceEyePosition2[12]);
	                float angle3 = width1 / width2;
	                // In this branch the sign depends only on mirroring: it is negated when not
	                // mirrored, whatever the rotation.
	                if(!mirrored)
					   imageLayer.setAngle(-(angle1 + angle2 + angle3) / 3.0f);
	                else
	                	imageLayer.setAngle((angle1 + angle2 + angle3) / 3.0f);

					Log.d("Merry", "angle1:" + angle1 * 180.0f / 3.1415925f + "angle2:" + angle2 * 180.0f / 3.1415925f + "angle3:" + angle3 * 180.0f / 3.1415925f);
					
					imageLayer.setVisible(1);
					
					// Height is 1.6 face-box heights. Example: 400 on a 720x1280 frame with a
					// square texture gives height 0.5 and width 0.5 * 1280 / 720 = 0.889.
					meshRect[3] = 1.6f * faceRectC[2] / frameHeight;
					meshRect[2] = meshRect[3] * imageLayer.getTextureWidth() / imageLayer.getTextureHeight() * frameHeight / frameWidth; //keep width-height ratio of sticker
					// Subtracting half the size centers the sticker on the flipped landmark 23/22
					// point. Example: with landmark 23 at 360 and width 0.889, x = 1 - 0.5 - 0.444
					// = 0.056.
					meshRect[0] = 1 - faceEyePosition2[23] / frameWidth - meshRect[2] / 2.0f;//left
					meshRect[1] = 1 - faceEyePosition2[22] / frameHeight - meshRect[3] / 2.0f;//bottom

					// The flipped center set here is replaced on the unmirrored path by one whose
					// x is not flipped.
					imageLayer.setCenter(new float[] {1- faceEyePosition2[23] / frameWidth,1 - faceEyePosition2[22] / frameHeight});
					imageLayer.setFrameWidth(frameWidth);
					imageLayer.setFrameHeight(frameHeight);
					if(!mirrored){
						// Unmirrored rects are flipped horizontally to 1 - x - width in a new
						// array, while the mirrored path passes meshRect itself.
						imageLayer.setRect(new float[] {1 - meshRect[0] - meshRect[2], meshRect[1],meshRect[2], meshRect[3] });
						imageLayer.setCenter(new float[] { faceEyePosition2[23] / frameWidth, 1 - faceEyePosition2[22] / frameHeight });
					}
					else{
						imageLayer.setRect(meshRect);
					}
				} else {
					imageLayer.setVisible(0);
				}
			}
			break;
		}
		// Gating, decoding and angle work as in RED_ENVELOPE; only the size and the anchor differ.
		case TEARS: {
			ImageLayer imageLayer = null;
			int firstImageLayerIndex = layers.size() - 1;
			while (firstImageLayerIndex >= 0) {
				if (layers.get(firstImageLayerIndex) instanceof ImageLayer) {
					imageLayer = (ImageLayer) layers.get(firstImageLayerIndex);
					break;
				}
				firstImageLayerIndex--;
			}
			
			if (imageLayer != null) {
				if (lockState != 0) {
					imageLayer.setVisible(0);
				} else if (config.getHoldCounter() > 1 && faceRectC != null) {
					System.currentTimeMillis();
					if (index % frameData.getResNum() == 0 || flush) {
						MediaEngine.getInstance().resetFlvSaveRes(index % frameData.getResNum());
					}
					int[] pixels = frameData.getPixels();
					if(MediaEngine.getInstance().decodeFlvSaveRes(pixels) == 0){
						System.currentTimeMillis();
						imageLayer.setPixels(IntBuffer.wrap(pixels),frameData.getWidth(),frameData.getHeight());
					}else{
						return; //decode frame image error
					}
					
					float distance1 = faceEyePosition2[41] - faceEyePosition2[29];
				    float distance2 = faceEyePosition2[40] - faceEyePosition2[28];
				    float angle1 = distance1 / distance2;
				    
					float distance3 = faceEyePosition2[49] - faceEyePosition2[45];
					float distance4 = faceEyePosition2[48] - faceEyePosition2[44];
					float angle2 = distance3 / distance4;
					
					float width1 = (faceEyePosition2[19] - faceEyePosition2[13]);
					float width2 = (faceEyePosition2[18] - faceEyePosition2[12]);
	                float angle3 = width1 / width2;
					if(!mirrored)
						imageLayer.setAngle(-(angle1 + angle2 + angle3) / 3.0f);
	                else
	                	imageLayer.setAngle((angle1 + angle2 + angle3) / 3.0f);

					Log.d("Merry", "angle1:" + angle1 * 180.0f / 3.1415925f + "angle2:" + angle2 * 180.0f / 3.1415925f + "angle3:" + angle3 * 180.0f / 3.1415925f);
					
					imageLayer.setVisible(1);
					
					// Height is the frame-normalized distance between landmark points 28/29 and
					// 40/41, scaled by 440 / 75. Example: offsets of 72 px against a 720-wide
					// frame and 0 against the height give 0.1 * 440 / 75 = 0.587.
					meshRect[3] = (float)Math.sqrt((float)(faceEyePosition2[41] - faceEyePosition2[29])*(faceEyePosition2[41] - faceEyePosition2[29])/frameWidth/frameWidth 
							                      + (float)(faceEyePosition2[40] - faceEyePosition2[28])*(faceEyePosition2[40] - faceEyePosition2[28])/frameHeight/frameHeight) / 75.0f * 440.0f;
					meshRect[2] = meshRect[3] * imageLayer.getTextureWidth() / imageLayer.getTextureHeight() * frameHeight / frameWidth; //keep width-height ratio of sticker
					// x places the landmark midpoint 310/340 of the way across the sticker from
					// its left edge, while y centers the sticker on it vertically.
					meshRect[0] = 1 - (faceEyePosition2[41] + faceEyePosition2[29]) / 2.0f / frameWidth - meshRect[2] * 310 / 340.0f;//left
					meshRect[1] = 1 - (faceEyePosition2[40] + faceEyePosition2[28]) / 2.0f / frameHeight - meshRect[3] / 2.0f;//bottom

					imageLayer.setCenter(new float[] {1- (faceEyePosition2[41] + faceEyePosition2[29]) / 2.0f / frameWidth,1 - (faceEyePosition2[40] + faceEyePosition2[28]) / 2.0f / frameHeight});
					imageLayer.setFrameWidth(frameWidth);
					imageLayer.setFrameHeight(frameHeight);
					if(!mirrored){
						imageLayer.setRect(new float[] {1 - meshRect[0] - meshRect[2], meshRect[1],meshRect[2], meshRect[3] });
						imageLayer.setCenter(new float[] { (faceEyePosition2[41] + faceEyePosition2[29]) / 2.0f / frameWidth, 1 - (faceEyePosition2[40] + faceEyePosition2[28]) / 2.0f / frameHeight });
					}else{
						imageLayer.setRect(meshRect);//mirrored
					}
				} else {
					imageLayer.setVisible(0);
				}
			}
			break;
		}
		// No hold-counter check here: a face box alone is enough. The layout uses two averaged
		// landmark centers and the reference points from frameData.getPoints(), which must hold at
		// least two entries, and it needs frameData's bitmap to be present.
		case EYES_C:
		case CHEEK_E: {
			ImageLayer imageLayer = null;
			int firstImageLayerIndex = layers.size() - 1;
			while (firstImageLayerIndex >= 0) {
				if (layers.get(firstImageLayerIndex) instanceof ImageLayer) {
					imageLayer = (ImageLayer) layers.get(firstImageLayerIndex);
					break;
				}
				firstImageLayerIndex--;
			}
			
			if (imageLayer != null) {
				if (lockState != 0) {
					imageLayer.setVisible(0);
				} else if (faceRectC != null) {
					System.currentTimeMillis();
					if (index % frameData.getResNum() == 0 || flush) {
						MediaEngine.getInstance().resetFlvSaveRes(index % frameData.getResNum());
					}
					int[] pixels = frameData.getPixels();
					if(MediaEngine.getInstance().decodeFlvSaveRes(pixels) == 0){
						System.currentTimeMillis();
						imageLayer.setPixels(IntBuffer.wrap(pixels),frameData.getWidth(),frameData.getHeight());
					}else{
						return; //decode frame image error
					}
								
					float distance1 = faceEyePosition2[41] - faceEyePosition2[29];
				    float distance2 = faceEyePosition2[40] - faceEyePosition2[28];
				    float angle1 = distance1 / distance2;
				    
					float distance3 = faceEyePosition2[49] - faceEyePosition2[45];
					float distance4 = faceEyePosition2[48] - faceEyePosition2[44];
					float angle2 = distance3 / distance4;
					
					float width1 = (faceEyePosition2[19] - faceEyePosition2[13]);
					float width2 = (faceEyePosition2[18] - faceEyePosition2[12]);
	                float angle3 = width1 / width2;
					// Angle sign: negative when unmirrored or when mirrored at rotation 0,
					// positive when mirrored at rotation 90. When mirrored at any other rotation,
					// the previous angle is kept.
					if(!mirrored)
						imageLayer.setAngle(-(angle1 + angle2 + angle3) / 3.0f);
	                else if(mirrored && rotation == 90)
	                	imageLayer.setAngle((angle1 + angle2 + angle3) / 3.0f);
	                else if(mirrored && rotation == 0)
	                  	imageLayer.setAngle(-(angle1 + angle2 + angle3) / 3.0f);
	                
			        // averaged landmark centers
					float left_up_x = (faceEyePosition2[28] + faceEyePosition2[30] + faceEyePosition2[32] + faceEyePosition2[34]) / 4.0f;
					float left_up_y = (faceEyePosition2[29] + faceEyePosition2[31] + faceEyePosition2[33] + faceEyePosition2[35]) / 4.0f;
					float right_up_x = (faceEyePosition2[36] + faceEyePosition2[38] + faceEyePosition2[40] + faceEyePosition2[42]) / 4.0f;
					float right_up_y = (faceEyePosition2[37] + faceEyePosition2[39] + faceEyePosition2[41] + faceEyePosition2[43]) / 4.0f;
					
					float nan = angle1 * 180.0f / 3.1415925f;
					float man = 180.0f * angle2 / 3.1415925f;
					float lan = 180.0f * angle3 / 3.1415925f;
					
					imageLayer.setVisible(1);

					// The sticker bitmap's reference distance p[0] to p[1], in bitmap pixels, is
					// matched to the distance between the two averaged centers, and the midpoint
					// of p[0] and p[1] is aligned with the midpoint of the centers.
					PointF[] p = frameData.getPoints();

				    // At rotation 90, the y averages are measured against frame width and the x
				    // averages against frame height, then flipped. Example: a normalized center
				    // distance of 0.2, a reference distance of 100 px and a bitmap 500 px wide
				    // give height 0.2 / 100 * 500 = 1.0.
				    if(rotation == 90){

					    meshRect[3] = (float)Math.sqrt((left_up_y - right_up_y)*(left_up_y - right_up_y)/frameWidth/frameWidth
							                      + (left_up_x - right_up_x)*(left_up_x - right_up_x)/frameHeight/frameHeight) / (float) Math.sqrt((p[0].x - p[1].x) * (p[0].x - p[1].x) + (p[0].y - p[1].y) * (p[0].y - p[1].y)) * frameData.getBitmap().getWidth();

						meshRect[2] = meshRect[3] * imageLayer.getTextureWidth() / imageLayer.getTextureHeight() * frameHeight / frameWidth; //keep width-height ratio of sticker

						// Shifts x by the part of the sticker lying past the reference midpoint
						// along the bitmap height, so that midpoint lands on the face point.
						// Example: a midpoint at y = 100 in a 400-high bitmap shifts x by 0.75 of
						// the width.
						meshRect[0] = 1 - (left_up_y + right_up_y) / 2.0f / frameWidth - meshRect[2] * (frameData.getBitmap().getHeight() - (p[0].y + p[1].y) / 2.0f) / frameData.getBitmap().getHeight();//left
						meshRect[1] = 1 - (left_up_x + right_up_x) / 2.0f / frameHeight - meshRect[3] * (frameData.getBitmap().getWidth() - (p[0].x + p[1].x) / 2.0f) / frameData.getBitmap().getWidth();//bottom
						imageLayer.setCenter(new float[] {1- (left_up_y + right_up_y) / 2.0f / frameWidth,
											1 - (left_up_x + right_up_x) / 2.0f / frameHeight});
						imageLayer.setFrameWidth(frameWidth);
						imageLayer.setFrameHeight(frameHeight);
				    }
									
					// Only rotation 90 sets the rect here; rotation 0 sets it in the block below.
					if(!mirrored && rotation == 90){
						imageLayer.setRect(new float[] {1 - meshRect[0] - meshRect[2], meshRect[1],meshRect[2], meshRect[3] });
						imageLayer.setCenter(new float[] { (left_up_y + right_up_y) / 2.0f / frameWidth, 1 - (left_up_x + right_up_x) / 2.0f / frameHeight });

					} else if(mirrored && rotation == 90) {
						imageLayer.setRect(meshRect);
					}

					// At rotation 0 there are no flips. The normalized center distance sets the
					// width, the height follows from the texture aspect, and the rect is offset so
					// the reference midpoint, measured from the bitmap origin, lands on the
					// midpoint of the centers. The rect is set the same way whether mirrored or
					// not.
					if(rotation == 0){
						meshRect[2] = (float)Math.sqrt((left_up_y - right_up_y)*(left_up_y - right_up_y)/frameHeight/frameHeight
								+ (left_up_x - right_up_x)*(left_up_x - right_up_x)/frameWidth/frameWidth) / (float) Math.sqrt((p[0].x - p[1].x) * (p[0].x - p[1].x) + (p[0].y - p[1].y) * (p[0].y - p[1].y)) * frameData.getBitmap().getWidth();
						meshRect[3] = meshRect[2] * imageLayer.getTextureWidth() / imageLayer.getTextureHeight() * frameWidth / frameHeight; //keep width-height ratio of sticker
						meshRect[1] = (left_up_y + right_up_y) / 2.0f / frameHeight - meshRect[3] * ((p[0].y + p[1].y) / 2.0f) / frameData.getBitmap().getHeight();
						meshRect[0] = (left_up_x + right_up_x) / 2.0f / frameWidth - (p[1].x + p[0].x) / 2.0f * meshRect[2] / frameData.getBitmap().getWidth();
						imageLayer.setCenter(new float[] {(left_up_x + right_up_x) / 2.0f / frameWidth, (left_up_y + right_up_y) / 2.0f / frameHeight});

						imageLayer.setFrameWidth(frameWidth);
						imageLayer.setFrameHeight(frameHeight);
						imageLayer.setRect(meshRect);
					}
				} else {
					imageLayer.setVisible(0);
				}
			}
			break;
		}
		// Gating, angle and scale work as in EYES_C, but the sticker is anchored on landmark 22/23
		// and on the third reference point p[2], so getPoints() must hold at least three entries.
		case FACE_NOSE_A:
		case LEFT_CHEEK_L:
		case RIGHT_CHEEK_M: {
			ImageLayer imageLayer = null;
			int firstImageLayerIndex = layers.size() - 1;
			while (firstImageLayerIndex >= 0) {
				if (layers.get(firstImageLayerIndex) instanceof ImageLayer) {
					imageLayer = (ImageLayer) layers.get(firstImageLayerIndex);
					break;
				}
				firstImageLayerIndex--;
			}
			
			if (imageLayer != null) {
				if (lockState != 0) {
					imageLayer.setVisible(0);
				} else if (faceRectC != null) {
					System.currentTimeMillis();
					if (index % frameData.getResNum() == 0 || flush) {
						MediaEngine.getInstance().resetFlvSaveRes(index % frameData.getResNum());
					}
					int[] pixels = frameData.getPixels();
					if(MediaEngine.getInstance().decodeFlvSaveRes(pixels) == 0){
						System.currentTimeMillis();
						imageLayer.setPixels(IntBuffer.wrap(pixels),frameData.getWidth(),frameData.getHeight());
					}else{
						return; //decode frame image error
					}
								
					float distance1 = faceEyePosition2[41] - faceEyePosition2[29];
				    float distance2 = faceEyePosition2[40] - faceEyePosition2[28];
				    float angle1 = distance1 / distance2;
				    
					float distance3 = faceEyePosition2[49] - faceEyePosition2[45];
					float distance4 = faceEyePosition2[48] - faceEyePosition2[44];
					float angle2 = distance3 / distance4;
					
					float width1 = (faceEyePosition2[19] - faceEyePosition2[13]);
					float width2 = (faceEyePosition2[18] - faceEyePosition2[12]);
	                float angle3 = width1 / width2;
					if(!mirrored)
						imageLayer.setAngle(-(angle1 + angle2 + angle3) / 3.0f);
	                else if(mirrored && rotation == 90)
	                	imageLayer.setAngle((angle1 + angle2 + angle3) / 3.0f);
	                else if(mirrored && rotation == 0)
	                  	imageLayer.setAngle(-(angle1 + angle2 + angle3) / 3.0f);

					// averaged landmark centers
					float left_up_x = (faceEyePosition2[28] + faceEyePosition2[30] + faceEyePosition2[32] + faceEyePosition2[34]) / 4.0f;
					float left_up_y = (faceEyePosition2[29] + faceEyePosition2[31] + faceEyePosition2[33] + faceEyePosition2[35]) / 4.0f;
					float right_up_x = (faceEyePosition2[36] + faceEyePosition2[38] + faceEyePosition2[40] + faceEyePosition2[42]) / 4.0f;
					float right_up_y = (faceEyePosition2[37] + faceEyePosition2[39] + faceEyePosition2[41] + faceEyePosition2[43]) / 4.0f;

					Log.d("show", "angle1:" + angle1 * 180.0f / 3.1415925f + "angle2:" + angle2 * 180.0f / 3.1415925f + "angle3:" + angle3 * 180.0f / 3.1415925f);
					
					imageLayer.setVisible(1);

					PointF[] p = frameData.getPoints();

					if(rotation == 90){
						meshRect[3] = (float)Math.sqrt((left_up_y - right_up_y)*(left_up_y - right_up_y)/frameWidth/frameWidth
								+ (left_up_x - right_up_x)*(left_up_x - right_up_x)/frameHeight/frameHeight) / (float) Math.sqrt((p[0].x - p[1].x) * (p[0].x - p[1].x) + (p[0].y - p[1].y) * (p[0].y - p[1].y)) * frameData.getBitmap().getWidth();
						meshRect[2] = meshRect[3] * imageLayer.getTextureWidth() / imageLayer.getTextureHeight() * frameHeight / frameWidth; //keep width-height ratio of sticker
						// At rotation 90, p[2] is aligned with flipped landmark 23, measured
						// against width, and flipped landmark 22, measured against height.
						meshRect[0] = 1 - faceEyePosition2[23] / frameWidth - meshRect[2] * (frameData.getBitmap().getHeight() - p[2].y) / frameData.getBitmap().getHeight();//left
						meshRect[1] = 1 - faceEyePosition2[22] / frameHeight - meshRect[3] * (frameData.getBitmap().getWidth() - p[2].x) / frameData.getBitmap().getWidth();//bottom
						imageLayer.setCenter(new float[] {1 - faceEyePosition2[23] / frameWidth, 1 - faceEyePosition2[22] / frameHeight});
						imageLayer.setFrameWidth(frameWidth);
						imageLayer.setFrameHeight(frameHeight);
					}

					if(!mirrored && rotation == 90){
						imageLayer.setRect(new float[] {1 - meshRect[0] - meshRect[2], meshRect[1],meshRect[2], meshRect[3] });
						imageLayer.setCenter(new float[] { faceEyePosition2[23] / frameWidth, 1 - faceEyePosition2[22] / frameHeight });
					} else if(mirrored && rotation == 90) {
						imageLayer.setRect(meshRect);
					}

					if(rotation == 0){
						// Here x differences are divided by frame width and y differences by frame
						// height, which is the reverse of the pairing in the EYES_C rotation-0
						// case.
						meshRect[2] = (float)Math.sqrt((left_up_x - right_up_x)*(left_up_x - right_up_x)/frameWidth/frameWidth
								+ (left_up_y - right_up_y)*(left_up_y - right_up_y)/frameHeight/frameHeight) / (float) Math.sqrt((p[0].x - p[1].x) * (p[0].x - p[1].x) + (p[0].y - p[1].y) * (p[0].y - p[1].y)) * frameData.getBitmap().getWidth();
						meshRect[3] = meshRect[2] * imageLayer.getTextureWidth() / imageLayer.getTextureHeight() * frameWidth / frameHeight; //keep width-height ratio of sticker
						// At rotation 0 the roles swap: landmark 23 against frame height gives y
						// and landmark 22 against frame width gives x, with p[2] aligned to that
						// point.
						meshRect[1] = faceEyePosition2[23] / frameHeight - meshRect[3] * p[2].y / frameData.getBitmap().getHeight();
						meshRect[0] = faceEyePosition2[22] / frameWidth - p[2].x * meshRect[2] / frameData.getBitmap().getWidth();
						imageLayer.setCenter(new float[] {faceEyePosition2[22] / frameWidth, faceEyePosition2[23] / frameHeight});
						imageLayer.setFrameWidth(frameWidth);
						imageLayer.setFrameHeight(frameHeight);
						imageLayer.setRect(meshRect);
					}
				} else {
					imageLayer.setVisible(0);
				}
			}
			break;
		}
		// Scale comes from the distance between landmark points 0/1 and 8/9, and the anchor is
		// their midpoint, aligned with the reference midpoint of p[0] and p[1].
		case EARS_D: {
			ImageLayer imageLayer = null;
			int firstImageLayerIndex = layers.size() - 1;
			while (firstImageLayerIndex >= 0) {
				if (layers.get(firstImageLayerIndex) instanceof ImageLayer) {
					imageLayer = (ImageLayer) layers.get(firstImageLayerIndex);
					break;
				}
				firstImageLayerIndex--;
			}
			
			if (imageLayer != null) {
				if (lockState != 0) {
					imageLayer.setVisible(0);
				} else if (faceRectC != null) {
					System.currentTimeMillis();
					if (index % frameData.getResNum() == 0 || flush) {
						MediaEngine.getInstance().resetFlvSaveRes(index % frameData.getResNum());
					}
					int[] pixels = frameData.getPixels();
					if(MediaEngine.getInstance().decodeFlvSaveRes(pixels) == 0){
						System.currentTimeMillis();
						imageLayer.setPixels(IntBuffer.wrap(pixels),frameData.getWidth(),frameData.getHeight());
					}else{
						return; //decode frame image error
					}
								
					float distance1 = faceEyePosition2[41] - faceEyePosition2[29];
				    float distance2 = faceEyePosition2[40] - faceEyePosition2[28];
				    float angle1 = distance1 / distance2;
				    
					float distance3 = faceEyePosition2[49] - faceEyePosition2[45];
					float distance4 = faceEyePosition2[48] - faceEyePosition2[44];
					float angle2 = distance3 / distance4;
					
					float width1 = (faceEyePosition2[19] - faceEyePosition2[13]);
					float width2 = (faceEyePosition2[18] - faceEyePosition2[12]);
	                float angle3 = width1 / width2;
					if(!mirrored)
						imageLayer.setAngle(-(angle1 + angle2 + angle3) / 3.0f);
	                else if(mirrored && rotation == 90)
	                	imageLayer.setAngle((angle1 + angle2 + angle3) / 3.0f);
	                else if(mirrored && rotation == 0)
	                  	imageLayer.setAngle(-(angle1 + angle2 + angle3) / 3.0f);

					Log.d("Merry", "angle1:" + angle1 * 180.0f / 3.1415925f + "angle2:" + angle2 * 180.0f / 3.1415925f + "angle3:" + angle3 * 180.0f / 3.1415925f);
					
					imageLayer.setVisible(1);

					PointF[] p = frameData.getPoints();

					if(rotation == 90){
						meshRect[3] = (float) Math.sqrt((float) (faceEyePosition2[9] - faceEyePosition2[1])
							 * (faceEyePosition2[9] - faceEyePosition2[1]) / frameWidth / frameWidth
							 + (float) (faceEyePosition2[8] - faceEyePosition2[0]) * (faceEyePosition2[8] - faceEyePosition2[0])
							 	  / frameHeight / frameHeight) / (float) Math.sqrt((p[0].x - p[1].x) * (p[0].x - p[1].x) + (p[0].y - p[1].y) * (p[0].y - p[1].y)) * frameData.getBitmap().getWidth();

						meshRect[2] = meshRect[3] * imageLayer.getTextureWidth() / imageLayer.getTextureHeight() * frameHeight / frameWidth; //keep width-height ratio of sticker

						meshRect[0] = 1 - (faceEyePosition2[9] + faceEyePosition2[1]) / 2.0f / frameWidth - meshRect[2]
								* (frameData.getBitmap().getHeight() - (p[0].y + p[1].y) / 2.0f) / frameData.getBitmap().getHeight();//left
						meshRect[1] = 1 - (faceEyePosition2[8] + faceEyePosition2[0]) / 2.0f / frameHeight - meshRect[3]
								* (frameData.getBitmap().getWidth() - (p[0].x + p[1].x) / 2.0f) / frameData.getBitmap().getWidth();//bottom
						imageLayer.setCenter(new float[] {1 - (faceEyePosition2[9] + faceEyePosition2[1]) / 2.0f / frameWidth,
											1 - (faceEyePosition2[8] + faceEyePosition2[0]) / 2.0f / frameHeight});
						imageLayer.setFrameWidth(frameWidth);
						imageLayer.setFrameHeight(frameHeight);
					}

					// Unlike EYES_C, this setRect runs at every rotation. At rotation 0 it passes
					// meshRect as earlier calls left it, and the rotation-0 block below then sets
					// the rect again.
					if(!mirrored){
						imageLayer.setRect(new float[] {1 - meshRect[0] - meshRect[2], meshRect[1],meshRect[2], meshRect[3] });
						imageLayer.setCenter(new float[] { (faceEyePosition2[9] + faceEyePosition2[1]) / 2.0f / frameWidth, 1 - (faceEyePosition2[8] + faceEyePosition2[0]) / 2.0f / frameHeight });
					}else{
						imageLayer.setRect(meshRect);
					}

					// Rotation 0 pairs the odd landmark indices with frame height and the even
					// ones with frame width, with no flips; the center is (even midpoint / width,
					// odd midpoint / height).
					if(rotation == 0){
						meshRect[2] = (float) Math.sqrt((float) (faceEyePosition2[9] - faceEyePosition2[1])
								 * (faceEyePosition2[9] - faceEyePosition2[1]) / frameHeight / frameHeight
								 + (float) (faceEyePosition2[8] - faceEyePosition2[0]) * (faceEyePosition2[8] - faceEyePosition2[0])
								 	  / frameWidth / frameWidth) / (float) Math.sqrt((p[0].x - p[1].x) * (p[0].x - p[1].x) + (p[0].y - p[1].y) * (p[0].y - p[1].y)) * frameData.getBitmap().getWidth();
						meshRect[3] = meshRect[2] * imageLayer.getTextureWidth() / imageLayer.getTextureHeight() * frameWidth / frameHeight; //keep width-height ratio of sticker
						meshRect[1] = (faceEyePosition2[9] + faceEyePosition2[1]) / 2.0f / frameHeight - meshRect[3] * ((p[0].y + p[1].y) / 2.0f) / frameData.getBitmap().getHeight();
						meshRect[0] = (faceEyePosition2[8] + faceEyePosition2[0]) / 2.0f / frameWidth - (p[1].x + p[0].x) / 2.0f * meshRect[2] / frameData.getBitmap().getWidth();
						imageLayer.setCenter(new float[] {(faceEyePosition2[8] + faceEyePosition2[0]) / 2.0f / frameWidth, (faceEyePosition2[9] + faceEyePosition2[1]) / 2.0f / frameHeight});
						imageLayer.setFrameWidth(frameWidth);
						imageLayer.setFrameHeight(frameHeight);
						imageLayer.setRect(meshRect);
					}
				} else {
					imageLayer.setVisible(0);
				}
			}
			break;
		}
		// Same structure as EARS_D, using landmark points 12/13 and 18/19 for scale and anchor;
		// angle3 is measured from the same pair.
		case EYEBROWS_B:
		case HAIR_H:
		case HEAD_J: {
			ImageLayer imageLayer = null;
			int firstImageLayerIndex = layers.size() - 1;
			while (firstImageLayerIndex >= 0) {
				if (layers.get(firstImageLayerIndex) instanceof ImageLayer) {
					imageLayer = (ImageLayer) layers.get(firstImageLayerIndex);
					break;
				}
				firstImageLayerIndex--;
			}
			
			if (imageLayer != null) {
				if (lockState != 0) {
					imageLayer.setVisible(0);
				} else if (faceRectC != null) {
					System.currentTimeMillis();
					if (index % frameData.getResNum() == 0 || flush) {
						MediaEngine.getInstance().resetFlvSaveRes(index % frameData.getResNum());
					}
					int[] pixels = frameData.getPixels();
					if(MediaEngine.getInstance().decodeFlvSaveRes(pixels) == 0){
						System.currentTimeMillis();
						imageLayer.setPixels(IntBuffer.wrap(pixels),frameData.getWidth(),frameData.getHeight());
					}else{
						return;
					}
								
					float distance1 = faceEyePosition2[41] - faceEyePosition2[29];
				    float distance2 = faceEyePosition2[40] - faceEyePosition2[28];
				    float angle1 = distance1 / distance2;
				    
					float distance3 = faceEyePosition2[49] - faceEyePosition2[45];
					float distance4 = faceEyePosition2[48] - faceEyePosition2[44];
					float angle2 = distance3 / distance4;
					
					float width1 = (faceEyePosition2[19] - faceEyePosition2[13]);
					float width2 = (faceEyePosition2[18] - faceEyePosition2[12]);
	                float angle3 = width1 / width2;
					if(!mirrored)
						imageLayer.setAngle(-(angle1 + angle2 + angle3) / 3.0f);
	                else if(mirrored && rotation == 90)
	                	imageLayer.setAngle((angle1 + angle2 + angle3) / 3.0f);
	                else if(mirrored && rotation == 0)
	                  	imageLayer.setAngle(-(angle1 + angle2 + angle3) / 3.0f);

					Log.d("Merry", "angle1:" + angle1 * 180.0f / 3.1415925f + "angle2:" + angle2 * 180.0f / 3.1415925f + "angle3:" + angle3 * 180.0f / 3.1415925f);
					
					imageLayer.setVisible(1);

					PointF[] p = frameData.getPoints();


					if(rotation == 90){
						meshRect[3] = (float) Math.sqrt((float) (faceEyePosition2[19] - faceEyePosition2[13])
							 * (faceEyePosition2[19] - faceEyePosition2[13]) / frameWidth / frameWidth
							 + (float) (faceEyePosition2[18] - faceEyePosition2[12]) * (faceEyePosition2[18] - faceEyePosition2[12])
							 	  / frameHeight / frameHeight) / (float) Math.sqrt((p[0].x - p[1].x) * (p[0].x - p[1].x) + (p[0].y - p[1].y) * (p[0].y - p[1].y)) * frameData.getBitmap().getWidth();

						meshRect[2] = meshRect[3] * imageLayer.getTextureWidth() / imageLayer.getTextureHeight() * frameHeight / frameWidth; //keep width-height ratio of sticker

						meshRect[0] = 1 - (faceEyePosition2[19] + faceEyePosition2[13]) / 2.0f / frameWidth - meshRect[2]
								* (frameData.getBitmap().getHeight() - (p[0].y + p[1].y) / 2.0f) / frameData.getBitmap().getHeight();//left
						meshRect[1] = 1 - (faceEyePosition2[18] + faceEyePosition2[12]) / 2.0f / frameHeight - meshRect[3]
								* (frameData.getBitmap().getWidth() - (p[0].x + p[1].x) / 2.0f) / frameData.getBitmap().getWidth();//bottom
						imageLayer.setCenter(new float[] {1- (faceEyePosition2[19] + faceEyePosition2[13]) / 2.0f / frameWidth,
											1 - (faceEyePosition2[18] + faceEyePosition2[12]) / 2.0f / frameHeight});
						imageLayer.setFrameWidth(frameWidth);
						imageLayer.setFrameHeight(frameHeight);
					}
									
					// As in EARS_D, this runs at every rotation, and at rotation 0 the block below
					// replaces the rect.
					if(!mirrored){
						imageLayer.setRect(new float[] {1 - meshRect[0] - meshRect[2], meshRect[1],meshRect[2], meshRect[3] });
						imageLayer.setCenter(new float[] { (faceEyePosition2[19]+faceEyePosition2[13]) / 2.0f / frameWidth, 1 - (faceEyePosition2[18]+faceEyePosition2[12]) / 2.0f / frameHeight });
					}else{
						imageLayer.setRect(meshRect);
					}

					if(rotation == 0){
						meshRect[2] = (float) Math.sqrt((float) (faceEyePosition2[19] - faceEyePosition2[13])
								 * (faceEyePosition2[19] - faceEyePosition2[13]) / frameHeight / frameHeight
								 + (float) (faceEyePosition2[18] - faceEyePosition2[12]) * (faceEyePosition2[18] - faceEyePosition2[12])
								 	  / frameWidth / frameWidth) / (float) Math.sqrt((p[0].x - p[1].x) * (p[0].x - p[1].x) + (p[0].y - p[1].y) * (p[0].y - p[1].y)) * frameData.getBitmap().getWidth();
						meshRect[3] = meshRect[2] * imageLayer.getTextureWidth() / imageLayer.getTextureHeight() * frameWidth / frameHeight; //keep width-height ratio of sticker
						meshRect[1] = (faceEyePosition2[19] + faceEyePosition2[13]) / 2.0f / frameHeight - meshRect[3] * ((p[0].y + p[1].y) / 2.0f) / frameData.getBitmap().getHeight();
						meshRect[0] = (faceEyePosition2[18] + faceEyePosition2[12]) / 2.0f / frameWidth - (p[1].x + p[0].x) / 2.0f * meshRect[2] / frameData.getBitmap().getWidth();
						imageLayer.setCenter(new float[] {(faceEyePosition2[18] + faceEyePosition2[12]) / 2.0f / frameWidth, (faceEyePosition2[19] + faceEyePosition2[13]) / 2.0f / frameHeight});
						imageLayer.setFrameWidth(frameWidth);
						imageLayer.setFrameHeight(frameHeight);
						imageLayer.setRect(meshRect);
					}
				} else {
					imageLayer.setVisible(0);
				}
			}
			break;
		}
		// Scale and anchor come from landmark points 44/45 and 48/49, the pair angle2 is measured
		// from. As in EYES_C, the rect is set only at rotation 90 or 0.
		case MOUTH_F: {
			ImageLayer imageLayer = null;
			int firstImageLayerIndex = layers.size() - 1;
			while (firstImageLayerIndex >= 0) {
				if (layers.get(firstImageLayerIndex) instanceof ImageLayer) {
					imageLayer = (ImageLayer) layers.get(firstImageLayerIndex);
					break;
				}
				firstImageLayerIndex--;
			}
			
			if (imageLayer != null) {
				if (lockState != 0) {
					imageLayer.setVisible(0);
				} else if (faceRectC != null) {
					System.currentTimeMillis();
					if (index % frameData.getResNum() == 0 || flush) {
						MediaEngine.getInstance().resetFlvSaveRes(index % frameData.getResNum());
					}
					int[] pixels = frameData.getPixels();
					if(MediaEngine.getInstance().decodeFlvSaveRes(pixels) == 0){
						System.currentTimeMillis();
						imageLayer.setPixels(IntBuffer.wrap(pixels),frameData.getWidth(),frameData.getHeight());
					}else{
						return; //decode frame image error
					}
								
					float distance1 = faceEyePosition2[41] - faceEyePosition2[29];
				    float distance2 = faceEyePosition2[40] - faceEyePosition2[28];
				    float angle1 = distance1 / distance2;
				    
					float distance3 = faceEyePosition2[49] - faceEyePosition2[45];
					float distance4 = faceEyePosition2[48] - faceEyePosition2[44];
					float angle2 = distance3 / distance4;
					
					float width1 = (faceEyePosition2[19] - faceEyePosition2[13]);
					float width2 = (faceEyePosition2[18] - faceEyePosition2[12]);
	                float angle3 = width1 / width2;
					if(!mirrored)
						imageLayer.setAngle(-(angle1 + angle2 + angle3) / 3.0f);
	                else if(mirrored && rotation == 90)
	                	imageLayer.setAngle((angle1 + angle2 + angle3) / 3.0f);
	                else if(mirrored && rotation == 0)
	                  	imageLayer.setAngle(-(angle1 + angle2 + angle3) / 3.0f);

					Log.d("Merry", "angle1:" + angle1 * 180.0f / 3.1415925f + "angle2:" + angle2 * 180.0f / 3.1415925f + "angle3:" + angle3 * 180.0f / 3.1415925f);
					
					imageLayer.setVisible(1);

					PointF[] p = frameData.getPoints();

					if(rotation == 90){
						meshRect[3] = (float) Math.sqrt((float) (faceEyePosition2[49] - faceEyePosition2[45])
							 * (faceEyePosition2[49] - faceEyePosition2[45]) / frameWidth / frameWidth
							 + (float) (faceEyePosition2[48] - faceEyePosition2[44]) * (faceEyePosition2[48] - faceEyePosition2[44])
							 	  / frameHeight / frameHeight) / (float) Math.sqrt((p[0].x - p[1].x) * (p[0].x - p[1].x) + (p[0].y - p[1].y) * (p[0].y - p[1].y)) * frameData.getBitmap().getWidth();

						meshRect[2] = meshRect[3] * imageLayer.getTextureWidth() / imageLayer.getTextureHeight() * frameHeight / frameWidth; //keep width-height ratio of sticker

						meshRect[0] = 1 - (faceEyePosition2[49] + faceEyePosition2[45]) / 2.0f / frameWidth - meshRect[2]
								* (frameData.getBitmap().getHeight() - (p[0].y + p[1].y) / 2.0f) / frameData.getBitmap().getHeight();//left
						meshRect[1] = 1 - (faceEyePosition2[48] + faceEyePosition2[44]) / 2.0f / frameHeight - meshRect[3]
								* (frameData.getBitmap().getWidth() - (p[0].x + p[1].x) / 2.0f) / frameData.getBitmap().getWidth();//bottom
						imageLayer.setCenter(new float[] {1 - (faceEyePosition2[49] + faceEyePosition2[45]) / 2.0f / frameWidth,
											1 - (faceEyePosition2[48] + faceEyePosition2[44]) / 2.0f / frameHeight});
						imageLayer.setFrameWidth(frameWidth);
						imageLayer.setFrameHeight(frameHeight);
					}

					if(!mirrored && rotation == 90){
						imageLayer.setRect(new float[] {1 - meshRect[0] - meshRect[2], meshRect[1],meshRect[2], meshRect[3] });
						imageLayer.setCenter(new float[] { (faceEyePosition2[49] + faceEyePosition2[45]) / 2.0f / frameWidth, 1 - (faceEyePosition2[48] + faceEyePosition2[44]) / 2.0f / frameHeight });
					} else if(mirrored && rotation == 90) {
						imageLayer.setRect(meshRect);
					}

					if(rotation == 0){
						meshRect[2] = (float) Math.sqrt((float) (faceEyePosition2[49] - faceEyePosition2[45])
								 * (faceEyePosition2[49] - faceEyePosition2[45]) / frameHeight / frameHeight
								 + (float) (faceEyePosition2[48] - faceEyePosition2[44]) * (faceEyePosition2[48] - faceEyePosition2[44])
								 	  / frameWidth / frameWidth) / (float) Math.sqrt((p[0].x - p[1].x) * (p[0].x - p[1].x) + (p[0].y - p[1].y) * (p[0].y - p[1].y)) * frameData.getBitmap().getWidth();
						meshRect[3] = meshRect[2] * imageLayer.getTextureWidth() / imageLayer.getTextureHeight() * frameWidth / frameHeight; //keep width-height ratio of sticker
						meshRect[1] = (faceEyePosition2[49] + faceEyePosition2[45]) / 2.0f / frameHeight - meshRect[3] * ((p[0].y + p[1].y) / 2.0f) / frameData.getBitmap().getHeight();
						meshRect[0] = (faceEyePosition2[48] + faceEyePosition2[44]) / 2.0f / frameWidth - (p[1].x + p[0].x) / 2.0f * meshRect[2] / frameData.getBitmap().getWidth();
						imageLayer.setCenter(new float[] {(faceEyePosition2[48] + faceEyePosition2[44]) / 2.0f / frameWidth, (faceEyePosition2[49] + faceEyePosition2[45]) / 2.0f / frameHeight});
						imageLayer.setFrameWidth(frameWidth);
						imageLayer.setFrameHeight(frameHeight);
						imageLayer.setRect(meshRect);
					}
				} else {
					imageLayer.setVisible(0);
				}
			}
			break;
		}
		// Size and rect come from the averaged landmark centers as in EYES_C, but at rotation 90
		// the center is set from landmark 4/5 rather than from the midpoint of the centers.
		case CHIN_G:
		case UNDER_CHIN_K: {
			ImageLayer imageLayer = null;
			int firstImageLayerIndex = layers.size() - 1;
			while (firstImageLayerIndex >= 0) {
				if (layers.get(firstImageLayerIndex) instanceof ImageLayer) {
					imageLayer = (ImageLayer) layers.get(firstImageLayerIndex);
					break;
				}
				firstImageLayerIndex--;
			}
			
			if (imageLayer != null) {
				if (lockState != 0) {
					imageLayer.setVisible(0);
				} else if (faceRectC != null) {
					System.currentTimeMillis();
					if (index % frameData.getResNum() == 0 || flush) {
						MediaEngine.getInstance().resetFlvSaveRes(index % frameData.getResNum());
					}
					int[] pixels = frameData.getPixels();
					if(MediaEngine.getInstance().decodeFlvSaveRes(pixels) == 0){
						System.currentTimeMillis();
						imageLayer.setPixels(IntBuffer.wrap(pixels),frameData.getWidth(),frameData.getHeight());
					}else{
						return; //decode frame image error
					}
								
					float distance1 = faceEyePosition2[41] - faceEyePosition2[29];
				    float distance2 = faceEyePosition2[40] - faceEyePosition2[28];
				    float angle1 = distance1 / distance2;
				    
					float distance3 = faceEyePosition2[49] - faceEyePosition2[45];
					float distance4 = faceEyePosition2[48] - faceEyePosition2[44];
					float angle2 = distance3 / distance4;
					
					float width1 = (faceEyePosition2[19] - faceEyePosition2[13]);
					float width2 = (faceEyePosition2[18] - faceEyePosition2[12]);
	                float angle3 = width1 / width2;
					if(!mirrored)
						imageLayer.setAngle(-(angle1 + angle2 + angle3) / 3.0f);
	                else if(mirrored && rotation == 90)
	                	imageLayer.setAngle((angle1 + angle2 + angle3) / 3.0f);
	                else if(mirrored && rotation == 0)
	                  	imageLayer.setAngle(-(angle1 + angle2 + angle3) / 3.0f);

					// averaged landmark centers
					float left_up_x = (faceEyePosition2[28] + faceEyePosition2[30] + faceEyePosition2[32] + faceEyePosition2[34]) / 4.0f;
					float left_up_y = (faceEyePosition2[29] + faceEyePosition2[31] + faceEyePosition2[33] + faceEyePosition2[35]) / 4.0f;
					float right_up_x = (faceEyePosition2[36] + faceEyePosition2[38] + faceEyePosition2[40] + faceEyePosition2[42]) / 4.0f;
					float right_up_y = (faceEyePosition2[37] + faceEyePosition2[39] + faceEyePosition2[41] + faceEyePosition2[43]) / 4.0f;

					Log.d("Merry", "angle1:" + angle1 * 180.0f / 3.1415925f + "angle2:" + angle2 * 180.0f / 3.1415925f + "angle3:" + angle3 * 180.0f / 3.1415925f);
					
					imageLayer.setVisible(1);

					PointF[] p = frameData.getPoints();

					if(rotation == 90){
						meshRect[3] = (float)Math.sqrt((left_up_y - right_up_y)*(left_up_y - right_up_y)/frameWidth/frameWidth
								+ (left_up_x - right_up_x)*(left_up_x - right_up_x)/frameHeight/frameHeight) / (float) Math.sqrt((p[0].x - p[1].x) * (p[0].x - p[1].x) + (p[0].y - p[1].y) * (p[0].y - p[1].y)) * frameData.getBitmap().getWidth();
						meshRect[2] = meshRect[3] * imageLayer.getTextureWidth() / imageLayer.getTextureHeight() * frameHeight / frameWidth; //keep width-height ratio of sticker
						meshRect[0] = 1 - (left_up_y + right_up_y) / 2.0f / frameWidth - meshRect[2]
								* (frameData.getBitmap().getHeight() - (p[0].y + p[1].y) / 2.0f) / frameData.getBitmap().getHeight();//left
						meshRect[1] = 1 - (left_up_x + right_up_x) / 2.0f / frameHeight - meshRect[3]
								* (frameData.getBitmap().getWidth() - (p[0].x + p[1].x) / 2.0f) / frameData.getBitmap().getWidth();//bottom
						imageLayer.setCenter(new float[] {1 - faceEyePosition2[5] / frameWidth, 1 - faceEyePosition2[4] / frameHeight});
						imageLayer.setFrameWidth(frameWidth);
						imageLayer.setFrameHeight(frameHeight);
					}

					if(!mirrored && rotation == 90){
						imageLayer.setRect(new float[] {1 - meshRect[0] - meshRect[2], meshRect[1],meshRect[2], meshRect[3] });
						imageLayer.setCenter(new float[] { faceEyePosition2[5] / frameWidth, 1 - faceEyePosition2[4] / frameHeight });
					} else if(mirrored && rotation == 90) {
						imageLayer.setRect(meshRect);
					}

					if(rotation == 0){
						meshRect[2] = (float)Math.sqrt((left_up_y - right_up_y)*(left_up_y - right_up_y)/frameHeight/frameHeight
								+ (left_up_x - right_up_x)*(left_up_x - right_up_x)/frameWidth/frameWidth) / (float) Math.sqrt((p[0].x - p[1].x) * (p[0].x - p[1].x) + (p[0].y - p[1].y) * (p[0].y - p[1].y)) * frameData.getBitmap().getWidth();
						meshRect[3] = meshRect[2] * imageLayer.getTextureWidth() / imageLayer.getTextureHeight() * frameWidth / frameHeight; //keep width-height ratio of sticker
						meshRect[1] = (left_up_y + right_up_y) / 2.0f / frameHeight - meshRect[3] * ((p[0].y + p[1].y) / 2.0f) / frameData.getBitmap().getHeight();
						meshRect[0] = (left_up_x + right_up_x) / 2.0f / frameWidth - (p[1].x + p[0].x) / 2.0f * meshRect[2] / frameData.getBitmap().getWidth();
						imageLayer.setCenter(new float[] {(left_up_x + right_up_x) / 2.0f / frameWidth, (left_up_y + right_up_y) / 2.0f / frameHeight});
						imageLayer.setFrameWidth(frameWidth);
						imageLayer.setFrameHeight(frameHeight);
						imageLayer.setRect(meshRect);
					}
				} else {
					imageLayer.setVisible(0);
				}
			}
			break;
		}
		// Other sticker types update no sticker layer and go straight to the background and
		// overlay steps.
		default:
			break;
		}

		// The secondary layer is the last FilterLayer in the list and is decoded on its own
		// resource cycle. getBackgroundResNum() must be nonzero. A decode failure skips the overlay
		// update below as well.
		if (secondaryEnabled) {
			// Scans from the end for the last FilterLayer; with none, the method returns before
			// the overlay step.
			FilterLayer frontLayer = null;
			for (int layerIndex = layers.size() - 1; layerIndex >= 0; layerIndex--) {
				if (layers.get(layerIndex) instanceof FilterLayer) {
					frontLayer = (FilterLayer) layers.get(layerIndex);
					break;
				}
			}
			if (frontLayer == null) {
				return;
			}
			System.currentTimeMillis();
			// Example: with 10 background frames, index 20 resets the background decoder to 0, and
			// flush at index 23 resets it to 3.
			if (index % frameData.getBackgroundResNum() == 0 || flush) {
				MediaEngine.getInstance().resetFlvSaveBk(index % frameData.getBackgroundResNum());
			}
			int[] pixels = frameData.getBackgroundPixels();
			if (MediaEngine.getInstance().decodeFlvSaveBk(pixels) != 0) {
				return;
			}
			System.currentTimeMillis();
			frontLayer.setPixels(IntBuffer.wrap(pixels), frameData.getBkWidth(), frameData.getBkHeight());
			// At rotation 90 the background fills the height and takes its width from the texture
			// aspect; it is right-aligned when mirrored and left-aligned otherwise. At rotation 0
			// it fills the width and sits at y = 0. Other rotations reuse the previous faceRectA.
			if (mirrored && rotation == 90) {
				faceRectA[3] = 1.0f;
				// Example: a 540x1280 texture on a 720x1280 frame gives width 0.421875 * 1280 /
				// 720 = 0.75, so the mirrored x is 0.25.
				faceRectA[2] = faceRectA[3] * frontLayer.getTextureWidth() / frontLayer.getTextureHeight() * frameHeight / frameWidth;
				faceRectA[0] = 1.0f - faceRectA[2];
				faceRectA[1] = 0.0f;
			} else if (!mirrored && rotation == 90) {
				faceRectA[3] = 1.0f;
				faceRectA[2] = faceRectA[3] * frontLayer.getTextureWidth() / frontLayer.getTextureHeight() * frameHeight / frameWidth;
				faceRectA[0] = 0.0f;
				faceRectA[1] = 0.0f;
			} else if (rotation == 0) {
				faceRectA[2] = 1.0f;
				faceRectA[3] = faceRectA[2] * frontLayer.getTextureWidth() / frontLayer.getTextureHeight() * frameWidth / frameHeight;
				faceRectA[0] = 0.0f;
				faceRectA[1] = 0.0f;
			}
			// faceRectA itself is passed here, and the MERRY branch clones it on the next call.
			frontLayer.setRect(faceRectA);
		}

		// Runs whenever the method gets this far, whether or not the secondary step is enabled.
		OverlayLayer overlayLayer = null;
		for (int layerIndex = layers.size() - 1; layerIndex >= 0; layerIndex--) {
			if (layers.get(layerIndex) instanceof OverlayLayer) {
				overlayLayer = (OverlayLayer) layers.get(layerIndex);
				break;
			}
		}
		if (overlayLayer != null) {
			// The overlay is aligned opposite to the background: left-aligned when mirrored and
			// right-aligned otherwise at rotation 90, and top-aligned (y = 1 - height) at rotation
			// 0. Example at rotation 0: a square texture on a 720x1280 frame gives height 0.5625
			// and y = 0.4375. Other rotations reuse faceRectB.
			if (mirrored && rotation == 90) {
				faceRectB[3] = 1.0f;
				faceRectB[2] = faceRectB[3] * overlayLayer.getTextureWidth() / overlayLayer.getTextureHeight() * frameHeight / frameWidth;
				faceRectB[0] = 0.0f;
				faceRectB[1] = 0.0f;
			} else if (!mirrored && rotation == 90) {
				faceRectB[3] = 1.0f;
				faceRectB[2] = faceRectB[3] * overlayLayer.getTextureWidth() / overlayLayer.getTextureHeight() * frameHeight / frameWidth;
				faceRectB[0] = 1.0f - faceRectB[2];
				faceRectB[1] = 0.0f;
			} else if (rotation == 0) {
				faceRectB[2] = 1.0f;
				faceRectB[3] = faceRectB[2] * overlayLayer.getTextureWidth() / overlayLayer.getTextureHeight() * frameWidth / frameHeight;
				faceRectB[0] = 0.0f;
				faceRectB[1] = 1.0f - faceRectB[3];
			}
			overlayLayer.setRect(faceRectB);
		}
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}


	/**
	 * Takes effect on the next process() call. It flips the x layout and, in the landmark
	 * branches, the sign of the angle.
	 */
	public void setMirrored(boolean mirrored){
		this.mirrored = 	mirrored;
	}

	public boolean getMirrored(){
		return this.mirrored;
	}

	public FilterMode getTrackingMode(){
		return  trackingMode;
	}
	
	/**
	 * Gates the background decode step at the end of updateStickers.
	 */
	private boolean secondaryEnabled = false;
	private int frameCounter = 0;
	
	public void setSecondaryEnabled(boolean enable){
		secondaryEnabled = enable;
	}
	
	/**
	 * Supplies the sticker and background pixel buffers, their sizes, the resource counts, the
	 * reference points and the bitmap. It must be set before any branch that decodes, because it
	 * is used without a null check.
	 */
	private StickerState frameData;
	
	public void setFrameData(StickerState frameData){
		this.frameData = frameData;
	}
}
