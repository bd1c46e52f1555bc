/*
 * Collects optional settings and turns them into a configured PhotoDialog in build. Style fields
 * start with defaults, and a value of -1 keeps the default. Text is applied only when it is
 * non-empty. Buttons are applied only when they have a listener. Each build call makes a new
 * dialog from the current fields.
 */
package com.meltavex.tcamera.android.publisher.photo;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.meltavex.ketcamera.android.R;

public class PhotoDialogBuilder {

	private Context context;

	private String imagePath;
	/**
	 * -1 means no resource image.
	 */
	private int imageResId = -1;

	private String titleText;
	private int titleStyle = R.style.photo_dialog_title;

	private String contentText;
	private int contentStyle = R.style.photo_dialog_content;

	private boolean closeVisible = true;

	private String leftText;
	private int leftStyle = R.style.photo_dialog_left_btn;
	private int leftBackground = R.drawable.group_stamp_status_bg;
	private View.OnClickListener leftListener;

	private String rightText;
	private int rightStyle = R.style.photo_dialog_right_btn;
	private int rightBackground = R.drawable.stamp_use_bg;
	private View.OnClickListener rightListener;
	/**
	 * Defaults to false, so a touch outside the dialog does not cancel it unless this is changed.
	 */
	private boolean cancelOnTouchOutside;
	private View.OnClickListener closeListener;

	public PhotoDialogBuilder(Context context) {
		this.context = context;
	}

	public PhotoDialog build(){
		PhotoDialog dialog = new PhotoDialog(context, R.style.RenrenConceptDialog);
		if(!TextUtils.isEmpty(imagePath)){
			dialog.loadTopImage(imagePath, null);
		}
		// When both are set, the resource is applied after the path load has started.
		if(imageResId != -1){
			dialog.setTopImage(imageResId);
		}
		if(!TextUtils.isEmpty(titleText)){
			dialog.setTitle(titleText, titleStyle);
		}
		if(!TextUtils.isEmpty(contentText)){
			dialog.setContent(contentText, contentStyle);
		}
		// A button with text but no listener is skipped completely, so the dialog's layout
		// defaults stay in place.
		if(leftListener != null){
			dialog.setLeftButton(leftText, leftStyle, leftBackground, leftListener);
		}
		if(rightListener != null){
			dialog.setRightButton(rightText, rightStyle, rightBackground, rightListener);
		}
		// Order matters here: setCloseListener always shows the icon, and setCloseVisible then
		// applies closeVisible, which defaults to true.
		dialog.setCloseListener(closeListener);
		dialog.setCloseVisible(closeVisible);
		dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
		return dialog;
	}

	public PhotoDialogBuilder setImagePath(String imagePath) {
		this.imagePath = imagePath;
		return this;
	}

	public PhotoDialogBuilder setTitle(String title, int style) {
		this.titleText = title;
		// For example, setTitle("Hi", -1) keeps R.style.photo_dialog_title.
		if(style!= -1){
			this.titleStyle = style;
		}
		return this;
	}

	public PhotoDialogBuilder setContent(String content, int style) {
		this.contentText = content;
		if(style != -1){
			this.contentStyle = style;
		}
		return this;
	}

}
