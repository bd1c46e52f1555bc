/*
 * Crop, rotate, brightness, contrast and saturation screen for one photo chosen from a list passed
 * in the launch bundle. Three component views share the image: the activity pushes currentBitmap
 * and adjustedBitmap to them. Each component is registered with this activity as its listener and
 * reports back through onBitmapReady, onBitmapPairReady or onBitmapUpdated; the activity then
 * passes the bitmaps out again and refits the preview frame. Five tabs pick the visible component,
 * and the last three all use the params component with different types. Confirm writes
 * currentBitmap to a new JPEG only when crop or rotate changed, then returns the list with
 * RESULT_OK.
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.base.activity.BaseFragmentActivity;
import com.meltavex.tcamera.android.gallery.ImageCompressor;
import com.meltavex.tcamera.android.photo.model.PhotoInfoModel;
import com.meltavex.tcamera.android.publisher.photo.cropper.CropImageView;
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

public class PhotoToolsActivity extends BaseFragmentActivity
  implements View.OnClickListener, BitmapCallback, BitmapUpdateCallback, BitmapPairCallback
{
  /**
   * This is the same object as the list entry at currentIndex. Any change paramsComponent makes to
   * it through setPhotoInfo or updatePhotoInfo therefore travels back in the returned list.
   */
  private PhotoInfoModel photoInfo;
  private String photoPath;
  /**
   * Base image shared with the components. It is replaced by onBitmapReady and onBitmapPairReady,
   * and it is the only bitmap saveAndFinish writes.
   */
  private Bitmap currentBitmap;
  /**
   * Passed with currentBitmap to the crop and rotate components. It starts null, is set by
   * onBitmapUpdated or onBitmapPairReady, and is reset to null by onBitmapReady.
   */
  private Bitmap adjustedBitmap;
  private int currentIndex;
  private View backView;
  private View confirmView;
  private TextView titleView;
  private CropImageView cropImageView;
  private FrameLayout imageLayout;
  private int maxImageWidth;
  private int maxImageHeight;
  private int photoWidth;
  private int photoHeight;
  private int imageWidth;
  private int imageHeight;
  private View cropTab;
  private View rotateTab;
  private View brightnessTab;
  private View contrastTab;
  private View saturationTab;
  private ProgressBar progressBar;
  private PhotoToolsCropComponent cropComponent;
  private PhotoToolsRotateComponent rotateComponent;
  private PhotoToolsParamsComponent paramsComponent;
  private Bundle requestBundle;
  /**
   * Tabs in the order crop, rotate, brightness, contrast, saturation, filled by initViews;
   * selectTab reads every slot.
   */
  private View[] tabViews = new View[5];
  private ArrayList photoInfoList = new ArrayList();
  public PhotoEditTool currentTool = PhotoEditTool.Crop;
  /**
   * Shown in the title bar by initViews.
   */
  private String title = "编辑";

  /**
   * The params component serves three tabs: onClick passes 0 for brightness, 1 for contrast and 2
   * for saturation. The type is set before the component is shown.
   */
  private void showParamsComponent(int paramsType)
  {
    this.cropComponent.hide();
    this.rotateComponent.hide();
    this.paramsComponent.setParamsType(paramsType);
    this.paramsComponent.show();
  }

  /**
   * Reads the list and index from saved state first, otherwise from intent extras. The list must
   * contain an entry at the index, and photoPath prefers that entry's editedPath.
   */
  private void parseArguments(Bundle savedState)
  {
    if (savedState != null)
      this.requestBundle = savedState.getBundle("request_bundle");
    else
      this.requestBundle = getIntent().getExtras();
    if (this.requestBundle != null)
    {
      this.photoInfoList = this.requestBundle.getParcelableArrayList("photo_info_list");
      if (this.photoInfoList == null)
        this.photoInfoList = new ArrayList();
      this.currentIndex = this.requestBundle.getInt("index", 0);
      this.photoInfo = ((PhotoInfoModel)this.photoInfoList.get(this.currentIndex));
      this.photoPath = this.photoInfo.displayPath;
      // A non-empty editedPath holds an earlier edit's output, which becomes the editing base.
      if (!TextUtils.isEmpty(this.photoInfo.editedPath))
        this.photoPath = this.photoInfo.editedPath;
    }
  }

  /**
   * Marks only the given tab as selected and clears the others; onClick uses that selected state
   * to skip re-showing the current tab.
   */
  private void selectTab(View view)
  {
    for (int index = 0; index < this.tabViews.length; index++)
    {
      if (this.tabViews[index].equals(view))
        this.tabViews[index].setSelected(true);
      else
        this.tabViews[index].setSelected(false);
    }
  }

  /**
   * Writes a JPEG at quality 100 and returns true only after a successful compress and close.
   * Otherwise it prints the exception, closes the stream if it was opened, and returns false.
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
   * Returns null for an empty path or a file that does not load. A loaded bitmap also sets
   * photoWidth and photoHeight for resetImageLayout.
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
    this.titleView = ((TextView)findViewById(R.id.dark_titlebar_title));
    this.titleView.setText("编辑");
    this.cropImageView = ((CropImageView)findViewById(R.id.crop_image_view));
    this.imageLayout = ((FrameLayout)findViewById(R.id.image_layout));
    this.progressBar = ((ProgressBar)findViewById(R.id.image_preview_progress));
    this.cropComponent = ((PhotoToolsCropComponent)findViewById(R.id.photo_tools_crop_layout));
    this.rotateComponent = ((PhotoToolsRotateComponent)findViewById(R.id.photo_tools_rotate_layout));
    this.paramsComponent = ((PhotoToolsParamsComponent)findViewById(R.id.photo_tools_params_layout));
    // Components are wired before any bitmap exists: crop gets the shared CropImageView, params
    // gets the progress bar, and all three report back to this activity.
    this.cropComponent.setCropImageView(this.cropImageView);
    this.cropComponent.setOnPhotoCropListener(this);
    this.rotateComponent.setOnPhotoRotateListener(this);
    this.paramsComponent.setProgressBar(this.progressBar);
    this.paramsComponent.setOnPhotoParamsChangeListener(this);
    this.cropTab = findViewById(R.id.photo_tools_tab_crop);
    this.tabViews[0] = this.cropTab;
    this.rotateTab = findViewById(R.id.photo_tools_tab_rotate);
    this.tabViews[1] = this.rotateTab;
    this.brightnessTab = findViewById(R.id.photo_tools_tab_brightness);
    this.tabViews[2] = this.brightnessTab;
    this.contrastTab = findViewById(R.id.photo_tools_tab_contrast);
    this.tabViews[3] = this.contrastTab;
    this.saturationTab = findViewById(R.id.photo_tools_tab_saturation);
    this.tabViews[4] = this.saturationTab;
    this.titleView.setText(this.title);
  }

  private void initListeners()
  {
    this.backView.setOnClickListener(this);
    this.confirmView.setOnClickListener(this);
    this.cropTab.setOnClickListener(this);
    this.rotateTab.setOnClickListener(this);
    this.brightnessTab.setOnClickListener(this);
    this.contrastTab.setOnClickListener(this);
    this.saturationTab.setOnClickListener(this);
  }

  /**
   * Fits the crop view's frame to the photo ratio, within the screen's short side by the long side
   * minus a dp reserve and a status-bar drawable height. Example: box 720 x 1000 and a 1000 x 500
   * photo give 500*720=360000 < 1000*1000, so the frame becomes 720 x 720*500/1000=360.
   */
  private void resetImageLayout()
  {
    this.maxImageWidth = DeviceInfo.shortSide;
    // Meizu models reserve a larger height below the image
    int reservedDp = "M040".equals(Build.MODEL) || "MX4".equals(Build.MODEL) || Build.BRAND.contains("Meizu") ? 259 : 214;
    int intrinsicHeight = getResources().getDrawable(android.R.drawable.stat_sys_phone_call).getIntrinsicHeight();
    this.maxImageHeight = (DeviceInfo.longSide - AppUtils.dpToPx(reservedDp) - intrinsicHeight);
    // Runs only with a live bitmap and non-zero sizes, because the sizes are divisors below.
    if ((this.currentBitmap != null) && (!this.currentBitmap.isRecycled()) && (this.photoWidth != 0) && (this.photoHeight != 0))
    {
      Log.d("PhotoToolsActivity", "resetImageLayout photoWidth = " + this.photoWidth + " photoHeight = " + this.photoHeight + " mMaxImageWidth = " + this.maxImageWidth + " mMaxImageHeight = " + this.maxImageHeight);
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
      // The cast requires a RelativeLayout parent.
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.imageLayout.getLayoutParams();
      layoutParams.width = this.imageWidth;
      layoutParams.height = this.imageHeight;
      this.imageLayout.setLayoutParams(layoutParams);
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(this.imageWidth, this.imageHeight);
      this.cropImageView.setLayoutParams(params);
    }
  }

  private void showCropComponent()
  {
    this.cropComponent.show();
    this.rotateComponent.hide();
    this.paramsComponent.hide();
  }

  private void showRotateComponent()
  {
    this.cropComponent.hide();
    this.rotateComponent.show();
    this.paramsComponent.hide();
  }

  private void finishWithResult()
  {
    Intent intent = new Intent();
    intent.putParcelableArrayListExtra("photo_info_list", this.photoInfoList);
    setResult(RESULT_OK, intent);
    finishActivity(true, true);
  }

  /**
   * Does nothing without a bitmap. A new file is written only when crop or rotate reports a
   * change; otherwise the list goes back unchanged, apart from any change made to photoInfo. The
   * file name carries a timestamp to the second, and a failed save keeps the screen open.
   */
  private void saveAndFinish()
  {
    if (this.currentBitmap == null)
      return;
    if ((!this.cropComponent.hasChanged()) && (!this.rotateComponent.hasChanged()))
    {
      finishWithResult();
    }
    else
    {
      String path = ImageCompressor.getJpegPath("tools_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
      if (saveBitmap(this.currentBitmap, path))
      {
        // EXIF is copied from the source because compress writes none.
        ImageCompressor.copyExifAttributes(this.photoPath, path);
        ((PhotoInfoModel)this.photoInfoList.get(this.currentIndex)).editedPath = path;
        finishWithResult();
      }
    }
  }

  /**
   * Handles a new base image: the adjusted bitmap is dropped, both geometry components and params
   * receive the new base, and the frame is refitted to its size. A null bitmap is ignored.
   */
  @Override
  public void onBitmapReady(Bitmap bitmap)
  {
    if (bitmap != null)
    {
      this.currentBitmap = bitmap;
      this.adjustedBitmap = null;
      this.cropComponent.setBitmaps(this.currentBitmap, this.adjustedBitmap);
      this.rotateComponent.setBitmaps(this.currentBitmap, this.adjustedBitmap);
      this.paramsComponent.setBitmap(this.currentBitmap, true);
      this.photoWidth = bitmap.getWidth();
      this.photoHeight = bitmap.getHeight();
      resetImageLayout();
    }
  }

  /**
   * Either argument may be null, in which case the previous bitmap in that role is kept. The frame
   * is refitted and all three components are updated in every case.
   */
  @Override
  public void onBitmapPairReady(Bitmap bitmap, Bitmap adjusted)
  {
    if (bitmap != null)
    {
      this.currentBitmap = bitmap;
      this.photoWidth = this.currentBitmap.getWidth();
      this.photoHeight = this.currentBitmap.getHeight();
    }
    if (adjusted != null)
      this.adjustedBitmap = adjusted;
    resetImageLayout();
    this.cropComponent.setBitmaps(this.currentBitmap, this.adjustedBitmap);
    this.rotateComponent.setBitmaps(this.currentBitmap, this.adjustedBitmap);
    this.paramsComponent.setBitmap(this.currentBitmap, false);
  }

  /**
   * Only the adjusted bitmap changes, so the frame keeps its size; photoInfo is handed to the
   * params component even when the bitmap is null.
   */
  @Override
  public void onBitmapUpdated(Bitmap bitmap)
  {
    if (bitmap != null)
    {
      this.adjustedBitmap = bitmap;
      this.cropComponent.setBitmaps(this.currentBitmap, this.adjustedBitmap);
      this.rotateComponent.setBitmaps(this.currentBitmap, this.adjustedBitmap);
    }
    this.paramsComponent.updatePhotoInfo(this.photoInfo);
  }

  @Override
  public void onClick(View view)
  {
    // Every click, including back and confirm, is ignored while the params component is
    // processing.
    if (this.paramsComponent.isProcessing())
      return;
    switch (view.getId())
    {
    case R.id.dark_titlebar_left_back:
      finishActivity(true, true);
      break;
    case R.id.dark_titlebar_right_image_btn:
      OpLog.forKey("Td").withAction("Ca").send();
      saveAndFinish();
      break;
    case R.id.photo_tools_tab_crop:
      // Clicking the tab that is already selected does nothing.
      if (!this.cropTab.isSelected())
      {
        selectTab(this.cropTab);
        showCropComponent();
      }
      break;
    case R.id.photo_tools_tab_rotate:
      if (!this.rotateTab.isSelected())
      {
        selectTab(this.rotateTab);
        showRotateComponent();
      }
      break;
    case R.id.photo_tools_tab_brightness:
      if (!this.brightnessTab.isSelected())
      {
        selectTab(this.brightnessTab);
        showParamsComponent(0);
      }
      break;
    case R.id.photo_tools_tab_contrast:
      if (!this.contrastTab.isSelected())
      {
        selectTab(this.contrastTab);
        showParamsComponent(1);
      }
      break;
    case R.id.photo_tools_tab_saturation:
      if (!this.saturationTab.isSelected())
      {
        selectTab(this.saturationTab);
        showParamsComponent(2);
      }
      break;
    default:
      break;
    }
  }

  @Override
  protected void onCreate(Bundle savedState)
  {
    // View wiring and listeners are set up before performClick, which goes through onClick to
    // select the crop tab and show its component.
    super.onCreate(savedState);
    parseArguments(savedState);
    setContentView(R.layout.photo_tools_activity);
    initViews();
    initListeners();
    this.currentBitmap = loadBitmap(this.photoPath);
    if (this.currentBitmap == null)
      finishActivity(true, true);
    this.cropComponent.setBitmaps(this.currentBitmap, this.adjustedBitmap);
    this.rotateComponent.setBitmaps(this.currentBitmap, this.adjustedBitmap);
    this.paramsComponent.setPhotoInfo(this.photoInfo);
    resetImageLayout();
    // Simulates a crop-tab click, so the first tab and its component are set up the same way a
    // user tap would set them.
    this.cropTab.performClick();
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState)
  {
    if (this.requestBundle != null)
      outState.putBundle("request_bundle", this.requestBundle);
    super.onSaveInstanceState(outState);
  }

  @Override
  protected void onStart()
  {
    super.onStart();
    // Runs after onCreate and on every restart, pushing currentBitmap to the params component with
    // the same true flag onBitmapReady uses.
    this.paramsComponent.setBitmap(this.currentBitmap, true);
  }
}
