/*
 * Loads one image on a worker thread and hands the result back to the view that asked for it. All
 * tasks share three static maps. viewUrls records the key each view currently expects.
 * pendingTasks groups tasks whose combined key matches, so only the first of them fetches.
 * keyLocks holds one lock per uri, so loads of the same uri run one at a time. run waits while
 * loading is paused, then fetches or decodes by uri scheme and caches recyclable results. It then
 * posts success or failure to each grouped task whose view still expects this key.
 */
package com.meltavex.tcamera.android.img.recycling;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.widget.ImageView;

import com.meltavex.tcamera.android.img.recycling.drawable.RecyclableDrawable;
import com.meltavex.tcamera.android.img.recycling.view.RecyclingImageView;
import com.meltavex.tcamera.android.utils.AppUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

/**
 *获取图像之后用于显示图像
 */
public class ImageLoadTask implements Runnable {
	/**
	 * Keyed by each view's hashCode; isViewReused compares the stored value with a task's
	 * cacheKey.
	 */
	protected static final Map viewUrls = Collections.synchronizedMap(new HashMap());
	/**
	 * Maps a key from buildCacheKey to the set of tasks waiting on that one load. Access is
	 * guarded by synchronizing on this map.
	 */
	private static final Map pendingTasks = new WeakHashMap();
	/**
	 * Holds one ReentrantLock per uri string, looked up in the constructor through getKeyLock.
	 */
	protected static final Map keyLocks = new WeakHashMap();
	protected static final AtomicBoolean paused;
	/**
	 * Set only when the task is built on the main thread. When it is null, runOnMainThread runs
	 * callbacks directly on the calling thread.
	 */
	protected final Handler handler;

	private final ReentrantLock keyLock;

	protected final RecyclingImageView view;
	protected final ImageLoadOptions options;
	final String uri;
	final String cacheKey;

	/*
	 *设置图像加载完毕后的回调对象
	 */
	protected final ImageLoadListener listener;

	public ImageLoadTask(RecyclingImageView view, String uri, ImageLoadOptions options,
			ImageLoadListener listener, String cacheKey) {
		this.view = view;
		this.uri = uri;
		this.options = options;
		this.listener = listener;
		this.cacheKey = cacheKey;
		// Shared with every task for the same uri, so their fetches never overlap.
		keyLock = getKeyLock(uri);
		if (AppUtils.isMainThread()) {
			handler = new Handler();
		} else {
			handler = null;
		}
	}

	static {
		paused = new AtomicBoolean(false);
	}
	static String getUrlForView(ImageView imageView) {
		return (imageView != null) ? (String) viewUrls.get(imageView.hashCode()) : null;
	}
	static String buildCacheKey(ImageLoadTask loadTask) {
		// Example: cacheKey "k1" with an options key of "w100" gives "k1*w100". Tasks with the
		// same uri key but different options therefore load separately.
		return new StringBuilder(loadTask.cacheKey).append("*").append(loadTask.options.toKey()).toString();
	}
	static ReentrantLock getKeyLock(String uri) {
		// Returns the stored lock for the uri, creating and storing one on first use.
		ReentrantLock lock = (ReentrantLock) keyLocks.get(uri);
		if (lock == null) {
			lock = new ReentrantLock();
			keyLocks.put(uri, lock);
		}
		return lock;
	}

	/**
	 * 将当前图像加载任务暂停
	 */
	public static void pauseAll() {
		paused.set(true);
	}

	static void setUrlForView(ImageView imageView, String uri) {
		if (imageView != null) viewUrls.put(imageView.hashCode(), uri);
	}
	private static void postSuccess(final ImageLoadTask task, final Drawable drawable) {
		// Thread.interrupted clears the flag as it checks; an interrupted worker posts nothing.
		if (!Thread.interrupted()) {
			task.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					// Checked again on the main thread, because the view may have been bound to
					// another key after the load finished.
					if (!task.isViewReused()) {
						ImageLoadTask.removeUrlForView(task.view);
						task.listener.onLoadComplete(task.uri, task.view, task.options, drawable,
								task.options.synchronous);

					}
				}
			});
		}
	}
	private static void postFailure(final ImageLoadTask task, final ImageLoadErrorType errorType,
			final Throwable cause) {
		if (!Thread.interrupted()) {
			task.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					if (!task.isViewReused()) {
						ImageLoadTask.removeUrlForView(task.view);
						task.listener.onLoadFailed(task.uri, task.view, task.options,
								new ImageLoadError(errorType, cause));
					}
				}
			});
		}
	}

	private void runOnMainThread(Runnable runnable) {
		if (runnable == null)
			return;
		// Posts only when off the main thread and a handler exists; otherwise the runnable runs at
		// once on the current thread.
		if (!AppUtils.isMainThread() && handler != null) {
			handler.post(runnable);
		} else {
			runnable.run();
		}
	}
	public static void resumeAll() {
		synchronized (paused) {
			paused.set(false);
			// Calling notifyAll under the same monitor wakes every task blocked in waitIfPaused.
			paused.notifyAll();
		}
	}

	final static void removeUrlForView(ImageView imageView) {
		if (imageView != null) viewUrls.remove(imageView.hashCode());
	}
	private boolean waitIfPaused() {
		if (paused.get()) {
			synchronized (paused) {
				try {
					// Checked again under the monitor, since resumeAll may have run after the check above.
					if (paused.get()) paused.wait();
				} catch (InterruptedException e) {
					// An interrupt while waiting counts as cancellation, so run skips the load.
					return true;
				}
			}
		}
		// Returns true when run should skip the load.
		return isViewReused();
	}
	final boolean isViewReused() {
		boolean reused = false;
		if (view != null) {
			String currentCacheKey = getUrlForView(view);
			// The view counts as reused when its recorded value differs from this task's cacheKey,
			// and also when nothing is recorded. Each call that finds reuse fires onLoadCancelled.
			reused = !cacheKey.equals(currentCacheKey);
			if (reused) listener.onLoadCancelled(uri, view, options);
		}
		return reused;
	}

	private boolean wasInterrupted() {
		return Thread.interrupted();
	}

	@Override
	public void run() {
		Drawable drawable = null;
		if (!waitIfPaused()) {
			String key = buildCacheKey(this);
			// The first task for a key creates the set and goes on to load. Later tasks only join
			// the set and return, and are served from the first task's result.
			synchronized (pendingTasks) {
				Set lockKeys = (Set) pendingTasks.get(key);
				if (lockKeys != null) {
					lockKeys.add(this);
					return;
				} else {
					lockKeys = new HashSet();
					pendingTasks.put(key, lockKeys);
					lockKeys.add(this);
				}
			}
			// Held for the whole fetch and released in finally, even when an error is thrown.
			keyLock.lock();
			ImageLoadErrorType errorType = ImageLoadErrorType.SUCCESS;
			Throwable cause = null;
			try {
				ImageSource imageSource = ImageSource.fromUri(uri);
				switch (imageSource) {
				case HTTP:
					drawable = ImageFetcher.fetchRemote(uri, options,handler,listener);
					break;
				case HTTPS:
					drawable = ImageFetcher.fetchRemote(uri, options,handler,listener);
					break;
				case FILE:
					drawable = ImageFetcher.decodeFile(Uri.decode(uri), options);
					break;
				case CONTENT:
					// Contact photo uris are opened through their own stream helper; other content
					// uris use the generic one.
					if (uri.startsWith("content://com.android.contacts/contacts")) {
						drawable = ImageFetcher.decodeStream(uri,
								ImageFetcher.openContactStream(uri), options);
					} else {
						drawable = ImageFetcher.decodeStream(uri, ImageFetcher.openContentStream(uri),
								options);
					}
					break;
				case ASSETS:
					drawable = ImageFetcher.decodeStream(uri, ImageFetcher.openAssetStream(uri),
							options);
					break;
				case DRAWABLE:
					drawable = ImageFetcher.loadResource(uri, options);
					break;
				default:
					throw new UnsupportedOperationException(
							String.format("UIL doesn't support scheme(protocol) by default [%s]. You should implement this support yourself (BaseImageDownloader.getStreamFromOtherSource(...))", uri));
				}
				if (drawable instanceof RecyclableDrawable) {
					final RecyclableDrawable ref = (RecyclableDrawable) drawable;
					// Put into the memory cache through runOnMainThread, so with a handler this
					// happens on the main thread.
					runOnMainThread(new Runnable() {
						@Override
						public void run() {
							RecyclingImageLoader.putMemoryCache(cacheKey, ref);
						}
					});
				}
			} catch (LoadException e) {
				cause = e;
				// Maps the exception's type code to an error kind: network denied, download not
				// allowed, or UNKNOWN for any other code.
				if(e.type==LoadException.TYPE_NETWORK_DENIED){
					e.printStackTrace();
					errorType = ImageLoadErrorType.NETWORK_DENIED;
				} else if (e.type == LoadException.TYPE_NOT_ALLOWED) {
					errorType = ImageLoadErrorType.DONOT_ALLOW_DOWNLOAD;
				} else {
					e.printStackTrace();
					errorType = ImageLoadErrorType.UNKNOWN;
				}
			} catch (FileNotFoundException e) {
				cause = e;
				e.printStackTrace();
				errorType = ImageLoadErrorType.UNKNOWN;
			} catch (IOException e) {
				cause = e;
				e.printStackTrace();
				// Splits I/O failures into a full disk and any other I/O error.
				if (ImageLoadError.isNoSpaceError(cause)) {
					errorType = ImageLoadErrorType.DISK_NO_SPACE;
				} else {
					errorType = ImageLoadErrorType.IO_ERROR;
				}
			} catch (OutOfMemoryError e) {
				cause = e;
				e.printStackTrace();
				errorType = ImageLoadErrorType.OUT_OF_MEMORY;
			} catch (UnsupportedOperationException e) {
				cause = e;
				e.printStackTrace();
				errorType = ImageLoadErrorType.UNKNOWN;
			} catch (Throwable e) {
				cause = e;
				e.printStackTrace();
				errorType = ImageLoadErrorType.UNKNOWN;
			} finally {
				keyLock.unlock();
			}
			// A null drawable with no error stays a success unless the options require the UI
			// thread, in which case it becomes UNKNOWN.
			if (errorType == ImageLoadErrorType.SUCCESS && drawable == null && options.requireUiThread) {
				errorType = ImageLoadErrorType.UNKNOWN;
			}
			synchronized (pendingTasks) {
				Iterator it = ((Set) pendingTasks.get(key)).iterator();
				while (it.hasNext()) {
					ImageLoadTask task = (ImageLoadTask) it.next();
					// Skipped tasks get no callback at all.
					if (task.isViewReused() || task.wasInterrupted()) continue;
					if (errorType != ImageLoadErrorType.SUCCESS)
						postFailure(task, errorType, cause);
					else {
						postSuccess(task, drawable);
					}
				}
				// Removing the key lets a later task for the same key start a fresh load.
				pendingTasks.remove(key);
			}
		}
	}
}
