/*
 * Shows in one view the first image that loads successfully from an ordered list of uris. load
 * first checks the memory cache for each uri in turn and returns on the first hit. Otherwise it
 * builds a loader that tries the uris one by one through RecyclingImageLoader.loadImage2, moving
 * to the next after each failure. When every uri fails, fallbackOrFail reloads the first HTTP or
 * HTTPS uri with the caller's options, or reports failure. notifyListener reports the stored
 * drawable or the stored failure.
 */
package com.meltavex.tcamera.android.img.recycling;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;

import com.meltavex.tcamera.android.img.recycling.view.RecyclingImageView;

/**
 * 加载多个url
 */
public class MultiUriLoader {

	private String[] uris;
	private RecyclingImageView view;
	private ImageLoadOptions options;
	String currentUri;
	ImageLoadListener listener;
	ImageLoadError failure;
	Drawable drawable = null;
	/**
	 * Starts at -1 because tryNextUri increments before reading, so the first attempt reads index
	 * 0.
	 */
	private int index = -1;
	private Handler handler = null;

	private MultiUriLoader() {
	}

	/**
	 * 将uris数组中的url按照数组中的序号依次加载，加载失败时继续加载下一个
	 */
	final void tryNextUri() {
		// Works on a copy, so turning off the memory cache for each attempt leaves the caller's
		// options unchanged.
		final ImageLoadOptions options2 = new ImageLoadOptions(options);
		options2.useMemoryCache = false;//仅缓存最后一张图片到memory
		index++;
		if (index < uris.length) {
			String uri = uris[index];
			RecyclingImageLoader.loadImage2(view, uri, options2, new ImageLoadListener() {
				public void onLoadProgress(int current, int total) {
					if(listener!=null){
						listener.onLoadProgress(current, total);
					}
				};
				@Override
				public void onLoadStart(String uri, RecyclingImageView view, ImageLoadOptions options) {

				}

				@Override
				public void onLoadComplete(String imageUri, RecyclingImageView view, ImageLoadOptions options, Drawable drawable, boolean inMainThread) {
					currentUri = imageUri;
					MultiUriLoader.this.drawable = drawable;
					notifyListener();
				}

				@Override
				public void onLoadFailed(String imageUri, RecyclingImageView view, ImageLoadOptions options, ImageLoadError error) {
					// A failure moves on to the next uri; the chain ends once index passes the
					// last element.
					tryNextUri();
				}

				@Override
				public boolean isPaused() {
					return listener!=null ? listener.isPaused():false;
				}

				@Override
				public void onLoadCancelled(String imageUri, RecyclingImageView view, ImageLoadOptions options) {
					// listener is never null here, because load substitutes the default listener
					// before building the loader.
					listener.onLoadCancelled(imageUri, view, options);
				}
			});
		} else {
			// Resets index so a later tryNextUri would start over from the first uri.
			index = -1;
			fallbackOrFail();
		}
	}

	/**
	 * 加载uri地址数组中的图片
	 * 
	 * @param view
	 * @param uris
	 *            图片的地址，按顺序尝试
	 * @param options
	 *            图片显示选项
	 * @param listener
	 *            加载过程，结果监听器
	 */
	public static void load(RecyclingImageView view, String[] uris, ImageLoadOptions options, ImageLoadListener listener) {
		// A null or empty array is rejected before anything else happens.
		if (uris == null || uris.length <= 0) {
			throw new IllegalArgumentException("参数异常");
		}
		options = options == null ? new ImageLoadOptions() : options;
		listener = listener == null ? RecyclingImageLoader.defaultListener : listener;
		ImageLoadTask.setUrlForView(view, "");
		// 尝试同步从缓存中加载
		for (String uri : uris) {
			if (!TextUtils.isEmpty(uri)) {
				// onLoadStart fires for each non-empty uri checked. A cache hit at the third uri
				// therefore reports three starts before the completion.
				listener.onLoadStart(uri, view, options);
				Drawable drawable = RecyclingImageLoader.getCachedDrawable(ImageFetcher.getCacheKey(uri, options));
				if (drawable != null) {
					listener.onLoadComplete(uri, view, options, drawable, true);
					return;
				}
			}
		}
		MultiUriLoader loader = new MultiUriLoader();
		// Created on the thread that calls load.
		loader.handler = new Handler();
		loader.view = view;
		loader.uris = uris;
		loader.options = options;
		loader.listener = listener;
		loader.tryNextUri();
	}

	/**
	 * 所有地址加载失败后，若允许内存缓存则重新加载第一个网络地址，否则通知失败
	 */
	private void fallbackOrFail() {
		// Runs only when the caller allowed the memory cache; the reload uses the caller's own
		// options.
		if(options.useMemoryCache){
			for (String uri : uris) {
				ImageSource source = ImageSource.fromUri(uri);
				if(source==ImageSource.HTTP || source==ImageSource.HTTPS){
					RecyclingImageLoader.loadImage2(view, uri, options, new ImageLoadListener() {
						public void onLoadProgress(int current, int total) {
							if(listener!=null){
								listener.onLoadProgress(current, total);
							}
						};
						@Override
						public void onLoadStart(String uri, RecyclingImageView view, ImageLoadOptions options) {
						}

						@Override
						public void onLoadComplete(String imageUri, RecyclingImageView view, ImageLoadOptions options, Drawable drawable, boolean inMainThread) {
							currentUri = imageUri;
							MultiUriLoader.this.drawable = drawable;
							notifyListener();
						}

						@Override
						public void onLoadFailed(String imageUri, RecyclingImageView view, ImageLoadOptions options, ImageLoadError error) {
							failure = error;
							notifyListener();
						}

						@Override
						public boolean isPaused() {
							return listener!=null ? listener.isPaused():false;
						}

						@Override
						public void onLoadCancelled(String imageUri, RecyclingImageView view, ImageLoadOptions options) {
							listener.onLoadCancelled(imageUri, view, options);							
						}
					});	
					// Only the first HTTP or HTTPS uri is retried.
					return;
				}
			}
		}
		// Reached when there is no network uri or the memory cache is off; reports UNKNOWN with no
		// cause.
		failure = new ImageLoadError(ImageLoadErrorType.UNKNOWN, null);
		notifyListener();
	}

	final void notifyListener() {
		if (drawable != null) {
			// Passes options.synchronous as the inMainThread flag.
			listener.onLoadComplete(currentUri, view, options, drawable, options.synchronous);
		} else {
			// Reports a null uri, because no single uri produced the failure.
			listener.onLoadFailed(null, view, options, failure);
		}
	}

}
