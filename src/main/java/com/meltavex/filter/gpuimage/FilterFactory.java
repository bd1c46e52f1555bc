/*
 * Turns a filter choice into an ordered list of GPU filter layers and wraps it in a group layer
 * for rendering. createFilter handles a FilterMode, createFilterFromParams handles a FilterParams
 * of user adjustments, createFilterChain builds ChainGroupLayer presets, and createBitmapFilter
 * wraps one texture. Lists are built in render order, and some filters are also wired to earlier
 * ones through setFirstInput and setSecondInput, so moving a layer can break a blend. The static
 * context is set only by the constructor, and the static width and height only by setBitmap. The
 * static factories load resources and size filters from these, so an instance must exist and
 * normally have a bitmap set before they run.
 */
package com.meltavex.filter.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.Build;
import android.text.TextUtils;

import com.meltavex.filter.gpuimage.beauty.FaceBeautyFilter;
import com.meltavex.filter.gpuimage.beauty.FaceCounter;
import com.meltavex.filter.gpuimage.beauty.SimpleSmoothFilter;
import com.meltavex.filter.gpuimage.beauty.SkinDetectFilter;
import com.meltavex.filter.gpuimage.beauty.SkinSmoothFilter;
import com.meltavex.filter.gpuimage.beauty.TeethEyesBrightFilter;
import com.meltavex.filter.gpuimage.presets.AfterglowFilter;
import com.meltavex.filter.gpuimage.presets.AmaroFilter;
import com.meltavex.filter.gpuimage.presets.ColorBalanceFilter;
import com.meltavex.filter.gpuimage.presets.CoolWarmFilter;
import com.meltavex.filter.gpuimage.presets.EarlybirdBlendFilter;
import com.meltavex.filter.gpuimage.presets.EarlybirdFilter;
import com.meltavex.filter.gpuimage.presets.F1977Filter;
import com.meltavex.filter.gpuimage.presets.FilterLoader;
import com.meltavex.filter.gpuimage.presets.HefeFilter;
import com.meltavex.filter.gpuimage.presets.HudsonFilter;
import com.meltavex.filter.gpuimage.presets.MaypairFilter;
import com.meltavex.filter.gpuimage.presets.MultiParamFilter;
import com.meltavex.filter.gpuimage.presets.NashvilleFilter;
import com.meltavex.filter.gpuimage.presets.PerpetuaFilter;
import com.meltavex.filter.gpuimage.presets.RiseFilter;
import com.meltavex.filter.gpuimage.presets.SharpenMapFilter;
import com.meltavex.filter.gpuimage.presets.SutroFilter;
import com.meltavex.filter.gpuimage.presets.ToastorBlendFilter;
import com.meltavex.filter.gpuimage.presets.ToastorFilter;
import com.meltavex.filter.gpuimage.presets.ValenciaFilter;
import com.meltavex.filter.gpuimage.presets.VignetteMapFilter;
import com.meltavex.filter.gpuimage.presets.WaldenFilter;
import com.meltavex.filter.gpuimage.presets.XproFilter;
import com.meltavex.filter.gpuimage.util.CameraSettings;

import java.util.LinkedList;
import java.util.List;

/**
 * 生成滤镜
 * 初始化方法
 * create方法
 * addxxxFilters方法
 */
public class FilterFactory {

	/**
	 * Shared by every static factory method for loading raw curves, drawables and asset textures.
	 * It stays null until a FilterFactory has been constructed, and each later construction
	 * replaces it.
	 */
	public static Context context;
	private ResourceLoader resourceLoader;
	/**
	 * Holds the bitmap most recently passed to setBitmap.
	 */
	private Bitmap bitmap;

	/**
	 * Shared frame size handed to size-dependent filters such as motion blur, mosaic, simple
	 * smoothing, blur passes and grain. setBitmap updates it only for a non-null bitmap, so it
	 * keeps its last value, or 0 before any bitmap, otherwise.
	 */
	public static int width;
	public static int height;

	/**
	 * setBitmap sets this to false only when the bitmap is wider than it is tall. Square or null
	 * bitmaps count as portrait.
	 */
	private static boolean isPortrait = true;

	/**
	 * Sets the static sticker mirror and rotation, then adds the layers for the chosen mode. After
	 * that it adds the optional simple smoothing, then the optional vignette, then the face and
	 * sticker layers, in that fixed order. Modes not listed in the switch get a single
	 * pass-through BaseFilter. originalBitmap may be null for most modes; it then changes face
	 * counting in FACE and drops layers in MUMU and MOJITO.
	 */
	public static Layer createFilter(FilterMode mode, Bitmap originalBitmap,
			int deviceOrientation, boolean front, boolean stickerMirrored,
			boolean darkCorner, boolean faceBlur) {
		// The device model string is matched by substring in several modes to skip a layer or to
		// swap one saturation filter for another on particular devices.
		String revision = Build.MODEL;
		// StickerFilter keeps this state statically, so it is set before any layer is built. Any
		// sticker layer created afterwards, including those from addFaceFilters, then sees the
		// current mirror flag and rotation.
		StickerFilter.setMirrored(stickerMirrored);
		StickerFilter.setRotation(deviceOrientation);

		// Insertion order is the order the GroupLayer receives the layers, so each add below also
		// fixes the layer's position in the pipeline.
		List<Layer> layers = new LinkedList<Layer>();

		switch (mode) {
			case CARTOONSKETCH: {
				// The motion blur is sized from the shared width and height rather than from
				// originalBitmap; the two float arguments are passed as given.
				layers.add(new MotionBlurFilter(FilterFactory.width, FilterFactory.height, 1.0f, 15.0f));
				break;
			}
			case FACE: {
				// When there is no bitmap, the beauty filter gets a fixed count of 10 and the
				// shared frame size. When there is one, the count comes from FaceCounter and the
				// size from the bitmap itself.
				int count = 10;

				int width = FilterFactory.width;
				int height = FilterFactory.height;

				if (originalBitmap != null) {
					count = detectFace(originalBitmap);
					width = originalBitmap.getWidth();
					height = originalBitmap.getHeight();
				}

				// This pass-through layer heads the chain and is also the explicit first input of
				// the colour mapping below, so the mapping reads the unprocessed frame.
				BaseFilter mInstanceGroup = new BaseFilter();
				layers.add(mInstanceGroup);

				ColorMappingFilter vImproveFilter = new ColorMappingFilter();
				vImproveFilter.setFirstInput(mInstanceGroup);
				// The mapping texture is read through EncryptedBitmapLoader from an asset path,
				// not decoded from a drawable; its strength comes from the static
				// FaceCounter.mappingLevel.
				vImproveFilter.setMap(EncryptedBitmapLoader.loadEncryptedBitmap(context, "filter/bmapfix.png"));
				vImproveFilter.setLevel(FaceCounter.mappingLevel);

				layers.add(vImproveFilter);

				// Skin detection, skin smoothing and teeth and eye brightening follow in list
				// order after a pass-through, all sized to the width and height chosen above.
				layers.add(new BaseFilter());
				layers.add(new SkinDetectFilter(width, height));
				layers.add(new SkinSmoothFilter(width, height));

				TeethEyesBrightFilter teethEyesBrightFilter = new TeethEyesBrightFilter(width, height);
				layers.add(teethEyesBrightFilter);

				// The final blend merges two branches: the colour-mapped frame as first input and
				// the brightened skin result as second input. A parameter table loaded from assets
				// drives it, and the face count from above sets its strength.
				FaceBeautyFilter pFilter = new FaceBeautyFilter(count, 0.02f, width, height);
				pFilter.setFirstInput(vImproveFilter);
				pFilter.setSecondInput(teethEyesBrightFilter);
				pFilter.setParameterTable(EncryptedBitmapLoader.loadEncryptedBitmap(context, "filter/paraarray.png"));
				layers.add(pFilter);
				break;
			}
			case DERMABRASION_SIMPLIFIED: {
				// Uses the same smoothing setup as the faceBlur toggle at the end of this method.
				// Choosing this mode with faceBlur set therefore smooths the frame twice.
				SimpleSmoothFilter vSmoothFilter = new SimpleSmoothFilter(4, 0.02f, FilterFactory.width,
						FilterFactory.height);
				vSmoothFilter.setParameterTable(EncryptedBitmapLoader.loadEncryptedBitmap(context,
						"filter/paraarray.png"));
				layers.add(vSmoothFilter);
				break;
			}
			case STARLIGHT: {
				AdaptiveContrastFilter vContrastFilter = new AdaptiveContrastFilter();
				vContrastFilter.setContrast(1.2f);
				// On one device model, matched by substring of Build.MODEL, the adaptive contrast
				// layer is left out; the rest of the chain is unchanged.
				if (!revision.contains("HTC S720e")) {
					layers.add(vContrastFilter);
				}

				SaturationFilter vSaturationFilter = new SaturationFilter();
				vSaturationFilter.setSaturation(0.1667f);
				layers.add(vSaturationFilter);

				CurveFilter starlightCurve = new CurveFilter();
				// Each curve is read from a fresh raw-resource stream every time the pipeline is
				// built.
				starlightCurve.setCurve(context.getResources().openRawResource(R.raw.starlight_color_curve));
				layers.add(starlightCurve);

				// FilterLoader.create gets the filter class, a drawable id and a strength (0.2
				// here) and returns a ready BaseFilter.
				BaseFilter starlightGradientMap = FilterLoader
						.create(context, GradientMapFilter.class, R.drawable.starlightgradientmap,
								0.2f);
				layers.add(starlightGradientMap);

				SoftLightBlendFilter starlightGouashLight = new SoftLightBlendFilter();
				// The soft-light blend takes the curve output and the gradient-map output as its
				// two inputs, so both must already be in the list ahead of it.
				starlightGouashLight.setFirstInput(starlightCurve);
				starlightGouashLight.setSecondInput(starlightGradientMap);
				layers.add(starlightGouashLight);

				BaseFilter starlightOverlayFilter1 = FilterLoader
						.createBlend(context, MixOverlayFilter.class, R.drawable.starlightoverlaymap1, 1.0f);
				layers.add(starlightOverlayFilter1);

				BaseFilter starlightOverlayFilter2 = FilterLoader
						.create(context, OverlayBlendFilter.class, R.drawable.starlightoverlaymap2);
				layers.add(starlightOverlayFilter2);

				SharpenFilter vSharpnessFilter = new SharpenFilter();
				vSharpnessFilter.setSharpness(0.4f);
				layers.add(vSharpnessFilter);
				break;
			}
			case DAWN: {
				// DAWN: adaptive contrast is lightened against an inner-mask blend. The result is
				// soft-lit with a gradient map and again with a 0.3-mix curve, then desaturated
				// and sharpened.
				AdaptiveContrastFilter vContrastFilter = new AdaptiveContrastFilter();
				vContrastFilter.setContrast(1.2f);
				layers.add(vContrastFilter);

				BaseFilter originalContrastBlendFilter = FilterLoader
						.create(context, MaskBlendFilter.class, R.drawable.innermask);
				layers.add(originalContrastBlendFilter);

				LightenBlendFilter originalContrastLightenBlendFilter = new LightenBlendFilter();
				// The lighten blend compares the contrast-boosted frame with the masked one; both
				// are added to the list before it.
				originalContrastLightenBlendFilter.setFirstInput(vContrastFilter);
				originalContrastLightenBlendFilter
						.setSecondInput(originalContrastBlendFilter);
				layers.add(originalContrastLightenBlendFilter);
				BaseFilter dawnGouashOverlayFilter = FilterLoader
						.create(context, GradientMapFilter.class, R.drawable.dawngradientmap,
								0.1f);
				layers.add(dawnGouashOverlayFilter);

				SoftLightBlendFilter dawnGouashLightenBlendFilter = new SoftLightBlendFilter();
				// This blend feeds the soft light further down, which takes it as first input and
				// the mixed curve as second.
				dawnGouashLightenBlendFilter
						.setFirstInput(originalContrastLightenBlendFilter);
				dawnGouashLightenBlendFilter
						.setSecondInput(dawnGouashOverlayFilter);
				layers.add(dawnGouashLightenBlendFilter);

				MixedCurveFilter dawnCurveFilter = new MixedCurveFilter();
				dawnCurveFilter.setCurve(context.getResources().openRawResource(R.raw.dawn_color_curve));
				dawnCurveFilter.setMix(0.3f);
				layers.add(dawnCurveFilter);

				SoftLightBlendFilter dawnSoftLightFilter = new SoftLightBlendFilter();
				dawnSoftLightFilter.setFirstInput(dawnGouashLightenBlendFilter);
				dawnSoftLightFilter.setSecondInput(dawnCurveFilter);
				layers.add(dawnSoftLightFilter);

				SaturationFilter dawnSaturationFilter = new SaturationFilter();
				dawnSaturationFilter.setSaturation(0.2667f);
				layers.add(dawnSaturationFilter);

				SharpenFilter vSharpnessFilterKazy = new SharpenFilter();
				vSharpnessFilterKazy.setSharpness(0.4f);

				layers.add(vSharpnessFilterKazy);
				break;
			}
			case MIDWAY: {
				BaseFilter originalContrastBlendFilter1 = FilterLoader
						.create(context, MaskBlendFilter.class, R.drawable.innermask);
				layers.add(originalContrastBlendFilter1);

				// this blend only feeds the next one and is not part of the chain itself
				LightenBlendFilter originalContrastLightenBlendFilter1 = new LightenBlendFilter();
				// Only a second input is wired here, and this blend is never added to the list
				// itself; it is reached only as the first input of the soft-light blend below.
				originalContrastLightenBlendFilter1
						.setSecondInput(originalContrastBlendFilter1);

				BaseFilter midwayGouashOverlayFilter = FilterLoader
						.create(context, GradientMapFilter.class, R.drawable.midwaygradientmap,
								0.3f);
				layers.add(midwayGouashOverlayFilter);

				SoftLightBlendFilter midwayGouashLightenBlendFilter = new SoftLightBlendFilter();
				midwayGouashLightenBlendFilter
						.setFirstInput(originalContrastLightenBlendFilter1);
				midwayGouashLightenBlendFilter
						.setSecondInput(midwayGouashOverlayFilter);
				layers.add(midwayGouashLightenBlendFilter);

				MixedCurveFilter midwayDarkAndLightFilter = new MixedCurveFilter();
				midwayDarkAndLightFilter.setCurve(context.getResources().openRawResource(R.raw.midway_color_curve));
				midwayDarkAndLightFilter.setMix(0.3f);
				layers.add(midwayDarkAndLightFilter);

				SoftLightBlendFilter midwaySoftlightFilter = new SoftLightBlendFilter();
				midwaySoftlightFilter.setFirstInput(midwayGouashLightenBlendFilter);
				midwaySoftlightFilter.setSecondInput(midwayDarkAndLightFilter);
				layers.add(midwaySoftlightFilter);

				SaturationFilter midwaySaturationFilter = new SaturationFilter();
				// MIDWAY ends with saturation 0.16, a plain contrast of 1.07 and the usual 0.4
				// sharpen.
				midwaySaturationFilter.setSaturation(0.16f);
				layers.add(midwaySaturationFilter);

				ContrastFilter midwayContrastfilter = new ContrastFilter();
				midwayContrastfilter.setContrast(1.07f);
				layers.add(midwayContrastfilter);

				SharpenFilter vSharpnessFilterKazy1 = new SharpenFilter();
				vSharpnessFilterKazy1.setSharpness(0.4f);
				layers.add(vSharpnessFilterKazy1);
				break;
			}
			case FLEETINGTIME: {
				AdaptiveContrastFilter vContrastFilter = new AdaptiveContrastFilter();
				vContrastFilter.setContrast(1.2f);

				if (!revision.contains("HTC S720e")) {
					layers.add(vContrastFilter);
				}

				layers.add(new BaseFilter());
				BaseFilter originalContrastBlendFilter2 = FilterLoader
						.create(context, MaskBlendFilter.class, R.drawable.innermask);
				layers.add(originalContrastBlendFilter2);

				LightenBlendFilter originalContrastLightenBlendFilter2 = new LightenBlendFilter();
				// This lighten blend references the contrast filter as first input even on the
				// device model where that filter was left out of the list above.
				originalContrastLightenBlendFilter2.setFirstInput(vContrastFilter);
				originalContrastLightenBlendFilter2
						.setSecondInput(originalContrastBlendFilter2);
				layers.add(originalContrastLightenBlendFilter2);

				SaturationFilter fleetingKSaturationFilter = new SaturationFilter();
				fleetingKSaturationFilter.setSaturation(0.18f);
				layers.add(fleetingKSaturationFilter);

				ContrastFilter fleetingContrastFilter = new ContrastFilter();
				fleetingContrastFilter.setContrast(1.07f);
				layers.add(fleetingContrastFilter);

				layers.add(new BaseFilter());

				MixedCurveFilter mf1Filter = new MixedCurveFilter();
				mf1Filter.setCurve(context.getResources().openRawResource(R.raw.fleetingtime_color_curve));
				mf1Filter.setMix(0.61f);
				layers.add(mf1Filter);

				SoftLightBlendFilter mf1 = new SoftLightBlendFilter();
				// The soft light combines the 1.07 contrast result with the 0.61-mix curve. Its
				// output is then first input to the gradient-map soft light below, so the two
				// blends stack.
				mf1.setFirstInput(fleetingContrastFilter);
				mf1.setSecondInput(mf1Filter);
				layers.add(mf1);

				layers.add(new BaseFilter());
				BaseFilter fleetingGouashOverlayFilter = FilterLoader
						.create(context, GradientMapFilter.class, R.drawable.fleetingtimegradientmap,
								0.2f);
				layers.add(fleetingGouashOverlayFilter);

				SoftLightBlendFilter fleetingGouashLightenBlendFilter = new SoftLightBlendFilter();
				fleetingGouashLightenBlendFilter.setFirstInput(mf1);
				fleetingGouashLightenBlendFilter
						.setSecondInput(fleetingGouashOverlayFilter);
				layers.add(fleetingGouashLightenBlendFilter);

				SharpenFilter vSharpnessFilterKazy2 = new SharpenFilter();
				vSharpnessFilterKazy2.setSharpness(0.4f);
				layers.add(vSharpnessFilterKazy2);
				break;
			}
			case BEAMGRADIENT: {
				// BEAMGRADIENT: contrast and a 0.45 gradient map are soft-light blended, then
				// saturation is lowered slightly (-0.0667) and contrast raised to 1.2. A drawable
				// overlay follows, then two sharpening steps: unsharp mask at 1.3 and sharpen at
				// 0.4.
				AdaptiveContrastFilter vContrastFilter2 = new AdaptiveContrastFilter();
				vContrastFilter2.setContrast(1.2f);
				layers.add(vContrastFilter2);

				BaseFilter beamGradientFilter = FilterLoader
						.create(context, GradientMapFilter.class, R.drawable.beamgradientgradientmap,
								0.45f);
				layers.add(beamGradientFilter);

				SoftLightBlendFilter beamGradientLightenBlendFilter = new SoftLightBlendFilter();
				beamGradientLightenBlendFilter.setFirstInput(vContrastFilter2);
				beamGradientLightenBlendFilter.setSecondInput(beamGradientFilter);
				layers.add(beamGradientLightenBlendFilter);

				SaturationFilter beamSaturationFilter = new SaturationFilter();
				beamSaturationFilter.setSaturation(-0.0667f);
				layers.add(beamSaturationFilter);

				ContrastFilter beamContrastFilter = new ContrastFilter();
				beamContrastFilter.setContrast(1.2f);
				layers.add(beamContrastFilter);

				BaseFilter beamOverlayFilter = FilterLoader
						.create(context, OverlayBlendFilter.class, R.drawable.beamgradientoverlaymap1);
				layers.add(beamOverlayFilter);

				UnsharpMaskFilter beamSharpenFilter = new UnsharpMaskFilter();
				beamSharpenFilter.setAmount(1.3f);

				layers.add(beamSharpenFilter);

				SharpenFilter vSharpnessFilterYear = new SharpenFilter();
				vSharpnessFilterYear.setSharpness(0.4f);
				layers.add(vSharpnessFilterYear);
				break;
			}
			case CITYLIGHT: {
				// This mode and several below use the same two-step pattern: one colour lookup
				// texture loaded by asset path, then a SharpenFilter at 0.4.
				BaseFilter twilightFilter = FilterLoader
						.create(context, MapLookupFilter.class, "filter/city_light_map.png");
				layers.add(twilightFilter);

				SharpenFilter vSharpnessFilterYear = new SharpenFilter();
				vSharpnessFilterYear.setSharpness(0.4f);
				layers.add(vSharpnessFilterYear);
				break;
			}
			case SHARPEN: {
				// The preset filter class takes its three textures in the order FilterLoader
				// passes them, so the path order must match what that class expects.
				BaseFilter sharpenEnhanceFilter = FilterLoader
						.create(context, SharpenMapFilter.class, "filter/hudsonbackground1.png", "filter/overlaymap1.png",
								"filter/hudsonmap1.png");
				layers.add(sharpenEnhanceFilter);
				SharpenFilter vSharpnessFilterYear = new SharpenFilter();
				vSharpnessFilterYear.setSharpness(0.4f);
				layers.add(vSharpnessFilterYear);
				break;
			}
			case YEARS: {
				BaseFilter iOSFilter = FilterLoader
						.create(context, MapLookupFilter.class, "filter/cl_sl_vi_ad_map.png");
				layers.add(iOSFilter);
				SharpenFilter vSharpnessFilterYear = new SharpenFilter();
				vSharpnessFilterYear.setSharpness(0.4f);
				layers.add(vSharpnessFilterYear);
				break;
			}
			case INKWELL: {
				// createBlend is used here instead of create for the hue lookup texture.
				BaseFilter inkwellSmoothFilter = FilterLoader
						.createBlend(context, HueLookupFilter.class, "filter/blackwhitestyle_hue3_v10.png");
				layers.add(inkwellSmoothFilter);

				ToneCurveFilter inkwellCurveFilter = new ToneCurveFilter();
				inkwellCurveFilter.setCurve(context.getResources().openRawResource(R.raw.bws_cc7_v10));
				layers.add(inkwellCurveFilter);

				BaseFilter inkwellMapFix = FilterLoader
						.create(context, ColorMappingFilter.class, "filter/bmapfix.png", 10);
				layers.add(inkwellMapFix);

				BaseFilter inkwellGouashFilter = FilterLoader
						.create(context, ColorMappingFilter.class, "filter/cmap301.png", 92);
				layers.add(inkwellGouashFilter);

				BaseFilter inkwellOverlayFilter = FilterLoader
						.create(context, OverlayBlendFilter.class, "filter/bws_sb9_10_v10.png");
				layers.add(inkwellOverlayFilter);

				BaseFilter inkwellColorFilter = FilterLoader
						.create(context, TextureBlendFilter.class, "filter/bws_blackboard.png");
				layers.add(inkwellColorFilter);
				SharpenFilter vSharpnessFilterYear = new SharpenFilter();
				vSharpnessFilterYear.setSharpness(0.4f);
				layers.add(vSharpnessFilterYear);
				break;
			}
			case ELEGANT: {
				BaseFilter terribleTasteFilter = FilterLoader
						.create(context, MapLookupFilter.class, "filter/elegant_map.png");
				layers.add(terribleTasteFilter);
				SharpenFilter vSharpnessFilterYear = new SharpenFilter();
				vSharpnessFilterYear.setSharpness(0.4f);
				layers.add(vSharpnessFilterYear);
				break;
			}
			case LARK: {
				BaseFilter larkFilter = FilterLoader
						.create(context, MapLookupFilter.class, "filter/ins_lark_map.png");
				layers.add(larkFilter);
				SharpenFilter vSharpnessFilterYear = new SharpenFilter();
				vSharpnessFilterYear.setSharpness(0.4f);
				layers.add(vSharpnessFilterYear);
				break;
			}
			case LINHOF: {
				BaseFilter linhofFilter = FilterLoader
						.create(context, MapLookupFilter.class, "filter/linhofmap.png");
				layers.add(linhofFilter);
				SharpenFilter vSharpnessFilterYear = new SharpenFilter();
				vSharpnessFilterYear.setSharpness(0.4f);
				layers.add(vSharpnessFilterYear);
				break;
			}
			case REYES: {
				BaseFilter reyesFilter = FilterLoader
						.create(context, MapLookupFilter.class, "filter/ins_reyes_map.png");
				layers.add(reyesFilter);
				SharpenFilter vSharpnessFilterYear = new SharpenFilter();
				vSharpnessFilterYear.setSharpness(0.4f);
				layers.add(vSharpnessFilterYear);
				break;
			}
			case CREMA: {
				BaseFilter cremaFilter = FilterLoader
						.create(context, MapLookupFilter.class, "filter/cl_sl_vi_cr_map.png");
				layers.add(cremaFilter);
				SharpenFilter vSharpnessFilterYear = new SharpenFilter();
				vSharpnessFilterYear.setSharpness(0.4f);
				layers.add(vSharpnessFilterYear);
				break;
			}
			case SUTRO: {
				// The SUTRO preset filter receives all five textures in a single FilterLoader
				// call.
				BaseFilter sutroFilter = FilterLoader
						.create(context, SutroFilter.class, "filter/vignettemap.png", "filter/sutrometal.png",
								"filter/softlight.png", "filter/sutroedgeburn.png", "filter/sutrocurves.png");
				layers.add(sutroFilter);
				SharpenFilter vSharpnessFilterYear = new SharpenFilter();
				vSharpnessFilterYear.setSharpness(0.4f);
				layers.add(vSharpnessFilterYear);
				break;
			}
			case SLUMBER: {
				BaseFilter slumberFilter = FilterLoader
						.create(context, MapLookupFilter.class, "filter/cl_sl_vi_map.png");
				layers.add(slumberFilter);
				// SLUMBER and LUDWIG add a separate vignette-map pass after their lookup table;
				// PERPETUA instead passes the vignette map into its own preset together with an
				// overlay map.
				BaseFilter slumberVignetteFilter = FilterLoader
						.create(context, VignetteMapFilter.class, "filter/ins_vignette_map.png");
				layers.add(slumberVignetteFilter);
				SharpenFilter vSharpnessFilterYear = new SharpenFilter();
				vSharpnessFilterYear.setSharpness(0.4f);
				layers.add(vSharpnessFilterYear);
				break;
			}

			case LUDWIG: {
				BaseFilter ludwigCremaFilter = FilterLoader
						.create(context, MapLookupFilter.class, "filter/cl_sl_vi_ld_map.png");
				layers.add(ludwigCremaFilter);
				BaseFilter ludwigVignetteFilter = FilterLoader
						.create(context, VignetteMapFilter.class, "filter/ins_vignette_map.png");
				layers.add(ludwigVignetteFilter);
				SharpenFilter vSharpnessFilterYear = new SharpenFilter();
				vSharpnessFilterYear.setSharpness(0.4f);
				layers.add(vSharpnessFilterYear);
				break;
			}

			case PERPETUA: {
				BaseFilter cremaFilterNew = FilterLoader
						.create(context, MapLookupFilter.class, "filter/cl_sl_vi_perpetua_map.png");
				layers.add(cremaFilterNew);
				BaseFilter vignetteFilter = FilterLoader
						.create(context, PerpetuaFilter.class, "filter/cl_sl_vi_perpetua_overlay_map.png",
								"filter/ins_vignette_map.png");
				layers.add(vignetteFilter);
				SharpenFilter vSharpnessFilterYear = new SharpenFilter();
				vSharpnessFilterYear.setSharpness(0.4f);
				layers.add(vSharpnessFilterYear);
				break;
			}

			case VALENCIA: {
				BaseFilter valenciaFilter = FilterLoader
						.create(context, ValenciaFilter.class, "filter/valenciamap.png", "filter/valenciagradientmap.png");
				layers.add(valenciaFilter);
				SharpenFilter vSharpnessFilterYear = new SharpenFilter();
				vSharpnessFilterYear.setSharpness(0.4f);
				layers.add(vSharpnessFilterYear);
				break;
			}
			case BLACKWHITESTYLE: {
				ThresholdFilter mVThresholdFilterUpdate = new ThresholdFilter();
				layers.add(mVThresholdFilterUpdate);

				ToneCurveFilter mVCurveFilterUpdate = new ToneCurveFilter();
				mVCurveFilterUpdate
						.setCurve(context.getResources().openRawResource(R.raw.blackwhitestyle_color_curve));
				layers.add(mVCurveFilterUpdate);

				SaturationFilter vSaturationFilter1 = new SaturationFilter();
				vSaturationFilter1.setSaturation(0.05f);
				layers.add(vSaturationFilter1);

				ContrastFilter vContrastFilter1 = new ContrastFilter();
				vContrastFilter1.setContrast(1.36f);
				layers.add(vContrastFilter1);

				BaseFilter overlay = FilterLoader
						.create(context, OverlayBlendFilter.class,
								R.drawable.blackwhitestyleoverlaymap1);
				layers.add(overlay);

				BaseFilter colorBlur = FilterLoader
						.create(context, TextureBlendFilter.class,
								R.drawable.blackwhitestyleoverlaymap2);
				layers.add(colorBlur);
				SharpenFilter vSharpnessFilterYear = new SharpenFilter();
				vSharpnessFilterYear.setSharpness(0.4f);
				layers.add(vSharpnessFilterYear);
				break;
			}
			case CARTOONSKY: {
				// This mode reads the size and average brightness straight from originalBitmap, so
				// it needs a non-null bitmap. Unlike FACE, there is no fallback to the shared
				// width and height.
				int cartoonSkyWidth = originalBitmap.getWidth();
				int cartoonSkyHeight = originalBitmap.getHeight();
				float outerLineRadius = 1.0F;
				float innerLineRadius = 1.0F;
				float motionBlurIntensity = 1.5F;
				// The native average brightness is divided by 255 before it reaches
				// BrightnessLevelFilter; for example, an average of 127.5 becomes a level of 0.5.
				float avgb = GPUImageNativeLibrary
						.GetAvgBrightness(originalBitmap);

				float upperLimit = 1.0f;

				// The first pass-through layer is the explicit first input of the combine pass, so
				// the combine step sees the unblurred frame.
				BaseFilter mInstanceGroupCartoonSky = new BaseFilter();
				layers.add(mInstanceGroupCartoonSky);

				BaseFilter mISGroup = new BaseFilter();
				layers.add(mISGroup);

				// The two blur passes are built the same way except for their fifth argument, 0
				// for the first and 1 for the second; both use the bitmap's size and a radius of
				// 1.0.
				BlurPassFilter outerLinePass = new BlurPassFilter(1, outerLineRadius,
						cartoonSkyWidth, cartoonSkyHeight, 0, upperLimit);
				layers.add(outerLinePass);

				BlurPassFilter innerLinePass = new BlurPassFilter(1, innerLineRadius,
						cartoonSkyWidth, cartoonSkyHeight, 1,
						upperLimit);
				layers.add(innerLinePass);

				MotionBlurFilter motionBlurPass = new MotionBlurFilter(
						cartoonSkyWidth, cartoonSkyHeight, motionBlurIntensity, 20f);
				layers.add(motionBlurPass);

				// The combine pass merges the untouched frame with the motion-blurred result,
				// using the shared upper limit of 1.0.
				CombineFilter producePass = new CombineFilter(
						upperLimit);
				producePass.setFirstInput(mInstanceGroupCartoonSky);
				producePass.setSecondInput(motionBlurPass);
				layers.add(producePass);

				BaseFilter mSortedG = new BaseFilter();
				layers.add(mSortedG);

				BrightnessLevelFilter lightPass = new BrightnessLevelFilter(avgb / 255.0f);
				layers.add(lightPass);

				// The cloud blend takes the combined result as first input and the
				// brightness-level pass as second, plus a cloud texture decoded from a drawable.
				CloudBlendFilter blendPass = new CloudBlendFilter(upperLimit,
						cartoonSkyWidth, cartoonSkyHeight);
				blendPass.setFirstInput(producePass);
				blendPass.setTexture(BitmapFactory.decodeResource(
						context.getResources(),
						R.drawable.cartoon_cloud_small_reverse));
				blendPass.setSecondInput(lightPass);
				layers.add(blendPass);

				// Saturation boost of 0.2 and two tone curves finish this mode, with no closing
				// sharpen.
				SaturationBoostFilter saturationPass = new SaturationBoostFilter();
				saturationPass.setSaturation(0.2F);
				layers.add(saturationPass);

				CurveFilter curvePass = new CurveFilter();
				curvePass.setCurve(context.getResources().openRawResource
						(R.raw.cartoon_curve1));
				layers.add(curvePass);

				CurveFilter curvePass_2 = new CurveFilter();
				curvePass_2.setCurve(context.getResources().openRawResource
						(R.raw.cartoon_curve2));
				layers.add(curvePass_2);
				break;
			}

			case MAGIC_MIRROR: {
				// Mirror and mosaic modes each add one filter; the mosaic is sized from the shared
				// width and height.
				layers.add(new EdgeWarpFilter());
				break;
			}

			case MOSAIC: {
				layers.add(new MosaicFilter(FilterFactory.width, FilterFactory.height));
				break;
			}

			case AFTERGLOW: {
				BaseFilter afterglowFilter = FilterLoader
						.create(context, AfterglowFilter.class, "filter/earlybirdcurves.png", "filter/earlybirdoverlaymap.png",
								"filter/vignettemap.png", "filter/earlybirdblowout.png", "filter/earlybirdmap.png");
				layers.add(afterglowFilter);
				SharpenFilter vSharpnessFilterYear = new SharpenFilter();
				vSharpnessFilterYear.setSharpness(0.4f);
				layers.add(vSharpnessFilterYear);
				break;
			}

			case MUMU: {

				BaseFilter mumu_n1 = FilterLoader
						.create(context, ColorMappingFilter.class, "filter/bmapfix.png", -10);
				layers.add(mumu_n1);

				BaseFilter mumu_n2 = FilterLoader
						.create(context, ColorMappingFilter.class, "filter/cmap301.png", 13);
				layers.add(mumu_n2);

				CurveFilter mumu_curvefilter = new CurveFilter();

				mumu_curvefilter
						.setCurve(context.getResources().openRawResource(R.raw.mm_curve1));
				layers.add(mumu_curvefilter);

				CurveFilter mumu_curvefilter_4 = new CurveFilter();

				mumu_curvefilter_4
						.setCurve(context.getResources().openRawResource(R.raw.mm_curve4));
				layers.add(mumu_curvefilter_4);

				CurveFilter mumu_curvefilter_5 = new CurveFilter();

				mumu_curvefilter_5
						.setCurve(context.getResources().openRawResource(R.raw.mm_curve5));
				layers.add(mumu_curvefilter_5);

				// The four selective-colour adjustments and the sharpen are added only when an
				// original bitmap is supplied; with a null bitmap the mode ends after the three
				// curves.
				if (originalBitmap != null) {
					SelectiveColorFilter sharpenfilter = new SelectiveColorFilter(9, 0, 0, 0, -2, -1);
					layers.add(sharpenfilter);

					SelectiveColorFilter illfilter = new SelectiveColorFilter(8, 0, -2, 0, 3, 0);
					layers.add(illfilter);

					SelectiveColorFilter mumu_sharp_4 = new SelectiveColorFilter(3, 0, 0, 0, -21, 1);
					layers.add(mumu_sharp_4);

					SelectiveColorFilter mumu_sharp_5 = new SelectiveColorFilter(2, 0, -5, 0, 0, -1);
					layers.add(mumu_sharp_5);
					SharpenFilter vSharpnessFilterYear = new SharpenFilter();
					vSharpnessFilterYear.setSharpness(0.4f);
					layers.add(vSharpnessFilterYear);
				}
				break;
			}

			case POLISH: {
				BaseFilter mVBlendPolishFilter = FilterLoader
						.create(context, TextureBlendFilter.class, "filter/years_innermask60.png");
				layers.add(mVBlendPolishFilter);

				MixedCurveFilter mVCurvePolishFilter15 = new MixedCurveFilter();
				mVCurvePolishFilter15
						.setCurve(context.getResources().openRawResource(R.raw.years_color_curve15_12_11));
				mVCurvePolishFilter15.setMix(1.0f);
				layers.add(mVCurvePolishFilter15);

				MixedCurveFilter mVCurvePolishFilter15c = new MixedCurveFilter();
				mVCurvePolishFilter15c
						.setCurve(context.getResources().openRawResource(R.raw.years_color_curve15c_12_11));
				mVCurvePolishFilter15c.setMix(1.0f);
				layers.add(mVCurvePolishFilter15c);

				MixedCurveFilter mVCurvePolishFilter14 = new MixedCurveFilter();
				mVCurvePolishFilter14
						.setCurve(context.getResources().openRawResource(R.raw.years_color_curve14_12_11));
				mVCurvePolishFilter14.setMix(1.0f);
				layers.add(mVCurvePolishFilter14);

				SharpenFilter mVPolishFilter = new SharpenFilter();
				mVPolishFilter.setSharpness(0.5f);
				layers.add(mVPolishFilter);
				break;
			}
			case TIMEMACHINE: {
				BaseFilter mVBlendTMFilter6 = FilterLoader
						.createBlend(context, MixOverlayFilter.class, R.drawable.timemachine_innermask1_70_12_11, 1.0f);
				layers.add(mVBlendTMFilter6);

				MixedCurveFilter mVCurveTMFilter6 = new MixedCurveFilter();
				mVCurveTMFilter6
						.setCurve(context.getResources().openRawResource(R.raw.timemachine_color_curve19_12_11));
				mVCurveTMFilter6.setMix(1.0f);
				layers.add(mVCurveTMFilter6);

				BaseFilter mVBlendTMFilter7 = FilterLoader
						.createBlend(context, MixOverlayFilter.class, R.drawable.timemachine_innermask2_12_11, 1.0f);
				layers.add(mVBlendTMFilter7);

				MixedCurveFilter mVCurveTMFilter7 = new MixedCurveFilter();
				mVCurveTMFilter7
						.setCurve(context.getResources().openRawResource(R.raw.timemachine_color_curve17_12_11));
				mVCurveTMFilter7.setMix(1.0f);
				layers.add(mVCurveTMFilter7);

				PictureAddFilter mVPicAddFilter = new PictureAddFilter();
				mVPicAddFilter.setAmount(0.04f);
				layers.add(mVPicAddFilter);

				BaseFilter mVBlendTMFilter8 = FilterLoader
						.create(context, OverlayBlendFilter.class, R.drawable.timemachine_innermask3_80_4_29);
				layers.add(mVBlendTMFilter8);
				SharpenFilter vSharpnessFilterYear = new SharpenFilter();
				vSharpnessFilterYear.setSharpness(0.4f);
				layers.add(vSharpnessFilterYear);
				break;
			}

			case MOJITO: {
				// MOJITO follows the same rule: the selective-colour layers at the start and the
				// sharpen at the end appear only when originalBitmap is non-null. The curve,
				// channel contrast and overlay are always added.
				if (originalBitmap != null) {
					SelectiveColorFilter sharpenfilter = new SelectiveColorFilter(9, 0, -7, 13, -4, 1);
					layers.add(sharpenfilter);

					SelectiveColorFilter illfilter = new SelectiveColorFilter(8, 0, -5, -3, -9, 3);
					layers.add(illfilter);

					SelectiveColorFilter mojito_ill_second = new SelectiveColorFilter(7, 0, 100, 4, -58, 5);
					layers.add(mojito_ill_second);
				}
				CurveFilter mMojitoCurveFilter = new CurveFilter();
				mMojitoCurveFilter
						.setCurve(context.getResources().openRawResource(R.raw.mojito_cc_0122));
				layers.add(mMojitoCurveFilter);

				ChannelContrastFilter contrastFilter = new ChannelContrastFilter();
				contrastFilter.setContrast(1.14f);
				layers.add(contrastFilter);

				BaseFilter mOverlayFilter = FilterLoader
						.create(context, MixOverlayFilter.class, "filter/mojito_sl_0122.png", 1.0f);
				layers.add(mOverlayFilter);

				if (originalBitmap != null) {
					SharpenFilter vSharpnessFilterYear = new SharpenFilter();
					vSharpnessFilterYear.setSharpness(0.4f);
					layers.add(vSharpnessFilterYear);
				}
				break;
			}

			case HEFE: {
				BaseFilter hefeFilter = FilterLoader
						.create(context, HefeFilter.class, "filter/edgeburn.png",
								"filter/hefemap9.png",
								"filter/hefegradientmap.png", "filter/hefesoftlight.png", "filter/hefemetal256.png");
				layers.add(hefeFilter);
				SharpenFilter vSharpnessFilterYear = new SharpenFilter();
				vSharpnessFilterYear.setSharpness(0.4f);
				layers.add(vSharpnessFilterYear);
				break;
			}

			case XPROII: {
				BaseFilter xproFilter = FilterLoader
						.create(context, XproFilter.class, "filter/lomomap.png", "filter/vignette_lomomap.png");
				layers.add(xproFilter);
				SharpenFilter vSharpnessFilterYear = new SharpenFilter();
				vSharpnessFilterYear.setSharpness(0.4f);
				layers.add(vSharpnessFilterYear);
				break;
			}

			case RISE: {
				BaseFilter riseFilter = FilterLoader
						.create(context, RiseFilter.class, "filter/blackboard256.png", "filter/overlaymap1.png",
								"filter/risemap.png");
				layers.add(riseFilter);
				SharpenFilter vSharpnessFilterYear = new SharpenFilter();
				vSharpnessFilterYear.setSharpness(0.4f);
				layers.add(vSharpnessFilterYear);
				break;
			}

			case RISE2: {
				// RISE2 shares RISE's preset textures but replaces the closing sharpen with a
				// colour-mapping pass at level -10.
				BaseFilter riseFilter = FilterLoader
						.create(context, RiseFilter.class, "filter/blackboard256.png", "filter/overlaymap1.png",
								"filter/risemap.png");
				layers.add(riseFilter);
				BaseFilter riseMapFix = FilterLoader
						.create(context, ColorMappingFilter.class, "filter/bmapfix.png", -10);
				layers.add(riseMapFix);
				break;
			}

			case HDR: {
				// HDR has no closing 0.4 sharpen. It sharpens at full strength first, then adjusts
				// saturation and contrast, and applies an unsharp mask at 1.2 before its final
				// blend.
				SharpenFilter sharpenFilter1_hdr = new SharpenFilter();
				sharpenFilter1_hdr.setSharpness((float) 1.0);
				layers.add(sharpenFilter1_hdr);


				SaturationFilter intenseFilter_hdr = new SaturationFilter();
				intenseFilter_hdr.setSaturation(0.1333f);
				layers.add(intenseFilter_hdr);


				ContrastFilter vContrastFilter_hdr = new ContrastFilter();
				vContrastFilter_hdr.setContrast(0.93f);
				layers.add(vContrastFilter_hdr);


				UnsharpMaskFilter vSharpnessFilter = new UnsharpMaskFilter();
				vSharpnessFilter.setAmount(1.2f);
				layers.add(vSharpnessFilter);


				MixedCurveFilter curveFilter_hdr = new MixedCurveFilter();
				curveFilter_hdr.setCurve(context.getResources().openRawResource(R.raw.hdr_color_curve));
				curveFilter_hdr.setMix((float) 0.4);
				layers.add(curveFilter_hdr);

				SoftLightBlendFilter blendFilter_hdr = new SoftLightBlendFilter();
				// The final soft light blends the unsharp-mask output with the 0.4-mix curve; both
				// appear earlier in the list.
				blendFilter_hdr
						.setFirstInput(vSharpnessFilter);
				blendFilter_hdr
						.setSecondInput(curveFilter_hdr);
				layers.add(blendFilter_hdr);
				break;
			}

			case COLORMAP: {
				CurveFilter vCurveFilter = new CurveFilter();
				vCurveFilter.setCurve(context.getResources().openRawResource(R.raw.cp_curve2));
				layers.add(vCurveFilter);

				// The RGB, channel-contrast and colour-temperature constructors get fixed argument
				// lists. Only one non-zero (or non-one) value in each changes the result: -31,
				// 1.61 and 36 respectively.
				RgbAdjustFilter vRGBFilter = new RgbAdjustFilter(0.0f, 0.0f, 0.0f, -31.0f, 0.0f, 0.0f, 0.0f);
				layers.add(vRGBFilter);

				ChannelContrastFilter vContrastFilter1 = new ChannelContrastFilter(1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.61f);
				layers.add(vContrastFilter1);

				ColorTemperatureFilter vColorTemperatureMixer = new ColorTemperatureFilter(0.0f, 0.0f, 0.0f, 0.0f,
						0.0f, 0.0f, 36.0f);
				layers.add(vColorTemperatureMixer);

				// This pass-through heads the colour-balance step and is its explicit first input.
				BaseFilter processGroup = new BaseFilter();
				layers.add(processGroup);

				ColorBalanceFilter vBalanceFilter = new ColorBalanceFilter(3, 2, 3, 16, -4, -16, 9, 5,
						-4);
				vBalanceFilter.setFirstInput(processGroup);
				// The three balance maps are decoded from drawables on every call and handed to
				// the filter together.
				Bitmap _00 = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.cb_mapb0);
				Bitmap _01 = BitmapFactory.decodeResource(context.getResources(), R.drawable.cb_map_1);
				Bitmap _02 = BitmapFactory.decodeResource(context.getResources(), R.drawable.cb_mapb2);
				vBalanceFilter.setMaps(_00, _01, _02);
				layers.add(vBalanceFilter);

				SaturationBoostFilter saturationFilter = new SaturationBoostFilter();
				saturationFilter.setSaturation(0.05f);
				layers.add(saturationFilter);

				BaseFilter vMappingFilter = FilterLoader
						.create(context, ColorMappingFilter.class, "filter/bmapfix.png", 6);
				layers.add(vMappingFilter);

				BaseFilter vMappingFilter2 = FilterLoader
						.create(context, ColorMappingFilter.class, "filter/cmap301.png", 86);
				layers.add(vMappingFilter2);

				// The variable is reused for a second curve. The first CurveFilter is already in
				// the list, so both curves stay in the pipeline.
				vCurveFilter = new CurveFilter();
				vCurveFilter.setCurve(
						context.getResources().openRawResource(R.raw.cp_curve3));
				layers.add(vCurveFilter);

				SharpenFilter vSharpnessFilterYear = new SharpenFilter();
				vSharpnessFilterYear.setSharpness(0.4f);
				layers.add(vSharpnessFilterYear);
				break;
			}

			case SINGLECHANNEL: {
				SingleChannelFilter singleChannelFilter = new SingleChannelFilter();
				layers.add(singleChannelFilter);
				break;
			}

			case COOLWARM: {
				// a mirrored sticker turns the image by half a turn
				int coolWarmOrientation = deviceOrientation;
				// For example, orientation 90 with mirroring becomes 270 and selects
				// CoolWarmFilter(3), while 0 with mirroring becomes 180 and selects
				// CoolWarmFilter(2). Any result other than 90, 180 or 270 uses the no-argument
				// constructor.
				if (stickerMirrored) {
					coolWarmOrientation = (deviceOrientation + 180) % 360;
				}
				switch (coolWarmOrientation) {
					case 90:
						layers.add(new CoolWarmFilter(1));
						break;
					case 180:
						layers.add(new CoolWarmFilter(2));
						break;
					case 270:
						layers.add(new CoolWarmFilter(3));
						break;
					default:
						layers.add(new CoolWarmFilter());
						break;
				}
				break;
			}

			case MIRROR: {
				// Unlike COOLWARM, this mode uses the raw orientation and ignores the mirror flag.
				// Any value other than 90, 180 or 270, including 0, gives MirrorFilter(0).
				switch (deviceOrientation) {
					case 90:
						layers.add(new MirrorFilter(1));
						break;
					case 180:
						layers.add(new MirrorFilter(2));
						break;
					case 270:
						layers.add(new MirrorFilter(3));
						break;
					default:
						layers.add(new MirrorFilter(0));
						break;
				}
				break;
			}

			case HIGHCONTRASTGRAY: {
				// HIGHCONTRASTGRAY thresholds first, then maps colours at level 70. Two curves, a
				// noise overlay at full mix and the 0.4 sharpen follow.
				ThresholdFilter vThresholdFilter = new ThresholdFilter();
				layers.add(vThresholdFilter);

				BaseFilter vMappingFilter = FilterLoader
						.create(context, ColorMappingFilter.class, "filter/cmap301.png", 70);
				layers.add(vMappingFilter);
				CurveFilter vCurveFilter = new CurveFilter();
				vCurveFilter
						.setCurve(context.getResources().openRawResource(R.raw.hcg_curve2b));
				layers.add(vCurveFilter);

				vCurveFilter = new CurveFilter();
				vCurveFilter.setCurve(context.getResources().openRawResource(R.raw.hcg_curve3b));
				layers.add(vCurveFilter);
				BaseFilter hcgnoise_filter = FilterLoader.create(
						context, MixOverlayFilter.class, "filter/hcg_noise1.png", 1.0f);
				layers.add(hcgnoise_filter);

				SharpenFilter vSharpnessFilterKazy = new SharpenFilter();
				vSharpnessFilterKazy.setSharpness(0.4f);
				layers.add(vSharpnessFilterKazy);
				break;
			}

			case JUNO: {
				BaseFilter junoFilter = FilterLoader
						.create(context, MapLookupFilter.class, "filter/ins_juno_map.png");
				layers.add(junoFilter);

				SharpenFilter vSharpnessFilterKazy = new SharpenFilter();
				vSharpnessFilterKazy.setSharpness(0.4f);
				layers.add(vSharpnessFilterKazy);
				break;
			}

			case DUSK: {

				BaseFilter dusk_n = FilterLoader
						.create(context, ColorMappingFilter.class, "filter/cmap301.png", 21);
				layers.add(dusk_n);

				BaseFilter gradientMap_UP = FilterLoader
						.createBlend(context, GradientMapFilter.class, "filter/duskgradientmap1.png", 0.5f);
				layers.add(gradientMap_UP);

				CurveFilter dusk_curve25 = new CurveFilter();
				dusk_curve25
						.setCurve(context.getResources().openRawResource(R.raw.dusk_cc25_0122));
				layers.add(dusk_curve25);

				CurveFilter dusk_curve28 = new CurveFilter();
				dusk_curve28
						.setCurve(context.getResources().openRawResource(R.raw.dusk_cc28_0122));
				layers.add(dusk_curve28);

				SharpenFilter vSharpnessFilterYear = new SharpenFilter();
				vSharpnessFilterYear.setSharpness(0.4f);
				layers.add(vSharpnessFilterYear);
				break;
			}

			case MAYPAIR: {
				// The MAYPAIR preset receives its four textures in one FilterLoader call; order
				// matters for the preset's constructor.
				BaseFilter maypairfilter = FilterLoader
						.create(context, MaypairFilter.class, "filter/ins_maypair_glowfield.png",
								"filter/ins_maypair_overlaymap100.png",
								"filter/ins_maypair_coloroverlay.png", "filter/ins_maypair_colorgradient.png");
				layers.add(maypairfilter);

				SharpenFilter vSharpnessFilterYear = new SharpenFilter();
				vSharpnessFilterYear.setSharpness(0.4f);
				layers.add(vSharpnessFilterYear);
				break;
			}

			case R001: {
				// Every R-numbered mode starts with addBaseFilter's 0.3 sharpen and then mostly
				// adds mixed curves, with mix 0.5 or 1.0.
				addBaseFilter(layers);

				MixedCurveFilter t001c9b = new MixedCurveFilter();
				t001c9b.setCurve(context.getResources().openRawResource(R.raw.r001c9b));
				t001c9b.setMix(0.5f);
				layers.add(t001c9b);

				MixedCurveFilter t001c10b = new MixedCurveFilter();
				t001c10b.setCurve(context.getResources().openRawResource(R.raw.r001c10b));
				t001c10b.setMix(1.0f);
				layers.add(t001c10b);
				break;
			}

			case R101: {
				addBaseFilter(layers);
				MixedCurveFilter t101c10b = new MixedCurveFilter();
				t101c10b.setCurve(context.getResources().openRawResource(R.raw.r101c8b));
				t101c10b.setMix(1.0f);
				layers.add(t101c10b);
				break;
			}

			case R102: {
				addBaseFilter(layers);
				// On the matched device model a plain SaturationBoostFilter of -0.27 is used.
				// Other devices get a NaturalSaturationFilter of -30 driven by a lookup table
				// loaded from assets.
				if (revision.contains("MI 3")) {
					SaturationBoostFilter t102c4 = new SaturationBoostFilter(-0.27f);
					layers.add(t102c4);
				} else {
					NaturalSaturationFilter t102c4 = new NaturalSaturationFilter(-30);
					t102c4.setTable(EncryptedBitmapLoader.loadEncryptedBitmap(
							context, "filter/naturalsaturationtableb.png"));
					layers.add(t102c4);
				}
				MixedCurveFilter t102c8b = new MixedCurveFilter();
				t102c8b.setCurve(context.getResources().openRawResource(R.raw.r102c8b));
				t102c8b.setMix(0.5f);
				layers.add(t102c8b);
				break;
			}

			case R201: {
				addBaseFilter(layers);
				MixedCurveFilter t201c1 = new MixedCurveFilter();
				t201c1.setCurve(context.getResources().openRawResource(R.raw.r201c1b));
				t201c1.setMix(1.0f);
				layers.add(t201c1);


				// The boost filter is created before the branch and used in both. On the matched
				// model it applies 0.1 on its own; elsewhere it applies 0.05 after a table-driven
				// natural saturation of +30.
				SaturationBoostFilter t201c2b = new SaturationBoostFilter();
				if (revision.contains("MI 3")) {

					t201c2b.setSaturation(0.1f);
					layers.add(t201c2b);

				} else {


					NaturalSaturationFilter t201c2 = new NaturalSaturationFilter(30);
					t201c2.setTable(EncryptedBitmapLoader.loadEncryptedBitmap(
							context, "filter/naturalsaturationtableb.png"));
					layers.add(t201c2);

					t201c2b.setSaturation(0.05f);
					layers.add(t201c2b);

				}

				MixedCurveFilter t201c3 = new MixedCurveFilter();
				t201c3.setCurve(context.getResources().openRawResource(R.raw.r201c2b));
				t201c3.setMix(1.0f);
				layers.add(t201c3);
				break;
			}

			case R202: {
				addBaseFilter(layers);
				MixedCurveFilter t202c3b = new MixedCurveFilter();
				t202c3b.setCurve(context.getResources().openRawResource(R.raw.r202c3b));
				t202c3b.setMix(1.0f);
				layers.add(t202c3b);


				TextureBlendFilter t202gf1 = new TextureBlendFilter();
				// The texture is loaded through EncryptedBitmapLoader and blended at 0.3. The
				// overlay that follows uses a different texture, also at 0.3.
				t202gf1.setTexture(EncryptedBitmapLoader.loadEncryptedBitmap(
						context, "filter/r202cf1.png"));
				t202gf1.setMix(0.3f);
				layers.add(t202gf1);

				BaseFilter t202of2 = FilterLoader
						.create(context, MixOverlayFilter.class, "filter/r202cf2.png", 0.3f);
				layers.add(t202of2);
				break;
			}

			case R302: {
				addBaseFilter(layers);


				MixedCurveFilter t302c6b = new MixedCurveFilter();
				t302c6b.setCurve(context.getResources().openRawResource(R.raw.r302c6b));
				t302c6b.setMix(0.5f);
				layers.add(t302c6b);
				break;
			}

			case R303: {
				addBaseFilter(layers);


				MixedCurveFilter t303c1b = new MixedCurveFilter();
				t303c1b.setCurve(context.getResources().openRawResource(R.raw.r303c1b));
				t303c1b.setMix(1.0f);
				layers.add(t303c1b);
				break;
			}

			case R301: {
				addBaseFilter(layers);


				MixedCurveFilter t301c1 = new MixedCurveFilter();
				t301c1.setCurve(context.getResources().openRawResource(R.raw.r301c1b));
				t301c1.setMix(1.0f);
				layers.add(t301c1);


				SaturationBoostFilter t301c2b = new SaturationBoostFilter();
				// R301 repeats R201's model-dependent saturation step, then adds two more full-mix
				// curves.
				if (revision.contains("MI 3")) {

					t301c2b.setSaturation(0.1f);
					layers.add(t301c2b);

				} else {


					NaturalSaturationFilter t301c2 = new NaturalSaturationFilter(30);
					t301c2.setTable(EncryptedBitmapLoader.loadEncryptedBitmap(
							context, "filter/naturalsaturationtableb.png"));
					layers.add(t301c2);

					t301c2b.setSaturation(0.05f);
					layers.add(t301c2b);

				}

				MixedCurveFilter t301c3 = new MixedCurveFilter();
				t301c3.setCurve(context.getResources().openRawResource(R.raw.r301c2b));
				t301c3.setMix(1.0f);
				layers.add(t301c3);

				MixedCurveFilter t301c4 = new MixedCurveFilter();
				t301c4.setCurve(context.getResources().openRawResource(R.raw.r301c3b));
				t301c4.setMix(1.0f);
				layers.add(t301c4);
				break;
			}

			case R401: {
				addBaseFilter(layers);


				MixedCurveFilter t401c6b = new MixedCurveFilter();
				t401c6b.setCurve(context.getResources().openRawResource(R.raw.r401c6b));
				t401c6b.setMix(0.5f);
				layers.add(t401c6b);
				break;
			}

			case R402: {
				addBaseFilter(layers);


				MixedCurveFilter t401c4b = new MixedCurveFilter();
				t401c4b.setCurve(context.getResources().openRawResource(R.raw.r402c4b));
				t401c4b.setMix(1.0f);
				layers.add(t401c4b);

				// R402 adds two texture blends and one soft-light texture after its curve, all
				// loaded by asset path.
				BaseFilter t401gf1 = FilterLoader
						.create(context, TextureBlendFilter.class, "filter/r402cf2.png");
				layers.add(t401gf1);

				BaseFilter t401gf2 = FilterLoader
						.create(context, TextureBlendFilter.class, "filter/r402cf2c.png");
				layers.add(t401gf2);

				BaseFilter t401of2 = FilterLoader
						.create(context, SoftLightBlendFilter.class, "filter/r402gf1.png");
				layers.add(t401of2);
				break;
			}

			case R501: {
				addBaseFilter(layers);

				MixedCurveFilter t501c7b = new MixedCurveFilter();
				t501c7b.setCurve(context.getResources().openRawResource(R.raw.r501c7b));
				t501c7b.setMix(1.0f);
				layers.add(t501c7b);

				break;
			}

			case R901: {
				addBaseFilter(layers);
				// Same model check as R102, with stronger desaturation: -0.4 as a boost on the
				// matched model, -50 as a natural saturation elsewhere. A threshold pass follows.
				if (revision.contains("MI 3")) {
					SaturationBoostFilter t901c3b = new SaturationBoostFilter(-0.4f);
					layers.add(t901c3b);
				} else {
					NaturalSaturationFilter t901c3 = new NaturalSaturationFilter(-50);
					t901c3.setTable(EncryptedBitmapLoader.loadEncryptedBitmap(
							context, "filter/naturalsaturationtableb.png"));
					layers.add(t901c3);
				}


				ThresholdFilter t901c4 = new ThresholdFilter();
				layers.add(t901c4);

				MixedCurveFilter t901c5b = new MixedCurveFilter();
				t901c5b.setCurve(context.getResources().openRawResource(R.raw.r901c5b));
				t901c5b.setMix(0.5f);
				layers.add(t901c5b);

				break;
			}

			case C001: {
				// one of three backgrounds is picked at random
				BackgroundFilter mBackgroundFilterUpdate = new BackgroundFilter();
				// Math.random() gives a value in [0, 1), so the truncated product is 0, 1 or 2.
				// For example, 0.7 * 3 = 2.1 becomes 2 and picks the third drawable. C002 and C003
				// choose among their own three drawables the same way.
				int filter_index3 = (int) (Math.random() * 3);
				if (filter_index3 == 0) {
					mBackgroundFilterUpdate
							.setBackground(BitmapFactory.decodeResource(context
									.getResources(), R.drawable.c1d01));
				}
				if (filter_index3 == 1) {
					mBackgroundFilterUpdate
							.setBackground(BitmapFactory.decodeResource(context
									.getResources(), R.drawable.c1d02));
				}
				if (filter_index3 == 2) {
					mBackgroundFilterUpdate
							.setBackground(BitmapFactory.decodeResource(context
									.getResources(), R.drawable.c1d03));
				}

				layers.add(mBackgroundFilterUpdate);
				break;
			}

			case C002: {
				BackgroundFilter mBackgroundFilterUpdate1 = new BackgroundFilter();
				int filter_index4 = (int) (Math.random() * 3);
				if (filter_index4 == 0) {
					mBackgroundFilterUpdate1
							.setBackground(BitmapFactory.decodeResource(context
									.getResources(), R.drawable.c2d01));
				}
				if (filter_index4 == 1) {
					mBackgroundFilterUpdate1
							.setBackground(BitmapFactory.decodeResource(context
									.getResources(), R.drawable.c2d02));
				}
				if (filter_index4 == 2) {
					mBackgroundFilterUpdate1
							.setBackground(BitmapFactory.decodeResource(context
									.getResources(), R.drawable.c2d03));
				}

				layers.add(mBackgroundFilterUpdate1);
				break;
			}

			case C003: {
				BackgroundFilter mBackgroundFilterUpdate2 = new BackgroundFilter();
				int filter_index5 = (int) (Math.random() * 3);
				if (filter_index5 == 0) {
					mBackgroundFilterUpdate2
							.setBackground(BitmapFactory.decodeResource(context
									.getResources(), R.drawable.c3d01));
				}
				if (filter_index5 == 1) {
					mBackgroundFilterUpdate2
							.setBackground(BitmapFactory.decodeResource(context
									.getResources(), R.drawable.c3d02));
				}
				if (filter_index5 == 2) {
					mBackgroundFilterUpdate2
							.setBackground(BitmapFactory.decodeResource(context
									.getResources(), R.drawable.c3d03));
				}

				layers.add(mBackgroundFilterUpdate2);
				break;
			}

			// R000 is only the base 0.3 sharpen.
			case R000:

				addBaseFilter(layers);
				break;
			// Any other mode yields a single pass-through layer, so the mode part of the list
			// still has one entry.
			default:
				layers.add(new BaseFilter());
				break;
		}


		// The face blur toggle adds the simple skin smoothing and the dark-corner toggle a vignette.
		if (faceBlur) {
			// The smoothing uses the shared width and height, not originalBitmap's size, and its
			// parameter table is loaded from assets each time.
			SimpleSmoothFilter blurFilter = new SimpleSmoothFilter(4, 0.02f, FilterFactory.width, FilterFactory.height);
			blurFilter.setParameterTable(EncryptedBitmapLoader.loadEncryptedBitmap(context, "filter/paraarray.png"));
			layers.add(blurFilter);
		}
		if (darkCorner) {
			// The vignette is placed after the optional smoothing and before any sticker layers,
			// at a fixed strength of 1.0.
			layers.add(new VignetteFilter(1.0f));
		}
		// Face and sticker layers are added last, for whichever sticker type StickerFilter
		// currently reports. The mirror and orientation set at the top of this method apply to
		// them.
		addFaceFilters(layers, StickerFilter.getStickerType(), originalBitmap, deviceOrientation, front,
				stickerMirrored);

		return new GroupLayer(layers);

	}


	/**
	 * All enabled basic adjustments are collected in one MultiParamFilter, which is added even
	 * when none of them is enabled. Further layers follow in a fixed order: fade, vignette,
	 * sharpen, structure, straighten, horizontal and vertical perspective, tilt-shift, grain. Each
	 * one appears only when its flag is set.
	 */
	public static Layer createFilterFromParams(FilterParams param) {
		List<Layer> layers = new LinkedList<Layer>();

		MultiParamFilter multiParamFilter = new MultiParamFilter();
		if (param.brightnessEnabled) {
			multiParamFilter.setBrightness(param.getBrightness());
		}
		if (param.contrastEnabled) {
			multiParamFilter.setContrast(param.getContrast());
		}
		if (param.saturationEnabled) {
			multiParamFilter.setSaturation(param.getSaturation());
		}
		if (param.warmthEnabled) {
			multiParamFilter.setWarmth(param.getWarmth());
		}
		if (param.highlightsEnabled) {
			multiParamFilter.setHighlights(param.getHighlights());
		}
		if (param.shadowsEnabled) {
			multiParamFilter.setShadows(param.getShadows());
		}
		// Tint intensity and tint colour are set together under one flag, for shadows and likewise
		// for highlights.
		if (param.shadowTintEnabled) {
			multiParamFilter.setShadowTintIntensity(param.getShadowTintIntensity());
			multiParamFilter.setShadowTintColor(param.getShadowTintColor());
		}
		if (param.highlightTintEnabled) {
			multiParamFilter.setHighlightTintIntensity(param.getHighlightTintIntensity());
			multiParamFilter.setHighlightTintColor(param.getHighlightTintColor());
		}

		layers.add(multiParamFilter);

		if (param.fadeEnabled) {
			layers.add(new FadeFilter(
					param.getFade()));
		}

		if (param.vignetteEnabled) {
			layers.add(new VignetteFilter(
					param.getVignette()));
		}

		if (param.sharpenEnabled) {
			layers.add(new SharpenFilter(
					param.getSharpen()));
		}

		if (param.structureEnabled) {
			// Structure is an adaptive contrast with a fixed threshold of 0.3 and the user's
			// structure value as its contrast.
			AdaptiveContrastFilter contrast = new AdaptiveContrastFilter();
			contrast.setThreshold(0.3f);
			contrast.setContrast(param.getStructure());
			layers.add(contrast);
		}

		if (param.straightenEnabled) {
			layers.add(new StraightenFilter(param.getStraighten()));
		}

		if (param.horizontalPerspectiveEnabled) {
			// The four corners are computed from the value v. For v >= 1 the corners are (0,0),
			// (v,1-v), (v,v), (0,1), so only corners 1 and 2 move. Otherwise they are (v-1,v-1),
			// (1,0), (1,1), (v-1,2-v), so only corners 0 and 3 move. v = 1 gives the unit square
			// in both branches. v = 1.1 gives (1.1,-0.1) and (1.1,1.1); v = 0.9 gives (-0.1,-0.1)
			// and (-0.1,1.1).
			PointF[] points1 = new PointF[4];
			if (param.getHorizontalPerspective() >= 1) {
				points1[0] = new PointF(0, 0);
				points1[1] = new PointF(param.getHorizontalPerspective(), 1
						- ((float) param.getHorizontalPerspective()));
				points1[2] = new PointF(param.getHorizontalPerspective(), param.getHorizontalPerspective());
				points1[3] = new PointF(0, 1);
			} else {
				points1[0] = new PointF(param.getHorizontalPerspective() - 1, param.getHorizontalPerspective() - 1);
				points1[1] = new PointF(1, 0);
				points1[2] = new PointF(1, 1);
				points1[3] = new PointF(param.getHorizontalPerspective() - 1,
						2 - param.getHorizontalPerspective());
			}
			layers.add(new PerspectiveFilter(points1));
		}

		if (param.verticalPerspectiveEnabled) {
			// The same corner formulas are applied to the vertical value. For example, v = 0.8
			// gives (-0.2,-0.2), (1,0), (1,1), (-0.2,1.2). The transposes added around this warp
			// use arguments 1 and then 0.
			PointF[] points2 = new PointF[4];
			if (param.getVerticalPerspective() >= 1) {
				points2[0] = new PointF(0, 0);
				points2[1] = new PointF(param.getVerticalPerspective(), 1
						- ((float) param.getVerticalPerspective()));
				points2[2] = new PointF(param.getVerticalPerspective(), param.getVerticalPerspective());
				points2[3] = new PointF(0, 1);
			} else {
				points2[0] = new PointF(param.getVerticalPerspective() - 1, param.getVerticalPerspective() - 1);
				points2[1] = new PointF(1, 0);
				points2[2] = new PointF(1, 1);
				points2[3] = new PointF(param.getVerticalPerspective() - 1,
						2 - param.getVerticalPerspective());
			}

			// the horizontal correction is reused between two transposes
			layers.add(new TransposeFilter(1));
			layers.add(new PerspectiveFilter(points2));
			layers.add(new TransposeFilter(0));
		}

		// Linear and radial tilt-shift exclude each other: if both flags are set, neither is
		// added. Both kinds use two blur passes sized to the shared width and height, differing
		// only in their fifth argument.
		if (param.isLinearTiltShift() && !param.isRadialTiltShift()) {
			// The pass-through gives the sharp frame as the blend's first input; the second blur
			// pass supplies the blurred second input.
			BaseFilter mISG = new BaseFilter();
			layers.add(mISG);

			BlurPassFilter outerLinePass = new BlurPassFilter(5, 10.0f,
					FilterFactory.width, FilterFactory.height,
					0, 1.0F);
			layers.add(outerLinePass);

			BlurPassFilter innerLinePass = new BlurPassFilter(5, 10.0f,
					FilterFactory.width, FilterFactory.height,
					1, 1.0F);
			layers.add(innerLinePass);

			LinearTiltShiftFilter alphaBlendFilter = new LinearTiltShiftFilter();
			alphaBlendFilter.setBlurStrength(0.3f);
			alphaBlendFilter.setFirstInput(mISG);
			alphaBlendFilter.setSecondInput(innerLinePass);
			// The focus band is centred on the position and spans 0.15 times the size on each
			// side. Position 0.5 with size 1 gives a band from 0.35 to 0.65.
			alphaBlendFilter.setFocusStart(param.getTiltShiftPosition() - 0.15f
					* param.getTiltShiftSize());
			alphaBlendFilter.setFocusEnd(param.getTiltShiftPosition() + 0.15f
					* param.getTiltShiftSize());
			layers.add(alphaBlendFilter);
		}
		if (param.isRadialTiltShift() && !param.isLinearTiltShift()) {
			BaseFilter mISG = new BaseFilter();
			layers.add(mISG);

			BlurPassFilter outerLinePass = new BlurPassFilter(5, 10.0f,
					FilterFactory.width, FilterFactory.height,
					0, 1.0F);
			layers.add(outerLinePass);

			BlurPassFilter innerLinePass = new BlurPassFilter(5, 10.0f,
					FilterFactory.width, FilterFactory.height,
					1, 1.0F);
			layers.add(innerLinePass);

			RadialTiltShiftFilter motionfiled = new RadialTiltShiftFilter();
			PointF motionFiledCenter = new PointF();
			motionFiledCenter.set(param.getRadialCenterX(),
					param.getRadialCenterY());
			motionfiled.setCenter(motionFiledCenter);
			// Both radii grow with the size, and the outer always exceeds the inner by 20/320 =
			// 0.0625. Size 0 gives 40/320 = 0.125 inner and 60/320 = 0.1875 outer; size 1 gives
			// 240/320 = 0.75 and 260/320 = 0.8125.
			float v1 = (40.0f + 200.0f * param
					.getRadialSize()) / 320.0f;
			float v2 = (60.0f + 200.0f * param
					.getRadialSize()) / 320.0f;
			motionfiled.setInnerRadius(v1);
			motionfiled.setOuterRadius(v2);
			motionfiled.setFirstInput(mISG);
			motionfiled.setSecondInput(innerLinePass);
			layers.add(motionfiled);
		}

		if (param.grainEnabled) {
			// Grain is added last and is sized from the shared width and height.
			layers.add(new GrainFilter(
					param.getGrain(), FilterFactory.width, FilterFactory.height));
		}


		return new GroupLayer(layers);
	}

	/**
	 * Only seven modes build a chain. WALDEN, TOASTOR, EARLYBIRD and HUDSON end with a 0.4
	 * ChainSharpenFilter; NASHVILLE, AMARO and F1977 do not. Any other mode returns an empty
	 * ChainLayer, never null.
	 */
	public static ChainLayer createFilterChain(FilterMode mode) {

		ChainLayer retFilter = null;

		switch (mode) {
			case NASHVILLE:
				// A variable declared in one case stays in scope for the rest of the switch, so
				// later cases assign a new list to the same variable.
				List<Layer> list = new LinkedList<Layer>();
				list.add(new NashvilleFilter());
				retFilter = new ChainGroupLayer(list);
				break;

			case WALDEN:
				list = new LinkedList<Layer>();
				list.add(new WaldenFilter());
				list.add(new ChainSharpenFilter(0.4f));
				retFilter = new ChainGroupLayer(list);
				break;

			case AMARO:
				list = new LinkedList<Layer>();
				list.add(new AmaroFilter());
				retFilter = new ChainGroupLayer(list);
				break;

			case TOASTOR:
				list = new LinkedList<Layer>();
				list.add(new ToastorFilter());
				list.add(new ToastorBlendFilter());
				list.add(new ChainSharpenFilter(0.4f));
				retFilter = new ChainGroupLayer(list);
				break;

			case F1977:
				list = new LinkedList<Layer>();
				list.add(new F1977Filter());
				retFilter = new ChainGroupLayer(list);
				break;

			case EARLYBIRD:
				list = new LinkedList<Layer>();
				list.add(new EarlybirdFilter());
				list.add(new EarlybirdBlendFilter());
				list.add(new ChainSharpenFilter(0.4f));
				retFilter = new ChainGroupLayer(list);
				break;

			case HUDSON:
				list = new LinkedList<Layer>();
				list.add(new HudsonFilter());
				list.add(new ChainSharpenFilter(0.4f));
				retFilter = new ChainGroupLayer(list);
				break;

			default:
				break;
		}

		if (retFilter == null) {
			retFilter = new ChainLayer();
		}

		return retFilter;
	}

	/**
	 * Constructing an instance is what sets the static context that all static builders depend on.
	 * It also creates a resource loader for this instance.
	 */
	public FilterFactory(Context context) {
		super();

		FilterFactory.context = context;

		this.resourceLoader = new ResourceLoader(context);
	}

	/**
	 * Adds face-tracking and sticker layers. The face-placed sticker types get an ImageLayer
	 * positioned from stored face data plus an overlay sticker. BACK_GROUND_N gets only the
	 * overlay and a pass-through. Other types add nothing from the switch. On devices where
	 * isCr4Device is true, a native FilterLayer is then appended for every sticker type.
	 */
	public static void addFaceFilters(List<Layer> layers,
									  StickerType stickerType, Bitmap originalBitmap, int deviceOrientation, boolean front, boolean stickerMirrored) {
		String revision = Build.MODEL;

		StickerFilter.setMirrored(stickerMirrored);

		// The setters on the sticker layers take the mirror flag as an int, 1 when mirrored and 0
		// otherwise.
		int cameraMirror = stickerMirrored ? 1 : 0;

		boolean isCr4Device = StickerFilter.isCr4Device();
		switch (stickerType) {
			case TEARS:
			case FACE_NOSE_A:
			case EYEBROWS_B:
			case EYES_C:
			case EARS_D:
			case CHEEK_E:
			case MOUTH_F:
			case CHIN_G:
			case HAIR_H:
			case HEAD_J:
			case UNDER_CHIN_K:
			case LEFT_CHEEK_L:
			case RIGHT_CHEEK_M:
			case RED_ENVELOPE:
				float[] bounds = new float[4];

				// Two separate CameraSettings instances read the stored face position string and a
				// face count.
				String positionFile = new CameraSettings(context)
						.getFaceData();
				int facecount = new CameraSettings(context)
						.getHat();
				// Parsed values overwrite entries of the array returned by getStickerRect,
				// starting at index 0. Entries with no matching value keep what that array already
				// held.
				float[] temp = StickerFilter.getStickerRect();
				StickerFilter.init(context);

				ImageLayer styleGroup = new ImageLayer();
				styleGroup.setFaceMode(0);

				// More than one face selects face mode 1. With an empty stored position the mode
				// goes back to 0 regardless of the count.
				if (facecount > 1) {
					styleGroup.setFaceMode(1);
				}
				// the stored face position is a comma-separated list of floats
				if (!TextUtils.isEmpty(positionFile)) {
					String[] splited = positionFile.split(",");

					// Each comma-separated entry fills the next slot of temp. An entry that is not
					// a number makes Float.valueOf throw NumberFormatException.
					for (int i = 0; i < splited.length; i++) {
						if (splited[i] != null) {
							temp[i] = Float.valueOf(splited[i]);
						}
					}
				} else {
					styleGroup.setFaceMode(0);
				}

				styleGroup.setMirror(cameraMirror);
				// At orientation 0 the rectangle is remapped. Given temp = (0.2, 0.1, 0.3, 0.4),
				// the bounds become (1-0.1-0.4, 1-0.2-0.3, 0.4, 0.3) = (0.5, 0.5, 0.4, 0.3).
				if (deviceOrientation == 0) {
					bounds[0] = 1.0f - temp[1]
							- temp[3];
					bounds[1] = 1.0f - temp[0]
							- temp[2];
					bounds[2] = temp[3];
					bounds[3] = temp[2];
					styleGroup.setFaceBounds(bounds);
				}

				// At 90 the parsed values are used unchanged. At any other orientation no face
				// bounds are set on the layer.
				if (deviceOrientation == 90) {
					styleGroup.setFaceBounds(temp);
				}
				styleGroup.setOrientation(deviceOrientation);

				layers.add(styleGroup);
				layers.add(new BaseFilter());

				OverlayLayer backgroundFilterNew = new OverlayLayer();
				backgroundFilterNew.setMirror(cameraMirror);
				backgroundFilterNew.setOrientation(deviceOrientation);
				// The overlay sticker is decoded from a drawable every time these layers are
				// built; the BACK_GROUND_N case decodes the same drawable.
				backgroundFilterNew.setSticker(BitmapFactory.decodeResource(
						context.getResources(), R.drawable.sylb20px));
				layers.add(backgroundFilterNew);


				if (isCr4Device) {
					layers.add(new BaseFilter());
				}

				break;
			case BACK_GROUND_N:
				OverlayLayer backgroundFilterNew2 = new OverlayLayer();
				backgroundFilterNew2.setMirror(cameraMirror);
				backgroundFilterNew2.setOrientation(deviceOrientation);
				backgroundFilterNew2.setSticker(BitmapFactory.decodeResource(
						context.getResources(), R.drawable.sylb20px));
				layers.add(backgroundFilterNew2);


				layers.add(new BaseFilter());
				break;
			default:
				break;
		}
		// This check sits outside the switch, so the native face layer is added even when the
		// sticker type adds nothing. It takes the same orientation and mirror as the sticker
		// layers, with face mode fixed at 1.
		if (isCr4Device) {

			FilterLayer nativeFaceFilter = new FilterLayer();
			nativeFaceFilter.setFaceMode(1);
			nativeFaceFilter.setOrientation(deviceOrientation);

			nativeFaceFilter.setMirror(cameraMirror);


			layers.add(nativeFaceFilter);
		}

	}

	/**
	 * Adds one SharpenFilter at 0.3. It is the first layer of every R-numbered mode and the only
	 * one of R000.
	 */
	public static void addBaseFilter(List<Layer> layers) {
		SharpenFilter basesharpen = new SharpenFilter();
		basesharpen.setSharpness(0.3f);
		layers.add(basesharpen);
	}

	/**
	 * A new FaceCounter is used per call. FACE passes the returned count to the beauty filter.
	 */
	public static int detectFace(Bitmap bitmap) {
		return new FaceCounter().count(bitmap);
	}

	/**
	 * Stores the bitmap and updates the shared orientation flag and size. For example, 1920x1080
	 * sets isPortrait to false and the size to 1920 by 1080, while 1080x1080 counts as portrait. A
	 * null bitmap sets isPortrait to true and keeps the previous size. It returns true in every
	 * case.
	 */
	public boolean setBitmap(Bitmap srcBitmap) {
		bitmap = srcBitmap;
		if (bitmap != null && bitmap.getWidth() > bitmap.getHeight()) {
			isPortrait = false;
		} else {
			isPortrait = true;
		}
		if (bitmap != null) {
			width = bitmap.getWidth();
			height = bitmap.getHeight();
		}
		return true;
	}


	/**
	 * Wraps a single TextureFilter in a GroupLayer. FilterLoader builds it from the given texture
	 * bitmap and level using the static context.
	 */
	public static Layer createBitmapFilter(Bitmap mFilterTexture, float level) {
		List<Layer> layers = new LinkedList<Layer>();
		layers.add(FilterLoader.create(context, TextureFilter.class,
				mFilterTexture, level));

		Layer retFilter = new GroupLayer(layers);
		if (retFilter == null) {
			retFilter = new Layer();
		}
		return retFilter;
	}
}
