/*
 * Places face stickers through StickerFilter against a fixed face box and synthetic landmarks,
 * then checks the resulting ImageLayer's rect, centre, width and visibility. The nested shadow
 * replaces FFMpegInvoker's FLV decoding, so loading the sticker reports the requested size without
 * running ffmpeg. setUp clears MediaEngine's singleton and sets StickerFilter's static state
 * before each test. tearDown stops playback and clears the singleton again, because that state is
 * shared between tests.
 */
package com.meltavex.filter.gpuimage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.meltavex.filter.gpuimage.shadows.ShadowFFMpegInvoker;
import com.meltavex.filter.gpuimage.util.CameraSettings;
import com.meltavex.filter.gpuimage.util.DyStickersParam;
import com.meltavex.filter.gpuimage.util.StickerState;
import com.meltavex.videoaudio.sdk.MediaEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StickerFilterTest.DecodedSticker.class)
public class StickerFilterTest {

	/** The sticker's FLV decodes to frames of the asked size (MediaEngine is made again with it). */
	@Implements(className = "com.meltavex.videoaudio.sdk.FFMpegInvoker")
	public static class DecodedSticker extends ShadowFFMpegInvoker {
		@Implementation
		protected int[] startDecodeFlvPlayRes(String path, int width, int height) {
			// The fields follow the decoder result layout: status 0, the asked width and height,
			// 10 frames and 400 ms.
			return new int[]{0, width, height, 10, 400};
		}

		@Implementation
		protected int decodingFlvPlayRes(int[] argb) {
			return 0;
		}

		@Implementation
		protected int resetDecodeFlvPlayRes(int seek) {
			return 0;
		}
	}

	/**
	 * Face box handed to applySticker; the tests pass null in its place to mean no face was found.
	 */
	private static final int[] FACE = {100, 100, 200, 200};
	private Context context;

	@Before
	public void setUp() {
		// Clearing the static instance keeps a MediaEngine left by an earlier test out of this
		// one.
		ReflectionHelpers.setStaticField(MediaEngine.class, "instance", null);
		context = RuntimeEnvironment.getApplication();
		new FilterFactory(context);
		new CameraSettings(context).reset();
		StickerState sticker = new StickerState(context, false);
		// a 100x50 sticker: two eye anchors 100 px apart on its width, the nose anchor at (50, 40)
		sticker.load(new DyStickersParam("A", 10, 100, 50, "/sticker/face.flv",
				new float[]{0, 25, 100, 25, 50, 40}, 3, false, 0, 0, 0, "", ""));
		StickerFilter.setFrameSource(sticker);
		StickerFilter.setScreenSize(400, 800);
		StickerFilter.setFaceTracking(true);
		StickerFilter.setHiddenState(0);
		StickerFilter.setHasMaskLayer(false);
		StickerFilter.setFilterMode(FilterMode.R000);
	}

	@After
	public void tearDown() {
		MediaEngine.getInstance().stopFlvPlayRes();
		ReflectionHelpers.setStaticField(MediaEngine.class, "instance", null);
	}

	/** Landmarks: left eye x 100 y 200, right eye x 300 y 200, nose tip (200, 400), level face. */
	static int[] landmarks() {
		// 56 ints are 28 (x, y) pairs; indices 28-35 hold four left-eye points and 36-43 four
		// right-eye points, all at height 200, so the eye line is level and 200 px wide.
		int[] points = new int[56];
		for (int i = 28; i < 36; i += 2) {
			points[i] = 100;
			points[i + 1] = 200;
		}
		for (int i = 36; i < 44; i += 2) {
			points[i] = 300;
			points[i + 1] = 200;
		}
		points[18] = 10;
		points[48] = 10;
		// Pair 11, at indices 22 and 23, is the nose tip at (200, 400).
		points[22] = 200;
		points[23] = 400;
		return points;
	}

	private ImageLayer apply(StickerType type, int rotation, boolean mirrored, int[] face) {
		StickerFilter.setStickerType(type);
		Layer group = FilterFactory.createFilter(FilterMode.R000, null, rotation, false, mirrored, false, false);
		StickerFilter.applySticker(group, face, null, landmarks(), 1, false);
		// The checks read the first ImageLayer among the group's layers, which carries the
		// sticker.
		return FilterFactoryTest.first(FilterFactoryTest.layers(group), ImageLayer.class);
	}

	@Test
	public void aNoseStickerSitsOnTheNose() {
		ImageLayer upright = apply(StickerType.FACE_NOSE_A, 0, false, FACE);
		assertEquals(1, upright.getVisible());
		assertArrayEquals(new float[]{0.25f, 0.1f, 0.5f, 0.5f}, upright.getRect(), 1e-5f);
		assertArrayEquals(new float[]{0.5f, 0.5f}, upright.getCenter(), 1e-5f);
		// The width stays the loaded sticker's 100 px.
		assertEquals(100, upright.getWidth());

		assertArrayEquals(new float[]{0.2f, 0.625f, 1.0f, 0.25f}, apply(StickerType.FACE_NOSE_A, 90, false, FACE).getRect(), 1e-5f);
		// Mirroring the same 90-degree face only negates the rect's first value, 0.2 to -0.2; the
		// other three values stay the same.
		assertArrayEquals(new float[]{-0.2f, 0.625f, 1.0f, 0.25f}, apply(StickerType.FACE_NOSE_A, 90, true, FACE).getRect(), 1e-5f);
	}

	@Test
	public void aMirroredChinStickerIsPlacedToo() {
		// A first value of 0 is its own mirror, so both chin types land on the same rect whether
		// mirrored or not.
		assertArrayEquals(new float[]{0f, 0.625f, 1.0f, 0.25f}, apply(StickerType.CHIN_G, 90, true, FACE).getRect(), 1e-5f);
		assertArrayEquals(new float[]{0f, 0.625f, 1.0f, 0.25f}, apply(StickerType.UNDER_CHIN_K, 90, false, FACE).getRect(), 1e-5f);
	}

	@Test
	public void noFaceOrAHiddenStickerShowsNothing() {
		ImageLayer noFace = apply(StickerType.FACE_NOSE_A, 0, false, null);
		assertEquals(0, noFace.getVisible());
		// Without a face the layer is hidden and gets no rect at all.
		assertNull(noFace.getRect());

		StickerFilter.setHiddenState(1);
		// Hidden state 1 hides the sticker even when a face is present.
		assertEquals(0, apply(StickerType.FACE_NOSE_A, 0, false, FACE).getVisible());

		StickerFilter.setHiddenState(0);
		StickerFilter.setFaceTracking(false);
		ImageLayer untracked = apply(StickerType.FACE_NOSE_A, 0, false, FACE);
		assertEquals(1, untracked.getVisible());
		// With tracking off the sticker stays visible but is not positioned, so its rect remains
		// null.
		assertNull(untracked.getRect());
	}
}
