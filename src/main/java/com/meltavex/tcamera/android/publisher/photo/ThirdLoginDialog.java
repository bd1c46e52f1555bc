/*
 * Full-width, centred dialog with four login buttons (qq, wx, weibo, phone) and a cancel image.
 * Each one forwards its click to a listener set from outside. The layout is inflated in the
 * constructor, so texts and the top image can be filled in before the dialog is shown; onCreate
 * only attaches the inflated view. A click whose listener is null does nothing, and the dialog
 * never dismisses itself on a click.
 */
package com.meltavex.tcamera.android.publisher.photo;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.img.recycling.ImageLoadListener;
import com.meltavex.tcamera.android.img.recycling.ImageLoadOptions;
import com.meltavex.tcamera.android.img.recycling.view.RoundedImageView;

public class ThirdLoginDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private View contentView;
	private ImageButton qqButton;
	private ImageButton wxButton;
	private ImageButton weiboButton;
	private ImageButton phoneLoginButton;
	private TextView titleText;
	private TextView contentText;
	private TextView tipText;
	private ImageView cancelButton;
	private RoundedImageView topImage;
	private View.OnClickListener qqListener;
	private View.OnClickListener wxListener;
	private View.OnClickListener weiboListener;
	private View.OnClickListener phoneListener;
	private View.OnClickListener cancelListener;

	/**
	 * Views are inflated and wired here rather than in onCreate, so callers can set texts and
	 * images right after construction.
	 */
	public ThirdLoginDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		initViews();
		bindClickListeners();
		Window window = getWindow();
		window.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams params = window.getAttributes();
		// -1 is MATCH_PARENT, so the dialog spans the screen width.
		params.width = -1;
		window.setAttributes(params);
	}

	private void initViews() {
		contentView = View.inflate(context, R.layout.photo_third_login_dialog, null);
		qqButton = (ImageButton) contentView.findViewById(R.id.photo_third_login_qq_btn);
		wxButton = (ImageButton) contentView.findViewById(R.id.photo_third_login_wx_btn);
		weiboButton = (ImageButton) contentView.findViewById(R.id.photo_third_login_weibo_btn);
		phoneLoginButton = (ImageButton) contentView.findViewById(R.id.photo_phone_num_login_btn);
		titleText = (TextView) contentView.findViewById(R.id.photo_third_login_dialog_title_tv);
		contentText = (TextView) contentView.findViewById(R.id.photo_third_login_dialog_content_tv);
		tipText = (TextView) contentView.findViewById(R.id.photo_third_login_dialog_tishi_tv);
		cancelButton = (ImageView) contentView.findViewById(R.id.photo_third_login_dialog_cancle);
		topImage = (RoundedImageView) contentView.findViewById(R.id.photo_third_login_dialog_top_iv);
	}

	/**
	 * Replaces whatever image the layout or a pending load put there.
	 */
	void setTopImage(Drawable drawable) {
		topImage.setImageDrawable(drawable);
	}

	/**
	 * A null or empty url leaves the image view unchanged; otherwise the placeholder shows until
	 * the image loads.
	 */
	final void loadTopImage(String url, ImageLoadListener loadOption) {
		if (url != null && !url.equals("")) {
			ImageLoadOptions options = new ImageLoadOptions();
			options.placeholderResId = R.drawable.group_bg_album_image;
			topImage.loadImage(url, options, loadOption);
		}
	}

	/**
	 * Each view becomes visible only for a non-empty string; null or empty leaves that view's
	 * visibility and text as the layout defines them.
	 */
	final void setTexts(String title, String content, String tip) {
		if (title != null && !title.equals("")) {
			titleText.setVisibility(View.VISIBLE);
			titleText.setText(title);
		}
		if (content != null && !content.equals("")) {
			contentText.setVisibility(View.VISIBLE);
			contentText.setText(content);
		}
		if (tip != null && !tip.equals("")) {
			tipText.setVisibility(View.VISIBLE);
			tipText.setText(tip);
		}
	}

	/**
	 * All five views share this dialog's onClick, which dispatches on the view id.
	 */
	private void bindClickListeners() {
		qqButton.setOnClickListener(this);
		wxButton.setOnClickListener(this);
		weiboButton.setOnClickListener(this);
		phoneLoginButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	public void setQqListener(View.OnClickListener qqListener) {
		this.qqListener = qqListener;
	}

	public void setWxListener(View.OnClickListener wxListener) {
		this.wxListener = wxListener;
	}

	public void setWeiboListener(View.OnClickListener weiboListener) {
		this.weiboListener = weiboListener;
	}

	public void setPhoneListener(View.OnClickListener phoneListener) {
		this.phoneListener = phoneListener;
	}

	public void setCancelListener(View.OnClickListener cancelListener) {
		this.cancelListener = cancelListener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photo_third_login_qq_btn:
			if (qqListener != null) {
				qqListener.onClick(v);
			}
			break;
		case R.id.photo_third_login_wx_btn:
			if (wxListener != null) {
				wxListener.onClick(v);
			}
			break;
		case R.id.photo_third_login_weibo_btn:
			if (weiboListener != null) {
				weiboListener.onClick(v);
			}
			break;
		case R.id.photo_phone_num_login_btn:
			if (phoneListener != null) {
				phoneListener.onClick(v);
			}
			break;
		case R.id.photo_third_login_dialog_cancle:
			if (cancelListener != null) {
				cancelListener.onClick(v);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * contentView already exists from the constructor, so onCreate only attaches it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(contentView);
	}

}
