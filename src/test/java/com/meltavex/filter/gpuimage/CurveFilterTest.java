/*
 * Tests CurveFilter's reading of .acv curve data into per-channel lookup tables of 256 entries.
 * acv builds the bytes as big-endian shorts: a version, the curve count, then each curve's point
 * count and points. The tests check the shipped resource, one curve per table, a smooth curve
 * through three points, and the fallback to identity curves when the data is cut short.
 */
package com.meltavex.filter.gpuimage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CurveFilterTest {

	/** An .acv file: each curve as (input, output) points. */
	static byte[] acv(int[][]... curves) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(1);
		out.writeShort(curves.length);
		for (int[][] curve : curves) {
			out.writeShort(curve.length);
			for (int[] point : curve) {
				// Each point is written output first, then input, so a caller's (input, output)
				// pair is swapped on the way out.
				out.writeShort(point[1]);
				out.writeShort(point[0]);
			}
		}
		return bytes.toByteArray();
	}

	static final int[][] STRAIGHT = {{0, 0}, {255, 255}};

	@Test
	public void theShippedCurvesAreStraight() {
		CurveFilter filter = new CurveFilter();
		filter.setCurve(RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.starlight_color_curve));
		assertArrayEquals(CurveFilter.identityCurves(), filter.getCurves());
	}

	@Test
	public void eachChannelHasItsOwnCurveAfterTheComposite() throws IOException {
		// The first curve fills table 0 and the second fills table 1; with no third or fourth
		// curve, tables 2 and 3 stay identity.
		int[][] tables = CurveFilter.readCurves(new ByteArrayInputStream(acv(STRAIGHT, new int[][]{{0, 255}, {255, 0}})));
		assertEquals(255, tables[1][0]);
		// The inverted line maps x to 255 - x, so 100 gives 155.
		assertEquals(155, tables[1][100]);
		assertEquals(0, tables[1][255]);
		assertArrayEquals(CurveFilter.identityCurves()[2], tables[2]);
		assertArrayEquals(CurveFilter.identityCurves()[3], tables[3]);
	}

	@Test
	public void aSmoothCurveRunsThroughItsPoints() throws IOException {
		int[][] tables = CurveFilter.readCurves(new ByteArrayInputStream(acv(new int[][]{{0, 0}, {128, 192}, {255, 255}})));
		assertEquals(0, tables[0][0]);
		assertEquals(192, tables[0][128]);
		assertEquals(255, tables[0][255]);
		for (int i = 1; i < 256; i++) {
			assertTrue(tables[0][i] >= tables[0][i - 1]);
		}
		// The straight chord from (0, 0) to (128, 192) gives 96 at input 64; a value above it
		// shows the points are not joined by straight segments.
		assertTrue(tables[0][64] > 96);
	}

	@Test
	public void aCutShortFileLeavesStraightCurves() throws IOException {
		byte[] whole = acv(new int[][]{{0, 255}, {255, 0}});
		// Dropping the last three bytes leaves one byte of the final point, so reading fails
		// partway and setCurve must leave identity curves rather than a half-read table.
		byte[] cut = new byte[whole.length - 3];
		System.arraycopy(whole, 0, cut, 0, cut.length);
		CurveFilter filter = new CurveFilter();
		filter.setCurve(new ByteArrayInputStream(cut));
		assertArrayEquals(CurveFilter.identityCurves(), filter.getCurves());
	}
}
