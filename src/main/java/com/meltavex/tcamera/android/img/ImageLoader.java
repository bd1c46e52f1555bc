/*
 * The base class for image loaders. All loaders share one static three-thread executor whose
 * threads run one step below normal priority. Each loader submits its tasks there and remembers
 * the returned Future per View in a weak map. Each loader also has its own pause flag and a map of
 * pending view-to-task requests. setPaused(false) replays those requests through submitForView and
 * clears the map.
 */
package com.meltavex.tcamera.android.img;

import android.util.Log;
import android.view.View;

import com.meltavex.util.concurrent.TaskQueue;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Loader使用一个较小的线程池处理图片加载任务
 *
 *
 */
public abstract class ImageLoader {
	public static boolean enabled = true; // 是否开启loader
	/**
	 * Shared by every loader instance. When the executor rejects a task, DiscardOldestPolicy drops
	 * the oldest queued task and retries the new one, and the override then logs the rejection.
	 */
	public static final ExecutorService executor = new ThreadPoolExecutor(3, 3, 0L,
			TimeUnit.MILLISECONDS, new TaskQueue(), new ThreadFactory() {

				@Override
				public Thread newThread(Runnable r) {
					Thread thread = new Thread(r);
					thread.setPriority(Thread.NORM_PRIORITY - 1);
					return thread;
				}
			}, new ThreadPoolExecutor.DiscardOldestPolicy() {

				@Override
				public void rejectedExecution(Runnable r,
						ThreadPoolExecutor executor) {
					super.rejectedExecution(r, executor);
					Log.e("IMAGE_LOADER",
							"ImageLoader.executor rejectedExecution(), e:"
									+ executor);
				}

			});
	
	private static final List pendingTasks = new LinkedList();

	private static final ImageDownloader downloader = new ImageDownloader();

	protected boolean running = false;
	
	private AtomicBoolean paused = new AtomicBoolean(false);
	
	/**
	 * Insertion-ordered and keyed by View, so a resume replays requests in the order they were
	 * added. Adding a second request for the same View keeps its place but replaces its task.
	 * Guarded by synchronizing on the map itself.
	 */
	private Map pendingRequests = new LinkedHashMap();
	
	/**
	 * view 与 task的映射关系
	 */
	private Map viewTasks = new WeakHashMap();

	protected AtomicInteger sequence = new AtomicInteger(1);
	
	/**
	 * 将任务交由线程池处理
	 * 
	 * @param task
	 */
	protected void submitForView(View view, Runnable task) {
		// submit wraps the task in a Future. A later submit for the same View overwrites the
		// stored Future, so only the latest task per View is tracked.
		Future future = executor.submit(task);
		
		if (view != null && future != null) {
			synchronized (viewTasks) {
				viewTasks.put(view, future);
			}	
		}
	}
	
	/**
	 * Pausing only sets the flag. Resuming submits every pending request while holding the map
	 * lock, then clears the map so no request is submitted twice.
	 */
	public void setPaused(boolean paused) {
		this.paused.set(paused);
		if (!this.paused.get()) {

			synchronized (pendingRequests) {
				for (Iterator it = pendingRequests.entrySet().iterator(); it.hasNext();) {
					Map.Entry entry = (Map.Entry)it.next();
					submitForView((View)entry.getKey(), (Runnable)entry.getValue());
				}
				pendingRequests.clear();
			}
		}
	}
	
}
