/*
 * Shows one edited photo from a list passed in by start, offers sharing to several channels, and
 * returns the list when the user goes back. onCreate reads the extras and sizes and draws the
 * photo. If DeviceInfo.startTime is positive, it also starts an upload of the whole list. On
 * phones it then counts edits and may prompt about low storage once layout has run; on tablets it
 * requests a reward dialog with the ids of the photos' stamps. Display and every share use the
 * entry at currentIndex. The home button can delete an image from the media store, depending on
 * two preferences.
 */
package com.meltavex.tcamera.android.publisher;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.base.TransitionStyle;
import com.meltavex.tcamera.android.base.activity.BaseFragmentActivity;
import com.meltavex.tcamera.android.base.activity.TerminalActivity;
import com.meltavex.tcamera.android.oplog.OpLog;
import com.meltavex.tcamera.android.photo.model.PhotoInfoModel;
import com.meltavex.tcamera.android.profile.ProfileMainFragment;
import com.meltavex.tcamera.android.publisher.dysticker.DystickerChirdInfo;
import com.meltavex.tcamera.android.publisher.photo.PhotoUploadHelper;
import com.meltavex.tcamera.android.publisher.photo.stamp.Stamp;
import com.meltavex.tcamera.android.publisher.stampdownload.ThumbnailLoader;
import com.meltavex.tcamera.android.publisher.view.ShareImageView;
import com.meltavex.tcamera.android.setting.PreferenceStore;
import com.meltavex.tcamera.android.thirdPart.share.ThirdShareActivity;
import com.meltavex.tcamera.android.thirdPart.share.weibo.WeiboManager;
import com.meltavex.tcamera.android.ui.ConfirmDialog;
import com.meltavex.tcamera.android.ui.CustomDialog;
import com.meltavex.tcamera.android.ui.animator.RewardHelper;
import com.meltavex.tcamera.android.ui.desktop.HomepageActivity;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.android.utils.CameraPrefs;
import com.meltavex.tcamera.android.utils.DeviceInfo;
import com.meltavex.tcamera.api.RequestContext;
import com.meltavex.tcamera.api.ResultCallback;
import com.meltavex.tcamera.utils.json.JsonValue;

import java.util.ArrayList;

public class ResultPhotoActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private PhotoUploadHelper uploadHelper;
	private ShareImageView shareImageView;
	private View backButton;
	private View weixinShareButton;                 //微信
	private View wxpyqShareButton;                       //微信朋友圈
	private View qqZoneShareButton;                   //qq空间
	private View weiboShareButton;                  //微博
	private LinearLayout bottomBar;
	public Bitmap resultBitmap;
	private View homeButton;

	private DystickerChirdInfo dysticker;

	/**
	 * Joins the id of every non-null stamp on every photo as "a,b," with a trailing comma. With no
	 * stamps it passes an empty string. type is forwarded unchanged to RewardHelper.
	 */
	private void showStampAnimation(int type) {
		String stampId = "";
		if (photoInfoList != null && photoInfoList.size() > 0) {
			for (PhotoInfoModel photoModel : photoInfoList) {
				if (photoModel != null && photoModel.stamps != null  && photoModel.stamps.size()>0) {
					// The cast requires each photo's stamps to be an ArrayList of Stamp objects.
					for (Stamp stamp : (ArrayList<Stamp>) photoModel.stamps) {
						if (stamp != null) {
							stampId += stamp.stampId + ",";
						}
					}

				}
			}
		}
		RewardHelper.requestRewardDialog(this, type, stampId);
	}

	private ArrayList<PhotoInfoModel> photoInfoList = new ArrayList<PhotoInfoModel>();
	/**
	 * Stays -1 until loadIntentExtras reads "index", which defaults to 0.
	 */
	private int currentIndex = -1;
	/**
	 * The extra keys here must match those read in loadIntentExtras. requestCode is both stored as
	 * an extra and used as the request code for the result.
	 */
	public static void start(Activity activity,
			ArrayList<PhotoInfoModel> PhotoInfoModels, int index,
			DystickerChirdInfo chirdInfo, int requestCode) {
		Intent intent = new Intent(activity, ResultPhotoActivity.class);
		intent.putExtra("photo_info_list", PhotoInfoModels);
		intent.putExtra("index", index);
		intent.putExtra("request_code", requestCode);
		intent.putExtra("mCurrentUseDysticker", chirdInfo);
		activity.startActivityForResult(intent, requestCode);
	}

	public void loadIntentExtras() {
		Intent intent = getIntent();
		// This replaces the initial empty list. If the extra is absent,
		// getParcelableArrayListExtra returns null and initViews then fails, so the activity
		// should be opened through start.
		photoInfoList = intent.getParcelableArrayListExtra("photo_info_list");
		currentIndex = intent.getIntExtra("index", 0);
		dysticker = intent.getParcelableExtra("mCurrentUseDysticker");
	}

	/**
	 * The default is overwritten in initViews before layoutResultImage reads it.
	 */
	private int targetHeight = 600;
	
	public void initViews() {
		shareImageView = (ShareImageView) findViewById(R.id.result_photo);
		backButton = findViewById(R.id.dark_titlebar_left_back);
		homeButton = findViewById(R.id.dark_titlebar_right_image_btn);

		weixinShareButton = findViewById(R.id.gallery_weixin_share);
		wxpyqShareButton = findViewById(R.id.gallery_wxpyq_share);
		qqZoneShareButton = findViewById(R.id.gallery_QQZone_share);
		weiboShareButton = findViewById(R.id.gallery_weibo_share);
		
		backButton.setOnClickListener(this);
		weixinShareButton.setOnClickListener(this);
		wxpyqShareButton.setOnClickListener(this);
		qqZoneShareButton.setOnClickListener(this);
		weiboShareButton.setOnClickListener(this);
		homeButton.setOnClickListener(this);

		bottomBar = (LinearLayout) findViewById(R.id.bottombar);

		// The bitmap must load here, because layoutResultImage reads its width and height.
		resultBitmap = ThumbnailLoader.loadBitmap(photoInfoList.get(currentIndex).originalPath);

		int usableHeight = AppUtils.getScreenHeight() - AppUtils.dpToPx(161);
		int parentHeight = AppUtils.dpToPx(442);
		// Scales the space left after 161 dp of screen chrome by 300/442. At density 1 on an 800
		// px screen: usable is 639, and targetHeight is 639*300/442 = 433.
		targetHeight = usableHeight * AppUtils.dpToPx(300) / parentHeight;
		
		layoutResultImage();
	}

	public void layoutResultImage() {
		int height = targetHeight;
		// Width keeps the bitmap's aspect ratio at targetHeight. A 1000x2000 bitmap at height 433
		// gives width 216.
		int width = resultBitmap.getWidth() * height / resultBitmap.getHeight();//调整为与图片的分辨率成比例

		// A wide image is capped at shortSide minus 76 dp, and its height is recomputed to keep
		// the ratio. At density 1 with shortSide 480, a 2000x1000 bitmap becomes 404 x 202.
		if (width > DeviceInfo.shortSide - AppUtils.dpToPx(76)) {
			width = DeviceInfo.shortSide - AppUtils.dpToPx(76);
			height = resultBitmap.getHeight() * width / resultBitmap.getWidth();
		}

		// The view is 10 dp larger than the bitmap in each dimension, and its background colour
		// fills the extra space.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(AppUtils.dpToPx(10) + width,
				AppUtils.dpToPx(10) + height);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		shareImageView.setLayoutParams(layoutParams);
		shareImageView.setBackgroundColor(getResources().getColor(R.color.gallery_first_pic_background));

		// resultBitmap is replaced by the scaled copy, so later readers of this public field get
		// the display-size bitmap.
		resultBitmap = Bitmap.createScaledBitmap(resultBitmap, width , height, true);
		shareImageView.setImage(resultBitmap, 5);
	}

	private double getFreeStorageRatio() {
		StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
		long total = (long) statFs.getBlockCount();
		long availableSize = (long) statFs.getAvailableBlocks();
		// Returns the free fraction of the data partition. Dividing as a double avoids integer
		// truncation to 0: for example, 150 of 1000 blocks gives 0.15, which is below the 0.2
		// threshold.
		return availableSize / (double) total;
	}

	private int getAndIncrementEditCount() {
		PreferenceStore preferenceStore = PreferenceStore.getInstance();
		// Returns the stored count from before the increment, so the first call sees whatever
		// value was stored at first.
		int c = preferenceStore.getEditPhotoNum();
		preferenceStore.setEditPhotoNum(c + 1);
		Log.i("照片编辑次数：", "" + c);
		return c;
	}

	final void showLowMemoryDialog() {

		final String title = getString(R.string.sound56_backdialogtitle);

		String msg = getResources().getString(R.string.desktop_rom_memory_too_small);

		// The ratio is checked again when the dialog would appear, so the dialog shows only if
		// space is still below 20 percent at that moment.
		if (getFreeStorageRatio() < 0.2) {
			CustomDialog dialog = new ConfirmDialog(this).setMessage(msg).setTitleColor(
							getResources().getColor(R.color.renren_dialog_title_color)).setIcon(
							R.drawable.rom_memory_too_small_message_top_icon)
					.setPositiveButton(R.string.desktop_to_login, new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							OpLog.forKey("Tb").setAction("Ca").setLabel("0").send();
							TerminalActivity.launchFragment(ResultPhotoActivity.this,
									ProfileMainFragment.class, null);
						}
					}).setNegativeButton(R.string.dialog_no_remind, new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							OpLog.forKey("Tb").setAction("Cb").setLabel("0").send();
							// Turning the hint off stops later launches, because onCreate requires
							// isHintRom before it checks storage.
							PreferenceStore.getInstance().setHintRom(false);
						}
					}).setCloseListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							OpLog.forKey("Tb").setAction("Cc").setLabel("0").send();
						}
					}).build();

			// Showing a dialog on an activity that is finishing can fail, so the dialog is skipped
			// in that case.
			if (!isFinishing()) {
				dialog.show();
			}

		}
	}

	public void finishWithResult() {

		Intent data = new Intent();
		data.putExtra("photo_info_list", photoInfoList);
		data.putExtra("index", currentIndex);
		// The list and index go back with RESULT_CANCELED, so the caller still receives them in
		// onActivityResult data.
		setResult(Activity.RESULT_CANCELED, data);
		finishActivity(true, false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// The result is forwarded to the Weibo SSO handler before super. Any exception is
			// caught, so super.onActivityResult still runs.
			WeiboManager.getInstance(this).getSsoHandler(ResultPhotoActivity.this)
					.authorizeCallBack(requestCode, resultCode, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void deleteLatestImage() {
		// Column 0 is _ID, which the delete below reads with getString(0).
		String[] projection = { android.provider.MediaStore.Images.Media._ID,
				android.provider.MediaStore.Images.Media.DATE_TAKEN };

		// managedQuery ties the cursor's lifecycle to this activity.
		Cursor cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				projection, null, null,
				android.provider.MediaStore.Images.Media.DATE_TAKEN + " DESC");

		if (cursor != null) {
			// Deletes the second-newest image by date taken, not the newest. If fewer than two
			// images exist, nothing is deleted.
			if (cursor.moveToPosition(1)) {
				this.getContentResolver().delete(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						MediaStore.Images.Media._ID + "=" + cursor.getString(0), null);
			}
		}

	}
	boolean dialogShown = false;
	String shareUrl = "";
	@Override
	public void onClick(View v) {
		// Without a sticker the log extra is "stampname:" followed by an empty string.
		String chartName = "";
		if(dysticker != null){
			chartName = dysticker.chartName;
		}
		switch (v.getId()) {
		case R.id.gallery_weixin_share:
			// Each share sends two log events: one labelled by channel, and one carrying the
			// sticker name.
			OpLog.forKey("Th").setAction("xcbc").setLabel("wx").send();
			OpLog.forKey("Th").setAction("Ca").setLabel("xcbc").setExtra("stampname:"+chartName).send();
			// Every share sends the photo at the current index.
			ThirdShareActivity.startShareActivity(ResultPhotoActivity.this, 3, 1, false, photoInfoList.get(currentIndex).originalPath, "", "", "", 2, "");
			break;
		case R.id.gallery_wxpyq_share:
			OpLog.forKey("Th").setAction("xcbc").setLabel("py").send();
			OpLog.forKey("Th").setAction("Ca").setLabel("xcbc").setExtra("stampname:"+chartName).send();
			ThirdShareActivity.startShareActivity(ResultPhotoActivity.this, 4, 1, false, photoInfoList.get(currentIndex).originalPath, "", "", "", 2, "");
			break;
		case R.id.gallery_QQZone_share:
			OpLog.forKey("Th").setAction("xcbc").setLabel("qz").send();
			OpLog.forKey("Th").setAction("Ca").setLabel("xcbc").setExtra("stampname:"+chartName).send();
			ThirdShareActivity.startShareActivity(ResultPhotoActivity.this, 2, 1, false, photoInfoList.get(currentIndex).originalPath, "", "", "", 2, "");
			break;
		case R.id.gallery_weibo_share:
			// The Weibo text is built from ThirdShareActivity's default title followed by its
			// download URL, and is kept in the shareUrl field.
			shareUrl = ThirdShareActivity.defaultTitle + ThirdShareActivity.downloadUrl;
			OpLog.forKey("Th").setAction("xcbc").setLabel("wb").send();
			OpLog.forKey("Th").setAction("Ca").setLabel("xcbc").setExtra("stampname:"+chartName).send();
			WeiboManager.getInstance(this).shareContent(ResultPhotoActivity.this, photoInfoList.get(currentIndex).originalPath, shareUrl, "");
			break;
		case R.id.dark_titlebar_left_back:
			finishWithResult();
			break;
		case R.id.dark_titlebar_right_image_btn:
			Intent intent = new Intent(this, HomepageActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP brings back an existing HomepageActivity and finishes the
			// activities above it, instead of stacking a new copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityWithTransition(intent, false, TransitionStyle.PUBLISHER_SHOW);

			// An image is deleted only when originals are not being saved and the camera
			// preference to go to photo edit is set.
			if (!PreferenceStore.getInstance().isSaveOriginalImage()
					&& new CameraPrefs(TCameraApplication.getAppContext()).isGotoPhotoEdit()) {
				deleteLatestImage();
			}
			break;
		default:
			break;
		}

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result_photo);
		loadIntentExtras();
		initViews();

		// The upload runs only when DeviceInfo.startTime is positive. Its callback only logs the
		// response, and it dereferences obj to do so.
		if (DeviceInfo.startTime > 0) {
			uploadHelper = new PhotoUploadHelper();
			uploadHelper.photoList = photoInfoList;
			uploadHelper.activity = ResultPhotoActivity.this;
			uploadHelper.startUpload(new ResultCallback() {
				@Override
				public void onResult(RequestContext requestContext, JsonValue obj) {
					Log.i("uploader", "mPhotoUploadHelper.sentPhotos obj = "+obj.toJsonString());
				}
			});
		}

		if(!AppUtils.isTablet(this)){
			// Only phones read and increment the edit count; tablets leave it unchanged.
			int editCount = getAndIncrementEditCount();
			// The check runs when the stored count is 2 or any multiple of 5 (0, 5, 10 and so on),
			// and only while the hint preference is on.
			if ((editCount == 2 || editCount % 5 == 0)
					&& PreferenceStore.getInstance().isHintRom()) {
				if (getFreeStorageRatio() < 0.2) {
					// A global layout listener fires on every layout pass and is never removed.
					// dialogShown therefore limits the dialog to one showing, after the view has
					// been laid out.
					shareImageView.getViewTreeObserver().addOnGlobalLayoutListener(
							new ViewTreeObserver.OnGlobalLayoutListener() {
								@Override
								public void onGlobalLayout() {
									if (dialogShown == false) {
										showLowMemoryDialog();
										dialogShown = true;
									}
								}
							});
				}
			}
		}
		// On tablets the reward request replaces the storage check.
		if (AppUtils.isTablet(this)) {
			showStampAnimation(1);
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}
