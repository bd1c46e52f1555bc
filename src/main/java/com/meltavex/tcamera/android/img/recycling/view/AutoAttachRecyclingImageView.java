/*
 * An image view that remembers the last single uri or uri array it was asked to load, together
 * with the load options and listener, so that it can start the same load again after being
 * detached from its window and attached again. loadImage and loadImages first record the source
 * through setSource or setSources, then cancel any pending task before handing the view to the
 * loader. Detaching sets a flag and, when auto-recycle is on, cancels the task. Attaching with the
 * flag set calls reload, which replays the recorded source, or falls back to the last placeholder
 * resource id.
 */
package com.meltavex.tcamera.android.img.recycling.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.meltavex.tcamera.android.R;
import com.meltavex.tcamera.android.img.recycling.ImageLoadListener;
import com.meltavex.tcamera.android.img.recycling.ImageLoadOptions;
import com.meltavex.tcamera.android.img.recycling.MultiUriLoader;
import com.meltavex.tcamera.android.img.recycling.RecyclingImageLoader;

import java.util.concurrent.Future;

public class AutoAttachRecyclingImageView extends RecyclingImageView {
    Future loadTask;
    ImageLoadListener options;
    ImageLoadOptions callback;
    String uri;
    String[] uris;
    boolean detached = false;
    private boolean autoRecycle = true;
    int placeholderResId = 0;
    public AutoAttachRecyclingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Index 0 is the first attribute of the AutoRecyclingImageView styleable. A positive
        // resource id there is shown at once, and zero means none. The TypedArray is recycled
        // afterwards so the framework can reuse it.
        TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.AutoRecyclingImageView, defStyle, 0);
        int reusId = array.getResourceId(0, 0);
        if (reusId > 0) {
            setImageResource(reusId);
        }
        array.recycle();
    }

    public AutoAttachRecyclingImageView(Context context) {
        super(context);
    }

    public AutoAttachRecyclingImageView(Context context,
            AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The field named callback holds the ImageLoadOptions and options holds the listener. Clearing
     * uris ensures reload takes the single-uri branch.
     */
    private void setSource(String uri, ImageLoadOptions opts, ImageLoadListener options) {
        detached = false;
        this.uri = uri;
        this.uris = null;
        callback = opts;
        this.options = options;
    }

    private void setSources(String[] uris, ImageLoadOptions opts, ImageLoadListener options) {
        detached = false;
        this.uri = null;
        this.uris = uris;
        callback = opts;
        this.options = options;
    }

    public Future loadImage(String uri, ImageLoadOptions callback, ImageLoadListener options) {
        setSource(uri, callback, options);
        // cancel(false) stops a task that has not started yet but lets a running one finish.
        // Clearing the field first keeps a stale Future from being cancelled again later.
        if (loadTask != null) {
            loadTask.cancel(false);
            loadTask = null;
        }
        loadTask = RecyclingImageLoader.loadImage2(this, uri, callback, options);
        return loadTask;
    }

    public Future loadImages(String[] uris, ImageLoadOptions callback, ImageLoadListener options) {
        setSources(uris, callback, options);
        if (loadTask != null) {
            loadTask.cancel(false);
            loadTask = null;
        }
        // No Future is kept for a multi-uri load, so loadTask stays null and a later detach has
        // nothing to cancel.
        MultiUriLoader.load(this, uris, callback, options);

        return null;
    }

    public void reload() {
        if (loadTask != null) {
            loadTask.cancel(false);
            loadTask = null;
        }

        // Order matters here: a non-empty single uri wins over the array, and the placeholder is
        // used only when neither is set. isEmpty treats both null and "" as empty.
        if (!TextUtils.isEmpty(uri)) {
            loadTask = loadImage(uri, callback, options);
        } else if (uris != null) {
            loadTask = loadImages(uris, callback, options);
        } else if (placeholderResId > 0) {
            setImageResource(placeholderResId);
        }
    }

    @Override
    public void setImageResourceWithCallback(ImageLoadOptions callback, int placeholder) {
        placeholderResId = placeholder;
        super.setImageResourceWithCallback(callback, placeholder);
    }

    public void loadUri(String url) {
        loadImage(url, null, null);
    }

    public String getUri() {
        return uri;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view detached earlier reloads, because detaching has cleared its counting drawable
        // and, with auto-recycle on, cancelled its load.
        if (detached) {
            reload();
            detached = false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The flag is set even with auto-recycle off, so reattaching always reloads, while the
        // running load is cancelled only when auto-recycle is on.
        detached = true;
        if (loadTask != null && autoRecycle) {
            loadTask.cancel(false);
            loadTask = null;
        }
    }

    @Override
    public void setImageResource(int placeholder) {
        placeholderResId = placeholder;
        super.setImageResource(placeholder);
    }
    
    public void setIsOpenAutoRecycle(boolean autoRecycle) {
        this.autoRecycle = autoRecycle;
    }
}
