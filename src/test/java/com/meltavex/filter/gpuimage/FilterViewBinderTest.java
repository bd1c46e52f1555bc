/*
 * Drives FilterViewBinder with blank 640x480 NV21 preview frames and a GL proxy that does nothing,
 * flipping a static frame listener's answer between frames. The checks follow the face detector's
 * faceInfoList: it stays empty outside recording, gains one entry per recorded frame, is left
 * alone when recording stops, and starts over when recording resumes.
 */
package com.meltavex.filter.gpuimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;

import com.meltavex.filter.gpuimage.util.FaceDetector;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FilterViewBinderTest {

	/**
	 * Every GL10 call returns null; a call whose return type is primitive would throw, since null
	 * can't be unboxed.
	 */
	private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[]{GL10.class}, (proxy, method, args) -> null);

	private boolean recording;

	@After
	public void tearDown() {
		// The listener is static, so leaving it set would carry into later tests.
		FilterViewBinder.setFrameListener(null);
	}

	private static void frame(FilterViewBinder binder, Camera camera) {
		// 640 * 480 * 3 / 2 = 460800 bytes is one NV21 frame at the preview size set below.
		binder.onPreviewFrame(new byte[640 * 480 * 3 / 2], camera);
		binder.onDrawFrame(GL);
	}

	@Test
	public void previewFramesWhileRecordingKeepTheFaceTrack() {
		FaceDetector detector = new FaceDetector(RuntimeEnvironment.getApplication());
		detector.init();
		detector.resume();
		FilterViewBinder binder = new FilterViewBinder(new BaseFilter());
		binder.setFrameProcessor(detector);
		binder.setEnabled(true);
		// The listener reads the field at each frame, so changing recording switches modes between
		// frames.
		FilterViewBinder.setFrameListener(data -> recording);
		Camera camera = Camera.open();
		Camera.Parameters parameters = camera.getParameters();
		parameters.setPreviewSize(640, 480);
		camera.setParameters(parameters);

		frame(binder, camera);
		assertFalse(detector.isRecording());
		assertTrue(detector.faceInfoList.isEmpty());

		recording = true;
		frame(binder, camera);
		frame(binder, camera);
		assertTrue(detector.isRecording());
		assertEquals(2, detector.faceInfoList.size());
		assertEquals(0, detector.getFaceCount());

		recording = false;
		frame(binder, camera);
		// After recording stops the list is kept as it was; the next recorded frame starts it over
		// at one entry.
		assertEquals(2, detector.faceInfoList.size());
		recording = true;
		frame(binder, camera);
		assertEquals(1, detector.faceInfoList.size());
	}
}
