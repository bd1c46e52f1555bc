/*
 * A reusable centered pop-up with an optional top image, title, body text, a close icon and two
 * buttons. Its views are inflated and wired in the constructor, but they are attached as the
 * content view only in onCreate, so callers (normally PhotoDialogBuilder) configure everything
 * before show. Each setter also makes its target view visible. All clicks come back to this
 * dialog's onClick, which forwards each one to the listener stored for that view.
 */
package com.meltavex.tcamera.android.publisher.photo;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.img.recycling.ImageLoadListener;
import com.meltavex.tcamera.android.img.recycling.ImageLoadOptions;
import com.meltavex.tcamera.android.img.recycling.view.AutoAttachRecyclingImageView;
import com.meltavex.tcamera.android.utils.AppUtils;

public class PhotoDialog extends Dialog implements View.OnClickListener{

	/**
	 * Held from the constructor until onCreate, so setters work on live views even before the
	 * dialog is first shown.
	 */
	private View rootView;
	private Button leftButton;
	private Button rightButton;
	private ImageView closeView;
	private TextView titleView;
	private TextView contentView;
	private AutoAttachRecyclingImageView topImageView;

	private Context context;
	/**
	 * Supplied by callers and called from onClick; while one is null its click does nothing, and
	 * the dialog does not dismiss itself.
	 */
	private View.OnClickListener leftClickListener;
	private View.OnClickListener rightClickListener;
	private View.OnClickListener closeClickListener;

	public PhotoDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		initViews();
		// Stretches the window to full width and centers it; this runs after super(context,
		// theme), so it overrides the theme's own width.
		Window window = getWindow();
		window.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(params);
	}

	private void initViews(){
		rootView = View.inflate(context, R.layout.photo_dialog_layout, null);
		closeView = (ImageView) rootView.findViewById(R.id.close_iv);
		topImageView = (AutoAttachRecyclingImageView) rootView.findViewById(R.id.top_iv);
		titleView = (TextView) rootView.findViewById(R.id.title_tv);
		contentView = (TextView) rootView.findViewById(R.id.content_tv);
		leftButton = (Button) rootView.findViewById(R.id.left_btn);
		rightButton = (Button) rootView.findViewById(R.id.right_btn);
		// A single listener serves all three clickable views, and onClick tells them apart by view
		// id.
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		closeView.setOnClickListener(this);
	}

	void setTopImage(int resId){
		if(topImageView.getVisibility() != View.VISIBLE){
			topImageView.setVisibility(View.VISIBLE);
		}
		// CENTER_INSIDE only shrinks a large drawable to fit and never enlarges a small one.
		topImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		topImageView.setImageResource(resId);
	}

	void setTitle(String title, int style){
		if(titleView.getVisibility() != View.VISIBLE){
			titleView.setVisibility(View.VISIBLE);
		}
		titleView.setText(title);
		titleView.setTextAppearance(context, style);
	}

	/**
	 * A value of -1 for textStyle or bg keeps the layout's own look. A null listener keeps
	 * whatever listener was set before.
	 */
	void setLeftButton(String text, int textStyle, int bg, View.OnClickListener listener){
		leftButton.setText(text);
		if(bg != -1){
			leftButton.setBackgroundResource(bg);
		}
		if(textStyle != -1){
			leftButton.setTextAppearance(context, textStyle);
		}
		if(listener != null){
			leftClickListener = listener;
		}
	}

	void loadTopImage(String path, ImageLoadListener listener){
		if(topImageView.getVisibility() != View.VISIBLE){
			topImageView.setVisibility(View.VISIBLE);
		}
		ImageLoadOptions options = new ImageLoadOptions();
		// Decodes to a 230dp square, about 690px at density 3. The placeholder shows until the
		// load finishes, and listener may be null.
		options.setSize(AppUtils.dpToPx(230), AppUtils.dpToPx(230));
		options.placeholderResId = R.drawable.group_bg_album_image;
		topImageView.loadImage(path, options, listener);
	}

	/**
	 * Called by the builder after setCloseListener, so this call has the final say on whether the
	 * icon shows.
	 */
	void setCloseVisible(boolean visible) {
		if(visible){
			closeView.setVisibility(View.VISIBLE);
		}else{
			closeView.setVisibility(View.GONE);
		}
	}

	final void setContent(String content, int textStyle){
		if(contentView.getVisibility() != View.VISIBLE){
			contentView.setVisibility(View.VISIBLE);
		}
		contentView.setText(content);
		contentView.setTextAppearance(context, textStyle);
	}

	/**
	 * The button becomes visible only when a listener is given, so passing null leaves its
	 * visibility as the layout set it.
	 */
	void setRightButton(String textStr, int textStyle, int bg, View.OnClickListener listener){
		rightButton.setText(textStr);
		if(textStyle != -1){
			rightButton.setTextAppearance(context, textStyle);
		}
		if(bg != -1){
			rightButton.setBackgroundResource(bg);;
		}
		if(listener != null){
			if(rightButton.getVisibility() != View.VISIBLE){
				rightButton.setVisibility(View.VISIBLE);
			}
			rightClickListener = listener;
		}
	}

	/**
	 * Resolves the string through the application context, not the dialog's context, and then uses
	 * the String overload's rules.
	 */
	public void setLeftButton(int text, int textStyle, int bg, View.OnClickListener listener){
		setLeftButton(TCameraApplication.getContext().getString(text), textStyle, bg, listener);
	}

	/**
	 * Shows the icon even when listener is null.
	 */
	public void setCloseListener(View.OnClickListener listener) {
		if(closeView.getVisibility() != View.VISIBLE){
			closeView.setVisibility(View.VISIBLE);
		}
		closeClickListener = listener;
	}

	public void setRightButton(int textId, int textStyle, int bg, View.OnClickListener listener){
		setRightButton(TCameraApplication.getContext().getString(textId), textStyle, bg, listener);
	}

	@Override
	public void onClick(View v) {
		// Ids not listed here are ignored.
		switch (v.getId()) {
		case R.id.left_btn:
			if(leftClickListener != null){
				leftClickListener.onClick(v);
			}
			break;
		case R.id.right_btn:
			if(rightClickListener != null){
				rightClickListener.onClick(v);
			}
			break;
		case R.id.close_iv:
			if(closeClickListener != null){
				closeClickListener.onClick(v);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view is attached here rather than in the constructor.
		setContentView(rootView);
	}

}
