/*
 * Robolectric tests that build filter layer groups through FilterFactory and check the order,
 * types and parameters of the resulting layers for several modes and flags. setUp resets shared
 * static state before each test, namely the factory size, the sticker type and the stored camera
 * settings, so one test's sticker or face data does not carry into the next. The helpers unwrap a
 * group into its layers or their classes, find the first layer of a type, and read a filter's
 * first parameter value.
 */
package com.meltavex.filter.gpuimage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.meltavex.filter.gpuimage.presets.ToastorBlendFilter;
import com.meltavex.filter.gpuimage.presets.ToastorFilter;
import com.meltavex.filter.gpuimage.presets.MultiParamFilter;
import com.meltavex.filter.gpuimage.util.CameraSettings;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class FilterFactoryTest {

	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// The instance is discarded; the constructor is called only for its side effects.
		new FilterFactory(context);
		FilterFactory.width = 768;
		FilterFactory.height = 432;
		StickerFilter.setStickerType(StickerType.NO_STICKER);
		new CameraSettings(context).reset();
	}

	/**
	 * Assumes createFilter returned a GroupLayer; anything else fails with a ClassCastException.
	 */
	static List<Layer> layers(Layer group) {
		return ((GroupLayer) group).getLayers();
	}

	static List<Class<?>> classes(Layer group) {
		List<Class<?>> out = new ArrayList<Class<?>>();
		for (Layer layer : layers(group)) {
			out.add(layer.getClass());
		}
		return out;
	}

	/**
	 * Throws instead of returning null, so a missing layer fails the test with the type's name.
	 */
	static <T> T first(List<Layer> layers, Class<T> type) {
		for (Layer layer : layers) {
			if (type.isInstance(layer)) {
				return type.cast(layer);
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/**
	 * Only the first value of the named parameter is read.
	 */
	static float parameter(Layer layer, String name) {
		return ((BaseFilter) layer).getParameter(name)[0];
	}

	@Test
	public void starlightBlendsItsCurveWithItsGradientMap() {
		List<Layer> layers = layers(FilterFactory.createFilter(FilterMode.STARLIGHT, null, 90, false, false, false, false));
		assertEquals(8, layers.size());
		assertSame(AdaptiveContrastFilter.class, layers.get(0).getClass());
		SoftLightBlendFilter softLight = first(layers, SoftLightBlendFilter.class);
		// The soft-light blend takes the curve at index 2 as its first input and the gradient map
		// at index 3 as its second.
		assertSame(layers.get(2), softLight.getFirstInput());
		assertSame(CurveFilter.class, softLight.getFirstInput().getClass());
		assertSame(layers.get(3), softLight.getSecondInput());
		assertTrue(softLight.getSecondInput() instanceof GradientMapFilter);

		// On this device model the adaptive contrast layer is left out, so the chain has one layer
		// fewer.
		ShadowBuild.setModel("HTC S720e");
		List<Layer> htc = layers(FilterFactory.createFilter(FilterMode.STARLIGHT, null, 90, false, false, false, false));
		assertEquals(7, htc.size());
		assertFalse(htc.get(0) instanceof AdaptiveContrastFilter);
	}

	@Test
	public void modesWithoutTheirOwnChainPassTheImageThrough() {
		// With every flag off, NORMAL and R000 each give a single layer, a plain BaseFilter for
		// NORMAL.
		List<Class<?>> plain = classes(FilterFactory.createFilter(FilterMode.NORMAL, null, 90, false, false, false, false));
		assertEquals(1, plain.size());
		assertSame(BaseFilter.class, plain.get(0));
		assertEquals(1, classes(FilterFactory.createFilter(FilterMode.R000, null, 90, false, false, false, false)).size());
	}

	@Test
	public void theSmoothingAndDarkCornerTogglesAddTheirLayers() {
		// With the last two flags on, the group has three layers with sharpen first; the other two
		// are checked only for presence, not order. With only the sixth flag on, the vignette is
		// the second of two.
		List<Class<?>> both = classes(FilterFactory.createFilter(FilterMode.R000, null, 90, false, false, true, true));
		assertEquals(3, both.size());
		assertSame(SharpenFilter.class, both.get(0));
		assertTrue(both.contains(VignetteFilter.class));
		assertTrue(both.contains(com.meltavex.filter.gpuimage.beauty.SimpleSmoothFilter.class));

		List<Class<?>> darkOnly = classes(FilterFactory.createFilter(FilterMode.R000, null, 90, false, false, true, false));
		assertEquals(2, darkOnly.size());
		assertSame(VignetteFilter.class, darkOnly.get(1));
	}

	@Test
	public void coolWarmTurnsWithTheMirroredOrientation() {
		// The direction parameter depends on both the rotation and the fifth flag: 270 with it
		// gives 1, 270 without it gives 3, and 90 with it also gives 3.
		assertEquals(1f, parameter(layers(FilterFactory.createFilter(FilterMode.COOLWARM, null, 270, false, true, false, false)).get(0), "direction"), 0f);
		assertEquals(3f, parameter(layers(FilterFactory.createFilter(FilterMode.COOLWARM, null, 270, false, false, false, false)).get(0), "direction"), 0f);
		assertEquals(3f, parameter(layers(FilterFactory.createFilter(FilterMode.COOLWARM, null, 90, false, true, false, false)).get(0), "direction"), 0f);
	}

	@Test
	public void coolWarmLeavesTheStickerAtTheDeviceOrientation() {
		// With a background sticker, the overlay keeps the passed orientation 90 even with the
		// fifth flag set.
		StickerFilter.setStickerType(StickerType.BACK_GROUND_N);
		List<Layer> layers = layers(FilterFactory.createFilter(FilterMode.COOLWARM, null, 90, false, true, false, false));
		assertEquals(90, first(layers, OverlayLayer.class).getOrientation());
	}

	@Test
	public void aStickerIsPlacedOnTheStoredFace() {
		CameraSettings settings = new CameraSettings(context);
		// Stored face data and a hat index turn the face sticker's image layer into face mode,
		// with bounds derived from the four stored values.
		settings.setFaceData(new float[]{0.1f, 0.2f, 0.3f, 0.4f});
		settings.setHat(2);
		StickerFilter.setStickerType(StickerType.FACE_NOSE_A);

		Layer group = FilterFactory.createFilter(FilterMode.R000, null, 0, false, true, false, false);
		List<Class<?>> types = classes(group);
		// Layer order: the first layer, the sticker image, a plain BaseFilter, then the overlay.
		assertEquals(4, types.size());
		assertSame(ImageLayer.class, types.get(1));
		assertSame(BaseFilter.class, types.get(2));
		assertSame(OverlayLayer.class, types.get(3));
		ImageLayer sticker = (ImageLayer) layers(group).get(1);
		assertArrayEquals(new float[]{0.4f, 0.6f, 0.4f, 0.3f}, sticker.getFaceBounds(), 1e-6f);
		assertEquals(1, sticker.getFaceMode());
		assertEquals(1, sticker.getMirror());
		assertEquals(0, ((OverlayLayer) layers(group).get(3)).getOrientation());

		settings.clearFaceData();
		// Without face data the image layer is still second, but face mode and mirror are both 0.
		ImageLayer noFace = (ImageLayer) layers(FilterFactory.createFilter(FilterMode.R000, null, 0, false, false, false, false)).get(1);
		assertEquals(0, noFace.getFaceMode());
		assertEquals(0, noFace.getMirror());

		StickerFilter.setStickerType(StickerType.BACK_GROUND_N);
		// A background sticker puts the overlay second, before the plain filter, and adds no image
		// layer.
		List<Class<?>> background = classes(FilterFactory.createFilter(FilterMode.R000, null, 0, false, false, false, false));
		assertEquals(3, background.size());
		assertSame(OverlayLayer.class, background.get(1));
		assertSame(BaseFilter.class, background.get(2));
	}

	@Test
	public void photoAdjustmentsBecomeLayers() {
		FilterParams params = new FilterParams();
		// A brightness of 50 alone counts as no adjustment and yields a single pass-through layer.
		params.setAdjustValue(50, FilterMode.BRIGHTNESS);
		assertFalse(params.hasAdjustments());
		assertEquals(1, layers(FilterFactory.createFilterFromParams(params)).size());

		// The vertical 3D turn and the dark corner add four layers after the MultiParamFilter: one
		// with a vignetteEnd value, one with forward 1, the perspective, and one with forward 0.
		params.setAdjustValue(75, FilterMode.ROTATE3D_VERTICAL);
		params.setAdjustValue(100, FilterMode.DRAKCORNER);
		assertTrue(params.hasAdjustments());
		List<Layer> layers = layers(FilterFactory.createFilterFromParams(params));
		assertEquals(5, layers.size());
		assertSame(MultiParamFilter.class, layers.get(0).getClass());
		assertEquals(0.685f, parameter(layers.get(1), "vignetteEnd"), 1e-5f);
		assertEquals(1f, parameter(layers.get(2), "forward"), 0f);
		assertSame(PerspectiveFilter.class, layers.get(3).getClass());
		assertEquals(0f, parameter(layers.get(4), "forward"), 0f);

		params.reset();
		assertFalse(params.hasAdjustments());
	}

	@Test
	public void theColourTemperatureResetsToTheSlidersNeutralLevel() {
		FilterParams params = new FilterParams();
		params.setAdjustValue(50, FilterMode.COLORTEMP);
		// The warmth at slider 50 is kept as the neutral value; after a move to 80 and a reset,
		// both the slider and the warmth return to it.
		float neutral = params.getWarmth();
		params.setAdjustValue(80, FilterMode.COLORTEMP);
		params.reset();

		assertEquals(50, params.getAdjustment(FilterMode.COLORTEMP));
		assertEquals(neutral, params.getWarmth(), 0f);
	}

	@Test
	public void onlyTheChainPresetsBuildAChain() {
		// TOASTOR yields a ChainGroupLayer holding its filter, its blend and a chain sharpen, in
		// that order; R101 yields a plain ChainLayer with no layers.
		ChainLayer toastor = FilterFactory.createFilterChain(FilterMode.TOASTOR);
		assertTrue(toastor instanceof ChainGroupLayer);
		List<Class<?>> types = classes(toastor);
		assertEquals(3, types.size());
		assertSame(ToastorFilter.class, types.get(0));
		assertSame(ToastorBlendFilter.class, types.get(1));
		assertSame(ChainSharpenFilter.class, types.get(2));

		ChainLayer none = FilterFactory.createFilterChain(FilterMode.R101);
		assertFalse(none instanceof ChainGroupLayer);
		assertTrue(none.getLayers().isEmpty());
	}
}
