/*
 * Applies a chosen image filter to a bitmap, then an optional second pass set by a progress value,
 * then brightness, contrast and saturation adjustments. It does this either at once through
 * filterBitmap and filterBitmapScaled, or in the background through processPhoto. processPhoto
 * compares the requested filter, progress and flags with those of the cached resultBitmap and
 * reports that bitmap when they match. Otherwise it starts a ProcessThread that calls filterPhoto
 * and applyFilterChain, and NotifyHandler then tells the listener. The renderers, face points and
 * request fields are shared by the calling thread and the worker. processPhoto does nothing but
 * log while originBitmap is null.
 */
package com.meltavex.tcamera.android.publisher.photo;

import android.graphics.Bitmap;
import android.util.Log;

import com.meltavex.filter.gpuimage.FilterFactory;
import com.meltavex.filter.gpuimage.FilterMode;
import com.meltavex.filter.gpuimage.FilterParams;
import com.meltavex.filter.gpuimage.GroupLayer;
import com.meltavex.filter.gpuimage.Layer;
import com.meltavex.filter.gpuimage.LayerRenderer;
import com.meltavex.filter.gpuimage.SimpleImageRenderer;
import com.meltavex.filter.gpuimage.StickerFilter;
import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.publisher.ComboEffect;
import com.meltavex.tcamera.android.utils.AppUtils;

public class PhotoFilterProcessor {

	/**
	 * This renderer is only given originBitmap before each background run; all rendering goes
	 * through the other two renderers.
	 */
	private FilterFactory photoRenderer;

	/**
	 * Renders filter chains for modes outside the GPU case lists.
	 */
	private SimpleImageRenderer simpleFilter;
	/**
	 * Every GPU path here sets this renderer's image and filter before rendering, so its state
	 * belongs to whichever render ran last.
	 */
	private LayerRenderer gpuRenderer;

	/**
	 * Brightness, contrast and saturation values, applied after the main filter whenever
	 * hasAdjustments() is true.
	 */
	FilterParams gpuImage = new FilterParams();

	PhotoFilterListener listener;

	private ProcessThread processThread;

	/**
	 * Null when the processor was built off the main thread; every send checks for it, so such a
	 * processor never notifies.
	 */
	NotifyHandler notifyHandler;

	Bitmap originBitmap;

	/**
	 * Holds the last background result, which NotifyHandler reads on PROCESS_FINISH; null makes
	 * the next processPhoto render again.
	 */
	Bitmap resultBitmap;

	FilterMode filterType = FilterMode.NORMAL;

	float progress = 1.0f;

	/**
	 * Filter and progress that the cached resultBitmap was rendered with; ProcessThread writes
	 * them after each run.
	 */
	FilterMode lastFilterType = FilterMode.NORMAL;

	float lastProgress = 1.0f;

	/**
	 * Set just before a worker starts and cleared when it ends or by markNotProcessing; while it
	 * is true, no second thread starts.
	 */
	boolean processing = false;

	boolean darkCorner = false;

	boolean extraFlag= false;

	/**
	 * Face points as x/y pairs from the latest GPU render; each render replaces them.
	 */
	int[] facePoints = null;

	/**
	 * A default Handler binds to the Looper of the thread that builds it, which is why the handler
	 * is made only on the main thread.
	 */
	public PhotoFilterProcessor(Bitmap originBitmap) {
		this.originBitmap = originBitmap;

		photoRenderer = new FilterFactory(TCameraApplication.getAppContext());
		simpleFilter = new SimpleImageRenderer(TCameraApplication.getAppContext());
		gpuRenderer = new LayerRenderer(TCameraApplication.getAppContext());
		if (AppUtils.isMainThread())
			notifyHandler = new NotifyHandler(this);
	}

	/**
	 * Renders bitmap with one filter. Modes in the first case list go through a GPU layer with
	 * face detection and stickers; all other modes go through a filter chain. Returns null for a
	 * null bitmap.
	 */
	private Bitmap applyFilter(Bitmap bitmap, FilterMode filterMode, boolean isDarkCorner, boolean extraFlag) {
		Bitmap outBitmap = null;
		if (bitmap != null) {

			switch (filterMode) {
			case NORMAL:
				case R000:
			case R001:
			case R101:
			case R201:
			case R901:
			case R301:
			case R401:
			case R501:
			case R102:
			case R202:
			case R302:
			case R402:
			case R303:
			case MIRROR:
                case FACE:
                case HDR:
                case HEFE:
                case DAWN:
                case DUSK:
                case MUMU:
                case REYES:
                case XPROII:
                case LINHOF:
                case CREMA:
                case LUDWIG:
                case INKWELL:
                case MERRY:
                case LARK:
                case CHRISTMAS:
                case MAGIC_MIRROR:
				case CARTOONSKY:
				case STARLIGHT:
				case CITYLIGHT:
				case FLEETINGTIME:
				case COLORMAP:
				case YEARS:
                case AFTERGLOW:
				case MAYPAIR:
				case MOJITO:
                case HIGHCONTRASTGRAY:

                case RISE:
                case COOLWARM:
                case PERPETUA:
                case SUTRO:
                case TIMEMACHINE:
                case JUNO:
                case ELEGANT:
                case SLUMBER:
                case VALENCIA:
                case RISE2:
                case POLISH:
                case BLACKWHITESTYLE:
                case MOSAIC:
                case CARTOONSKETCH:
                case SHARPEN:
                case DERMABRASION_SIMPLIFIED:
                case SINGLECHANNEL:
                {

				// resetFilter clears whatever an earlier render left on the shared renderer before
				// this layer is set.
				Layer layer = FilterFactory.createFilter(filterMode, bitmap, 0, false, false,
						isDarkCorner, extraFlag);
				StickerFilter.setFilterMode(filterMode);
				gpuRenderer.setImage(bitmap);
				gpuRenderer.resetFilter();
				gpuRenderer.setFilter(layer);
				if (bitmap != null) {
						// detectFaces runs before the detector's rect, line points and count are
						// read below, and its result replaces facePoints.
						facePoints = StickerFilter.detectFaces(bitmap);
				}
				StickerFilter.setScreenSize(bitmap.getWidth(), bitmap.getHeight());
				StickerFilter.setFaceTracking(true);
				// This path passes null face points, so stickers are placed from only the rect,
				// the lines and the count.
				StickerFilter.applySticker(layer, null, StickerFilter.getFaceDetector().getFaceRect(),
						StickerFilter.getFaceDetector().getFaceLinePoints(), (int) StickerFilter.getFaceDetector()
								.getFaceCount(), true);

				outBitmap = gpuRenderer.renderBitmap(bitmap);

				if (layer != null && layer instanceof GroupLayer) {
				}
				System.gc();
				break;
			}
			default:
				simpleFilter.setImage(bitmap);
				simpleFilter.setFilter(FilterFactory.createFilterChain(filterMode));
				if (filterMode == FilterMode.NORMAL) {
					outBitmap = Bitmap.createBitmap(bitmap);
				} else {
					outBitmap = simpleFilter.renderBitmap(bitmap);
				}
				break;
			}
		}
		return outBitmap;
	}

	/**
	 * Interrupts any earlier worker, then starts a new one only if none is marked as processing.
	 * While a worker runs, this call starts nothing, and that worker renders whatever request
	 * fields it reads.
	 */
	private void startProcessThread() {
		Log.d("PhotoFilterProcessor", "startPhotoProcessThread");
		if (processThread != null) {
			processThread.interrupt();
		}

		if (originBitmap != null && photoRenderer != null) {
			photoRenderer.setBitmap(originBitmap);
		}
		if (processing == false) {
			processThread = new ProcessThread(this);
			// Set before start, so a run that ends at once still clears it.
			processing = true;
			processThread.start();
		}
	}

	/**
	 * Runs the same steps as the background render on the calling thread: the filter, the optional
	 * progress pass, then the colour adjustments. Any throwable yields null.
	 */
	public Bitmap filterBitmap(Bitmap src, FilterMode filterType, float progress, boolean isDarkCorner,
			boolean extraFlag) {
		Bitmap bitmap = null;
		try {
			bitmap = filterPhoto(src, filterType, progress, isDarkCorner, extraFlag);
			if (bitmap != null) {
				if (gpuImage.hasAdjustments()) {
					Bitmap tempBitmap = applyFilterChain(bitmap, gpuImage);

					if (tempBitmap != null) {
						try {
							// When filterPhoto returned src unchanged for NORMAL, the caller's
							// source bitmap is left as it is.
							if (bitmap != src)
								bitmap.recycle();
							bitmap=tempBitmap;
						} catch (Throwable e) {
							e.printStackTrace();
							bitmap=tempBitmap;
						}
					}
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * For the listed modes, this always builds a NORMAL layer and only adds stickers, placed from
	 * the detector's last face data scaled to the src size. filterMode only picks the branch.
	 * Other modes go through the filter chain.
	 */
	@SuppressWarnings("static-access")
	public Bitmap filterBitmapScaled(Bitmap src, FilterMode filterMode, boolean isDarkCorner,
			boolean extraFlag) {
		Bitmap outBitmap = null;
		if (src != null) {

			switch (filterMode) {
			case NORMAL:
			case FACE:
			case HDR:
			case HEFE:
			case DAWN:
			case DUSK:
			case R000:
			case R001:
			case R101:
			case R201:
			case R901:
			case R301:
			case R401:
			case R501:
			case R102:
			case R202:
			case R302:
			case R402:
			case R303:
			case MUMU:
			case REYES:
			case XPROII:
			case LINHOF:
			case CREMA:
			case LUDWIG:
			case INKWELL:
			case MERRY:
			case LARK:
			case CHRISTMAS:
			case MAGIC_MIRROR:
			case STARLIGHT:
			case CITYLIGHT:
			case FLEETINGTIME:
			case COLORMAP:
			case YEARS:
            case AFTERGLOW:
			case MAYPAIR:
			case MOJITO:
            case HIGHCONTRASTGRAY:
			case MIRROR:
			case COOLWARM:
			case RISE:
			case PERPETUA:
			case SUTRO:
			case TIMEMACHINE:
			case JUNO:
			case ELEGANT:
			case SLUMBER:
            case VALENCIA:
            case RISE2:
            case POLISH:
            case BLACKWHITESTYLE:
            case MOSAIC:
            case CARTOONSKETCH:
            case SHARPEN:
            case DERMABRASION_SIMPLIFIED:
            case SINGLECHANNEL:
			case CARTOONSKY: {

				Layer layer = FilterFactory.createFilter(FilterMode.NORMAL, src, 0, false,
						false, isDarkCorner, extraFlag);
				StickerFilter.setFilterMode(FilterMode.NORMAL);
				gpuRenderer.setImage(src);
				gpuRenderer.resetFilter();
				gpuRenderer.setFilter(layer);


				// Reference size of the face coordinates; halved on some device models
				int width = 432;
				int height = 768;
				String phoneModel = android.os.Build.MODEL;

				// On these models the reference size becomes 216x384, which doubles both rates.
				if (phoneModel.contains("MI 3") || phoneModel.contains("PLK-CL00")||phoneModel.contains("GT-I9300")) {
					width /= 2;
					height /= 2;
				}
				// Example: a 1080x1920 src gives xRate = 1080/432 = 2.5 and yRate = 1920/768 =
				// 2.5.
				float xRate = 1.0f * src.getWidth() / width;
				float yRate = 1.0f * src.getHeight() / height;

				// No detection runs here; the face data is whatever the detector produced last.
				facePoints = StickerFilter.getFaceDetector().getFacePoints();

				StickerFilter.setScreenSize(src.getWidth(), src.getHeight());
				StickerFilter.setFaceTracking(true);
				float[] faceRect = StickerFilter.getFaceDetector().getFaceRect();
				int[] lines = StickerFilter.getFaceDetector().getFaceLinePoints();
				int faceCount = (int) StickerFilter.getFaceDetector().getFaceCount();

				// Scale the x/y pairs to the bitmap size
				if (facePoints != null && facePoints.length > 0) {
					// The scaled values are written back into the arrays the detector getters
					// returned; at the rates above, the point (100, 200) becomes (250, 500).
					for (int i = 0; i < facePoints.length / 2; i++) {
						facePoints[i * 2] = (int) (facePoints[i * 2] * xRate);
						facePoints[i * 2 + 1] = (int) (facePoints[i * 2 + 1] * yRate);
					}

					// Line points are scaled with the same rates, but only when face points exist.
					for (int i = 0; i < lines.length / 2; i++) {
						lines[i * 2] = (int) (lines[i * 2] * xRate);
						lines[i * 2 + 1] = (int) (lines[i * 2 + 1] * yRate);
					}
				}

				StickerFilter
						.applySticker(layer, facePoints, faceRect, lines, faceCount, true);

				outBitmap = gpuRenderer.renderBitmap(src);

				if (layer != null && layer instanceof GroupLayer) {
				}
				System.gc();
				break;
			}
			default:
				simpleFilter.setImage(src);
				simpleFilter.setFilter(FilterFactory.createFilterChain(filterMode));
				if (filterMode == FilterMode.NORMAL) {
					outBitmap = Bitmap.createBitmap(src);
				} else {
					outBitmap = simpleFilter.renderBitmap(src);
				}
				break;
			}
		}
		return outBitmap;
	}

	/**
	 * Renders srcBitmap on the shared GPU renderer through a layer built from the adjustment
	 * values.
	 */
	public Bitmap applyFilterChain(Bitmap srcBitmap, FilterParams gpuimage) {
		Layer layer = FilterFactory.createFilterFromParams(gpuimage);
		gpuRenderer.setFilter(layer);
		gpuRenderer.setImage(srcBitmap);
		return gpuRenderer.renderBitmap();
	}

	/**
	 * Builds the renderers again on the calling thread and drops the cached result, so the next
	 * render (also one made on a worker thread) starts afresh.
	 */
	public void refresh() {
		photoRenderer = new FilterFactory(TCameraApplication.getAppContext());
		simpleFilter = new SimpleImageRenderer(TCameraApplication.getAppContext());
		gpuRenderer = new LayerRenderer(TCameraApplication.getAppContext());
		resultBitmap = null;
	}

	/**
	 * Only stores the values; they apply on the next render that checks hasAdjustments.
	 */
	public void setColorAdjust(int brightness, int contrast, int saturation) {
		gpuImage.setAdjustValue(brightness, FilterMode.BRIGHTNESS);
		gpuImage.setAdjustValue(contrast, FilterMode.CONTRAST);
		gpuImage.setAdjustValue(saturation, FilterMode.SATURATION);
	}

	/**
	 * Starts over for a new image by clearing the cached result, the request, the last-rendered
	 * values and the adjustments. The dark corner and extra flags are kept.
	 */
	public void setOriginBitmap(Bitmap originBitmap) {
		this.originBitmap = originBitmap;
		this.resultBitmap = null;

		this.filterType = FilterMode.NORMAL;
		this.progress = 1.0f;
		this.lastFilterType = FilterMode.NORMAL;
		this.lastProgress = 1.0f;

		gpuImage.reset();
	}

	public void processPhoto(FilterMode filterType, float fProgress, ComboEffect combo,
			boolean isDarkCorner, boolean _extraFlag) {
		Log.d("PhotoFilterProcessor", "processPhoto filterType = " + filterType.ordinal()
				+ " fProgress = " + fProgress + ", isDarkCorner = " + isDarkCorner);
		// A change to dark corner or the extra flag needs a new render as well.
		if (this.darkCorner != isDarkCorner || this.extraFlag != _extraFlag) {
			resultBitmap = null;
		}
		this.darkCorner = isDarkCorner;
		this.extraFlag = _extraFlag;

		if (originBitmap == null) {
			Log.e("PhotoFilterProcessor", "processPhoto mOriginBitmap is null");
			return;
		}

		this.filterType = filterType;
		this.progress = fProgress;
		Log.d("PhotoFilterProcessor", "processPhoto mFilterTypeTemp = "
				+ lastFilterType.ordinal() + " mfProgressTemp = " + lastProgress);
		// Cache is invalid when filter or progress differ, or dark corner or the extra flag did
		// above.
		if (lastFilterType != this.filterType || lastProgress != fProgress) {
			resultBitmap = null;
		}

		// Example: a second call with the same filter, progress and flags while resultBitmap is
		// live sends PROCESS_FINISH at once with the cached bitmap. A random combo always renders
		// again.
		if (resultBitmap == null || resultBitmap.isRecycled() || (combo != null && combo.filterIsRandom)) {
			if (notifyHandler != null)
				notifyHandler.sendEmptyMessage(NotifyHandler.PROCESS_START);
			startProcessThread();
		} else {
			if (notifyHandler != null)
				notifyHandler.sendEmptyMessage(NotifyHandler.PROCESS_FINISH);
		}
	}

	public void setListener(PhotoFilterListener listener) {
		this.listener = listener;
	}

	/**
	 * True only when colour adjustments are set; it says nothing about the renderers.
	 */
	public boolean isFilterReady() {
		if (gpuImage != null)
			return gpuImage.hasAdjustments();
		return false;
	}

	/**
	 * Returns src itself, not a copy, for NORMAL with both flags off. Otherwise it applies the
	 * filter, and for any progress other than 1.0f it renders a second pass. Any throwable yields
	 * null.
	 */
	public Bitmap filterPhoto(Bitmap src, FilterMode filterType, float progress, boolean isDarkCorner,
			boolean extraFlag) {
		Bitmap bitmap = null;
		try {
			if (filterType == FilterMode.NORMAL && !isDarkCorner && !extraFlag) {
				return src;
			}
			gpuRenderer.setImage(src);
			bitmap = applyFilter(src, filterType, isDarkCorner, extraFlag);

			if (progress != 1.0f) {
				// The renderer's image is still src here, so this pass renders src through a
				// filter built from the filtered bitmap and progress.
				gpuRenderer.setFilter(FilterFactory.createBitmapFilter(bitmap, progress));
				bitmap = gpuRenderer.renderBitmap();
			}

		} catch (Throwable t) {
			t.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}

	public boolean isProcessing() {
		Log.i("PhotoFilterProcessor", "isProcessing = " + processing);
		return processing;
	}

	/**
	 * Lets the next startProcessThread start a worker even if the flag was left set.
	 */
	public void markNotProcessing() {
		this.processing = false;
	}

	/**
	 * Drops the references only; the bitmaps are not recycled here.
	 */
	public void release() {
		originBitmap = null;
		resultBitmap = null;
	}

}
