/*
 * Fluent builder that collects texts, a top image and click listeners. build() creates a
 * ThirdLoginDialog with the RenrenConceptDialog style from them. Each build() call makes a new
 * dialog from the current values.
 */
package com.meltavex.tcamera.android.publisher.photo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.img.recycling.ImageLoadListener;

public class ThirdLoginDialogBuilder {

	private Context context;
	private String title;
	private String content;
	private String tip;
	private String imageUrl;
	private ImageLoadListener imageOptions;
	private Drawable drawable;
	private View.OnClickListener qqListener;
	private View.OnClickListener wxListener;
	private View.OnClickListener weiboListener;
	private View.OnClickListener phoneListener;
	private View.OnClickListener cancelListener;

	public ThirdLoginDialogBuilder(Context context) {
		this.context = context;
	}

	/**
	 * A non-empty imageUrl takes precedence over drawable; with neither set, the layout's own top
	 * image stays. Null listeners are passed through, so those buttons do nothing.
	 */
	public ThirdLoginDialog build() {
		ThirdLoginDialog dialog = new ThirdLoginDialog(context, R.style.RenrenConceptDialog);
		dialog.setTexts(title, content, tip);
		if (imageUrl != null && !imageUrl.equals("")) {
			dialog.loadTopImage(imageUrl, imageOptions);
		} else if (drawable != null) {
			dialog.setTopImage(drawable);
		}
		dialog.setQqListener(qqListener);
		dialog.setWxListener(wxListener);
		dialog.setWeiboListener(weiboListener);
		dialog.setPhoneListener(phoneListener);
		dialog.setCancelListener(cancelListener);
		return dialog;
	}

	/**
	 * Used only when no non-empty image URL is set.
	 */
	public ThirdLoginDialogBuilder setDrawable(Drawable drawable) {
		this.drawable = drawable;
		return this;
	}

	public ThirdLoginDialogBuilder setQqListener(View.OnClickListener qqListener) {
		this.qqListener = qqListener;
		return this;
	}

	public ThirdLoginDialogBuilder setTip(String tip) {
		this.tip = tip;
		return this;
	}

	public ThirdLoginDialogBuilder setWxListener(View.OnClickListener wxListener) {
		this.wxListener = wxListener;
		return this;
	}

	public ThirdLoginDialogBuilder setWeiboListener(View.OnClickListener weiboListener) {
		this.weiboListener = weiboListener;
		return this;
	}

	public ThirdLoginDialogBuilder setPhoneListener(View.OnClickListener phoneListener) {
		this.phoneListener = phoneListener;
		return this;
	}

	public ThirdLoginDialogBuilder setCancelListener(View.OnClickListener cancelListener) {
		this.cancelListener = cancelListener;
		return this;
	}

}
