/*
 * Smear-editing screen for one photo chosen from a list passed in the launch bundle. onCreate
 * reads the list and index, loads a thumbnail of the photo's edited path or, failing that, its
 * display path, and sizes the preview frame to fit the screen. It then hands the image, the six
 * pen views, the undo and recover views and the seek bar to SmearEditManager. Confirm writes the
 * manager's result to a new JPEG, stores that path as the photo's editedPath and returns the whole
 * list with RESULT_OK; back, or confirm with no edits, finishes without setting a result. The pen
 * width is read from PreferenceStore on create and written back on destroy.
 */
package com.meltavex.tcamera.android.publisher.photo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.base.activity.BaseFragmentActivity;
import com.meltavex.tcamera.android.gallery.ImageCompressor;
import com.meltavex.tcamera.android.photo.model.PhotoInfoModel;
import com.meltavex.tcamera.android.setting.PreferenceStore;
import com.meltavex.tcamera.android.publisher.photo.stamp.SmearEditManager;
import com.meltavex.tcamera.android.publisher.stampdownload.StampBitmapUtil;
import com.meltavex.tcamera.android.oplog.OpLog;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.android.utils.DeviceInfo;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PhotoSmearActivity extends BaseFragmentActivity
  implements View.OnClickListener
{
  private Bitmap sourceBitmap;
  /**
   * Position in photoInfoList of the photo being edited; saveAndFinish writes the new path back
   * into that entry.
   */
  private int currentIndex;
  private View backView;
  private View confirmView;
  private ImageView previewImageView;
  private FrameLayout imageLayout;
  private View smearLayout;
  private SeekBar seekBar;
  private TextView oilPenView;
  private TextView eraserView;
  private TextView splashPenView;
  private TextView strawberryPenView;
  private TextView spacePenView;
  private TextView mosaicPenView;
  private ImageView undoView;
  private ImageView recoverView;
  /**
   * Bounds the preview must fit inside, computed by resetImageLayout from the screen sides.
   */
  private int maxImageWidth;
  private int maxImageHeight;
  /**
   * Pixel size of the loaded bitmap, recorded by loadBitmap; resetImageLayout skips sizing while
   * either is zero.
   */
  private int photoWidth;
  private int photoHeight;
  private int imageWidth;
  private int imageHeight;
  private SmearEditManager smearManager;
  /**
   * Kept so onSaveInstanceState can return the same arguments to parseArguments after recreation.
   */
  private Bundle requestBundle;
  private String photoPath;
  /**
   * Holds PhotoInfoModel entries; the whole list goes back in the result intent, not just the
   * edited entry.
   */
  private ArrayList photoInfoList = new ArrayList();

  /**
   * Fills photoInfoList, currentIndex and photoPath. The list must contain an entry at the index,
   * because get is called directly. Without a bundle all three keep their defaults, and photoPath
   * stays null.
   */
  private void parseArguments(Bundle savedState)
  {
    // Saved state is checked first, so a recreated activity reads the bundle that
    // onSaveInstanceState stored.
    if (savedState != null)
      this.requestBundle = savedState.getBundle("request_bundle");
    else
      this.requestBundle = getIntent().getExtras();
    if (this.requestBundle != null)
    {
      this.photoInfoList = this.requestBundle.getParcelableArrayList("photo_info_list");
      // A missing list is replaced with an empty one, so the field is never null when the result
      // intent is built.
      if (this.photoInfoList == null)
        this.photoInfoList = new ArrayList();
      this.currentIndex = this.requestBundle.getInt("index", 0);
      PhotoInfoModel model = (PhotoInfoModel)this.photoInfoList.get(this.currentIndex);
      this.photoPath = model.displayPath;
      // A non-empty editedPath holds an earlier edit's output, so editing continues from it instead of
      // the original.
      if (!TextUtils.isEmpty(model.editedPath))
        this.photoPath = model.editedPath;
    }
  }

  /**
   * Writes the bitmap as JPEG at quality 100 through an 8192-byte buffer. Returns true only when
   * compress succeeds and the first close completes. A failed compress, a file that cannot be
   * opened or any exception gives false, and on those paths the stream is closed if it was opened.
   */
  private boolean saveBitmap(Bitmap bitmap, String path)
  {
    boolean saved = false;
    if (bitmap != null)
    {
      OutputStream stream = null;
      try
      {
        stream = new BufferedOutputStream(new FileOutputStream(path), 8192);
        if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream))
        {
          stream.close();
          return true;
        }
      }
      catch (FileNotFoundException e)
      {
        e.printStackTrace();
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      if (stream != null)
      {
        try
        {
          stream.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
    }
    return saved;
  }

  /**
   * Returns null for a null or empty path, or when StampBitmapUtil yields nothing. On success it
   * also records the bitmap size in photoWidth and photoHeight, which resetImageLayout reads.
   */
  private Bitmap loadBitmap(String path)
  {
    Bitmap bitmap;
    if (TextUtils.isEmpty(path))
    {
      bitmap = null;
    }
    else
    {
      bitmap = StampBitmapUtil.loadThumbnail(path);
      if (bitmap != null)
      {
        this.photoWidth = bitmap.getWidth();
        this.photoHeight = bitmap.getHeight();
      }
    }
    return bitmap;
  }

  private void initViews()
  {
    this.backView = findViewById(R.id.dark_titlebar_left_back);
    this.confirmView = findViewById(R.id.dark_titlebar_right_image_btn);
    ((TextView)findViewById(R.id.dark_titlebar_title)).setText("涂抹");
    this.previewImageView = ((ImageView)findViewById(R.id.image_origin_preview));
    this.imageLayout = ((FrameLayout)findViewById(R.id.image_layout));
    this.smearLayout = findViewById(R.id.smear_layout);
    this.seekBar = ((SeekBar)findViewById(R.id.smear_seekbar));
    this.oilPenView = ((TextView)findViewById(R.id.smear_oil_pen_view));
    this.eraserView = ((TextView)findViewById(R.id.smear_eraser_view));
    this.splashPenView = ((TextView)findViewById(R.id.smear_splash_pen_view));
    this.strawberryPenView = ((TextView)findViewById(R.id.smear_strawberry_pen_view));
    this.spacePenView = ((TextView)findViewById(R.id.smear_space_pen_view));
    this.mosaicPenView = ((TextView)findViewById(R.id.smear_mosaic_pen_view));
    this.undoView = ((ImageView)findViewById(R.id.smear_back_view));
    this.recoverView = ((ImageView)findViewById(R.id.smear_recover_view));
    this.smearLayout.setVisibility(View.VISIBLE);
  }

  private void initListeners()
  {
    this.backView.setOnClickListener(this);
    this.confirmView.setOnClickListener(this);
  }

  /**
   * Fits the preview frame to the photo's aspect ratio inside maxImageWidth by maxImageHeight. The
   * height allowance is the screen's long side minus a fixed dp reserve and the intrinsic height
   * of a system status-bar drawable.
   */
  private void resetImageLayout()
  {
    this.maxImageWidth = DeviceInfo.shortSide;
    // Meizu models reserve a larger height below the image
    int reservedDp = "M040".equals(Build.MODEL) || "MX4".equals(Build.MODEL) || Build.BRAND.contains("Meizu") ? 275 : 230;
    int intrinsicHeight = getResources().getDrawable(android.R.drawable.stat_sys_phone_call).getIntrinsicHeight();
    this.maxImageHeight = (DeviceInfo.longSide - AppUtils.dpToPx(reservedDp) - intrinsicHeight);
    // Zero sizes are excluded because they are used as divisors below.
    if ((this.sourceBitmap != null) && (!this.sourceBitmap.isRecycled()) && (this.photoWidth != 0) && (this.photoHeight != 0))
    {
      Log.d("PhotoSmearActivity", "resetImageLayout photoWidth = " + this.photoWidth + " photoHeight = " + this.photoHeight + " mMaxImageWidth = " + this.maxImageWidth + " mMaxImageHeight = " + this.maxImageHeight);
      // Cross-multiplying compares aspect ratios without dividing; when the photo is relatively
      // taller than the box, height is the limit. Example: box 1080 x 1500 and photo 600 x 800
      // give 800*1080=864000 < 600*1500=900000, so width limits and the frame becomes 1080 x
      // 1080*800/600=1440.
      if (this.photoHeight * this.maxImageWidth >= this.photoWidth * this.maxImageHeight)
      {
        this.imageWidth = (this.maxImageHeight * this.photoWidth / this.photoHeight);
        this.imageHeight = this.maxImageHeight;
      }
      else
      {
        this.imageWidth = this.maxImageWidth;
        this.imageHeight = (this.maxImageWidth * this.photoHeight / this.photoWidth);
      }
      // The cast requires imageLayout's parent to be a RelativeLayout.
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.imageLayout.getLayoutParams();
      layoutParams.width = this.imageWidth;
      layoutParams.height = this.imageHeight;
      this.imageLayout.setLayoutParams(layoutParams);
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(this.imageWidth, this.imageHeight);
      this.previewImageView.setLayoutParams(params);
    }
  }

  /**
   * Does nothing while the manager is processing. With no edits it finishes without setting a
   * result. Otherwise it saves to a JPEG named with a timestamp to the second; if the bitmap is
   * null or the save fails, the activity stays open.
   */
  private void saveAndFinish()
  {
    if (!this.smearManager.isProcessing())
    {
      if (!this.smearManager.hasEdits())
      {
        finishActivity(true, true);
        return;
      }
      String path = ImageCompressor.getJpegPath("smear_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
      Bitmap bitmap = this.smearManager.getResultBitmap();
      if ((bitmap != null) && (saveBitmap(bitmap, path)))
      {
        // EXIF tags are copied from the source file, because Bitmap.compress writes none of them.
        ImageCompressor.copyExifAttributes(this.photoPath, path);
        ((PhotoInfoModel)this.photoInfoList.get(this.currentIndex)).editedPath = path;
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("photo_info_list", this.photoInfoList);
        setResult(RESULT_OK, intent);
        finishActivity(true, true);
      }
    }
  }

  @Override
  public void onClick(View view)
  {
    switch (view.getId())
    {
    case R.id.dark_titlebar_left_back:
      // Back is ignored while the manager is processing, the same guard saveAndFinish uses.
      if (!this.smearManager.isProcessing())
        finishActivity(true, true);
      break;
    case R.id.dark_titlebar_right_image_btn:
      OpLog.forKey("Td").withAction("Cb").send();
      saveAndFinish();
      break;
    default:
      break;
    }
  }

  @Override
  protected void onCreate(Bundle savedState)
  {
    // Order matters: parseArguments supplies photoPath, the layout must exist before initViews
    // looks up views, and loadBitmap must record the photo size before resetImageLayout reads it.
    super.onCreate(savedState);
    parseArguments(savedState);
    setContentView(R.layout.photo_smear_activity);
    initViews();
    initListeners();
    this.sourceBitmap = loadBitmap(this.photoPath);
    if (this.sourceBitmap == null)
      finishActivity(true, true);
    this.previewImageView.setImageBitmap(this.sourceBitmap);
    resetImageLayout();
    this.smearManager = new SmearEditManager(this, this.previewImageView, this.oilPenView, this.eraserView, this.splashPenView, this.strawberryPenView, this.spacePenView, this.mosaicPenView, this.undoView, this.recoverView, this.seekBar);
    this.smearManager.setSourceBitmap(this.sourceBitmap);
    // Restores the pen width that onDestroy stored the last time this screen closed.
    this.smearManager.setProgress(PreferenceStore.getInstance().getSmearPenWidth());
  }

  @Override
  protected void onDestroy()
  {
    // The null check covers the case where the manager was never built.
    if (this.smearManager != null)
      PreferenceStore.getInstance().setSmearPenWidth(this.smearManager.getProgress());
    super.onDestroy();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState)
  {
    // Stores the launch bundle under the key that parseArguments reads on recreation.
    if (this.requestBundle != null)
      outState.putBundle("request_bundle", this.requestBundle);
    super.onSaveInstanceState(outState);
  }
}
