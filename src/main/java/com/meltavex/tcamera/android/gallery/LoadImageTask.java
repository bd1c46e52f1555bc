/*
 * Loads one gallery thumbnail off the main thread and hands it back to the ThumbnailBinder that
 * owns it. The background step waits on owner.lock while owner.busy is set. It loads only when not
 * cancelled, not paused and the view is visible. Any result, even null, goes into
 * RecyclingImageLoader's memory cache. On the main thread it is applied only if this task is still
 * bound to the view, and cancellation wakes all threads waiting on the lock.
 */
package com.meltavex.tcamera.android.gallery;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.meltavex.tcamera.android.img.recycling.RecyclingImageLoader;
import com.meltavex.tcamera.android.img.recycling.drawable.CountingBitmapDrawable;

import java.lang.ref.WeakReference;

class LoadImageTask extends AsyncBitmapTask {
    PhotoItem request;
    final ThumbnailBinder owner;
    private RelativeLayout container;
    /**
     * Held weakly so a pending task does not keep the ImageView reachable.
     */
    private final WeakReference imageRef;

    public LoadImageTask(ThumbnailBinder binder, ImageView imageView) {
        owner = binder;
        imageRef = new WeakReference(imageView);
    }

    private ImageView getImageView() {
        ImageView imageView = (ImageView) imageRef.get();
        // Yields null when the view was collected or has since been bound to another task, so a
        // stale task never draws into a reused view.
        return this != ThumbnailBinder.getTaskOf(imageView) ? null : imageView;
    }

    @Override
    protected Object doInBackground(Object params[]) {
        return loadBitmap(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        showDrawable((BitmapDrawable) result);
    }

    @Override
    protected void onCancelled(Object result) {
        // Cancellation still ends in notifyLoaded so tasks blocked on owner.lock are woken.
        notifyLoaded((BitmapDrawable) result);
    }

    protected void notifyLoaded(BitmapDrawable bitmapDrawable) {
        super.onCancelled(bitmapDrawable);
        synchronized (owner.lock) {
            owner.lock.notifyAll();
        }
    }

    protected BitmapDrawable loadBitmap(Object... objects) {
        CountingBitmapDrawable bitmapDrawable = null;
        boolean isVisible = true;
        // params must be, in order, a PhotoItem, the RelativeLayout container and a Boolean
        // checkAtlas; other types throw ClassCastException.
        request = (PhotoItem) objects[0];
        String uri = request.getPath();
        container = (RelativeLayout) objects[1];
        boolean checkAtlas = (Boolean) objects[2];
        synchronized (owner.lock) {
            // The condition is checked again after each wake, and cancelling breaks the wait; an
            // interrupt is only logged before waiting again.
            while (owner.busy && !isCancelled()) {
                try {
                    owner.lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        ImageView imageView = getImageView();
        // In a GalleryActivity, visibility is decided by the view's id position; any other
        // activity counts as visible.
        if ((owner.paused) || imageView == null || owner.activity == null) isVisible = false;
        else if (owner.activity instanceof GalleryActivity) {
            isVisible = ((GalleryActivity) owner.activity).isPositionVisible(imageView.getId());
        }

        Bitmap bitmap = null;
        if ((!isCancelled()) && !owner.paused && isVisible) {
            bitmap = owner.loadThumbnail(imageView, request, checkAtlas);
        }
        if (bitmap != null) {
            bitmapDrawable = new CountingBitmapDrawable(owner.resources, bitmap);
            bitmapDrawable.setUri(request.getPath());
        }
        owner.logView(getImageView(), "put into mMemoryCache" + uri);
        RecyclingImageLoader.putMemoryCache(uri, bitmapDrawable);
        return bitmapDrawable;
    }

    protected void showDrawable(BitmapDrawable bitmapDrawable) {
        ImageView imageView = getImageView();
        if (isCancelled() || owner.paused) {
            bitmapDrawable = null;
        }
        if (bitmapDrawable != null && imageView != null) {
            owner.applyDrawable(imageView, container, bitmapDrawable, request);
        }
    }
}
