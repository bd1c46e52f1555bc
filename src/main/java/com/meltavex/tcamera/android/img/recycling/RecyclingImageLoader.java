/*
 * Image loader built on one shared LRU memory cache of recyclable drawables and two thread pools.
 * loadImage2 runs on the UI thread in a fixed order: report start, stop if the view already shows
 * the image, serve from the memory cache, load a drawable resource inline when asked, show the
 * placeholder, then run an ImageLoadTask inline or on a pool. Drawables put in the cache are
 * marked in use and unmarked when they leave it.
 */
package com.meltavex.tcamera.android.img.recycling;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Log;

import com.meltavex.util.concurrent.TaskQueue;
import com.meltavex.tcamera.android.debug.DebugConfig;
import com.meltavex.tcamera.android.img.recycling.drawable.RecyclableDrawable;
import com.meltavex.tcamera.android.img.recycling.view.RecyclingImageView;
import com.meltavex.tcamera.android.utils.AppUtils;

import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 带内存缓存的图片加载器
 */
public class RecyclingImageLoader {

  /**
   * Three workers below normal priority load images for views. If the queue rejects a task, the
   * oldest queued task is dropped, the new one is retried, and the rejection is logged.
   */
  public static final ExecutorService loadExecutor = new ThreadPoolExecutor(3, 3, 60, TimeUnit.SECONDS, new TaskQueue(), new ThreadFactory() {
    public Thread newThread(Runnable r) {
      Thread t = new Thread(r);
      t.setPriority(Thread.NORM_PRIORITY - 1);
      return t;
    }
  }, new ThreadPoolExecutor.DiscardOldestPolicy() {
    @Override
    public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
      super.rejectedExecution(r, e);

      Log.e("IMAGE_LOADER", "ImageLoader.executor rejectedExecution(), e:" + e);
    }
  });

  /**
   * Single low-priority thread for loads that have no target view, with the same discard-oldest
   * handling.
   */
  public static final ExecutorService prepareExecutor = new ThreadPoolExecutor(1, 1, 100, TimeUnit.MILLISECONDS, new TaskQueue(), new ThreadFactory() {
    public Thread newThread(Runnable r) {
      Thread t = new Thread(r);
      t.setPriority(Thread.NORM_PRIORITY - 1);
      return t;
    }
  }, new ThreadPoolExecutor.DiscardOldestPolicy() {
    @Override
    public void rejectedExecution(Runnable r, ThreadPoolExecutor e2) {
      super.rejectedExecution(r, e2);

      Log.e("IMAGE_LOADER", "ImageLoader.prePareExecutor rejectedExecution(), e:" + e2);
    }
  });

  /**
   * Keys come from ImageFetcher.getCacheKey, and each entry's weight is its size in kilobytes.
   */
  private LruCache memoryCache;

  public static final ImageLoadListener defaultListener = new TransitionLoadListener();

  public static final HashSet pendingUris = new HashSet();

  RecyclingImageLoader() {
    initMemoryCache();
  }

  /**
   * Returns null for an empty key, a miss, or a cached drawable that is no longer valid; an
   * invalid entry is left in the cache.
   */
  public static Drawable getCachedDrawable(String key) {
    if (!TextUtils.isEmpty(key)) {
      RecyclableDrawable drawable = (RecyclableDrawable) getInstance().memoryCache.get(key);

      if (drawable != null && drawable.isValid()) {
        Log.d("memory_cache", key + "," + drawable);
        return drawable.asDrawable();
      }
    }

    return null;
  }

  public static RecyclingImageLoader getInstance() {
    return RecyclingImageLoaderHolder.instance;
  }

  public static Future loadImage2(final RecyclingImageView view, final String uri, final ImageLoadOptions options, final ImageLoadListener listener) {

    Log.v("IMAGE_LOADER", "RecyclingImageLoader.loadImage(), uri:" + uri);

    // Null options or a null listener fall back to defaults, so callers may pass either one.
    ImageLoadOptions opts = options == null ? ImageLoadOptions.create() : options;
    ImageLoadListener l = listener == null ? defaultListener : listener;

    // 禁止在非UI线程调用
    if (opts.requireUiThread && !AppUtils.isMainThread()) {

      // Off the UI thread, the call throws in strict mode and otherwise returns null without
      // calling the listener.
      if (DebugConfig.isStrictMode()) { throw new RuntimeException("loadImage() must be called in UI thread"); }

      return null;
    }

    // step1. 通知开始加载
    l.onLoadStart(uri, view, opts);

    // The view's recorded URL is cleared before any early return and set to the cache key only
    // when a task is created.
    ImageLoadTask.setUrlForView(view, "");

    if (TextUtils.isEmpty(uri)) {
      ImageLoadTask.removeUrlForView(view);

      // An empty URI is reported as a failure with a null error, and the default listener then
      // shows the error image.
      l.onLoadFailed(uri, view, opts, null);

      return null;
    }

    if (view != null && !needsReload(view, uri)) {
      Log.v("IMAGE_LOADER", "not need reload, uri:" + uri);
      // Reported as a memory hit, so the default listener neither fades nor resets the drawable
      // the view already shows.
      l.onLoadComplete(uri, view, opts, view.getDrawable(), true);
      return null;
    }

    // The key depends on the options as well as the URI, so one URI loaded at two sizes is cached
    // twice.
    String cacheKey = ImageFetcher.getCacheKey(uri, opts);

    // step2. 首先查找内存缓存
    Drawable drawable = getCachedDrawable(cacheKey);
    if (drawable != null) {
      l.onLoadComplete(uri, view, opts, drawable, true);
      return null;
    }

    final ImageSource source = ImageSource.fromUri(uri);

    // step3. 如果是drawable资源且要求同步，同步加载
    if (opts.synchronous && (ImageSource.DRAWABLE == source) && view != null) {
      int resId = ImageFetcher.toResId(ImageSource.DRAWABLE.unwrap(uri));
      loadLocalResource(view, resId, opts);
      l.onLoadComplete(uri, view, opts, view.getDrawable(), true);
      return null;
    }

    // step4. 设置默认显示资源
    if (view != null && opts.placeholderResId > 0) {
      // The placeholder applies only when positive, and it stays until the task delivers a result.
      view.setImageResourceWithCallback(opts, opts.placeholderResId);
    }

    // step5. 提交加载任务
    ImageLoadTask.setUrlForView(view, cacheKey);

    ImageLoadTask task = new ImageLoadTask(view, uri, opts, l, cacheKey);

    Future future = null;
    // A synchronous load runs the task on the calling thread and returns null. Otherwise a load
    // with a view goes to loadExecutor and one without goes to prepareExecutor, and the caller
    // gets the Future.
    if (opts.synchronous) {
      task.run();
    } else {
      future = view != null ? loadExecutor.submit(task) : prepareExecutor.submit(task);
    }

    return future;
  }

  public static void loadLocalResource(RecyclingImageView view, int resId, ImageLoadOptions opts) {
    Log.v("IMAGE_LOADER", "RecyclingImageLoader.loadLocalResSync(), resId:" + resId);

    // A non-positive id does nothing and leaves the view as it is.
    if (resId <= 0) { return; }

    // 禁止在非UI线程调用
    if (!AppUtils.isMainThread()) {

      if (DebugConfig.isStrictMode()) { throw new RuntimeException("loadLocalResSync() must be called in UI thread"); }

      return;
    }

    // 构建key
    String uri = ImageSource.DRAWABLE.wrap(ImageFetcher.toDrawableUri(resId));

    // If the view already shows this resource, the method stops before null options are replaced
    // by defaults.
    if (!needsReload(view, uri)) {
      return;
    }

    if (opts == null) {
      opts = ImageLoadOptions.create();
    }

    String cacheKey = ImageFetcher.getCacheKey(uri, opts);

    Drawable drawable = getCachedDrawable(cacheKey);

    if (drawable == null) {
      // A context in the options takes precedence over the view's own context.
      Context context = opts.context != null ? opts.context : view.getContext();
      drawable = ImageFetcher.loadDrawable(context, uri, opts);
      // Only RecyclableDrawable results are cached; any other drawable is shown but loaded again
      // next time.
      if (drawable != null && drawable instanceof RecyclableDrawable) {
        putMemoryCache(cacheKey, (RecyclableDrawable) drawable);
      }
    }

    // On failure, a positive errorResId is shown, 0 clears the image, and a negative value leaves
    // the view as it was.
    if (drawable != null) {
      view.setImageDrawable(drawable);
    } else if (opts.errorResId > 0) {
      view.setImageResource(opts.errorResId);
    } else if (opts.errorResId == 0) {
      view.setImageBitmap(null);
    }
  }

  public static void putMemoryCache(String cacheKey, RecyclableDrawable drawable) {
    if (getInstance().memoryCache != null && drawable != null) {
      // The in-use mark set here is paired with entryRemoved, which clears it when the entry
      // leaves the cache; a null drawable is ignored.
      drawable.setInUse(true);
      getInstance().memoryCache.put(cacheKey, drawable);

      Log.d("memory_cache", cacheKey + "," + drawable);
    }
  }

  /** 判断是否需要重新加载：当前无有效图片或图片地址不同 */
  public static boolean needsReload(final RecyclingImageView view, final String uri) {

    // The view must not be null. Returns false only when it shows a valid recyclable drawable with
    // the same URI.
    Drawable current = view.getDrawable();

    return current == null || !(current instanceof RecyclableDrawable) || !((RecyclableDrawable) current).isValid() || !uri.equals(((RecyclableDrawable) current).getUri());
  }

  public static void clearMemoryCache() {
    // Evicting all entries runs entryRemoved for each one, so every cached drawable loses its
    // in-use mark before the GC hint.
    getInstance().memoryCache.evictAll();
    System.gc();
  }

  private void initMemoryCache() {
    // Capacity comes from ImageFetcher.calculateCacheSize(0.15F) and is checked against the sum of
    // the sizeOf values.
    final int cacheSize = ImageFetcher.calculateCacheSize(0.15F);

    memoryCache = new LruCache<String, RecyclableDrawable>(cacheSize) {
      @Override
      protected int sizeOf(String key, RecyclableDrawable value) {
        // 以KB为单位计算缓存大小，最小为1
        int size = value.getByteCount() / 1024;
        // Example: 3,000 bytes count as 2, and 500 bytes, which would give 0, count as 1.
        return size == 0 ? 1 : size;
      }

      @Override
      protected void entryRemoved(boolean evicted, String key, RecyclableDrawable oldValue, RecyclableDrawable newValue) {
        // LruCache calls this on eviction, on removal and when put replaces an entry, so a
        // replaced drawable is released too.
        oldValue.setInUse(false);
      }
    };
  }
}
