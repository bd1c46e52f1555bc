package com.meltavex.tcamera.android.publisher.photo;

import com.meltavex.tcamera.android.utils.AppUtils;

/**
 *  键盘监听
 */
class PhotoEditActivity$23
  implements IndexCallback
{
  final PhotoEditActivity activity;

  PhotoEditActivity$23(PhotoEditActivity activity)
  {
    this.activity = activity;
  }

  /**
   * The keyboard status reaches the photo layout before the switch. 100 means shown and 101 means
   * hidden.
   */
  @Override
  public void onSelected(int keyboardStatus)
  {
    this.activity.photoLayout.setKeyboardStatus(keyboardStatus);
    switch (keyboardStatus)
    {
    default:
      break;
    case 100:
     //键盘显示
      AppUtils.log("PhotoEditActivity", "KEYBOARD_SHOW");
      break;
    case 101:
      //键盘隐藏
      if (this.activity.isStampEditShowing)
        this.activity.hideStampEdit();
      AppUtils.log("PhotoEditActivity", "KEYBOARD_HIDE");
    }
  }
}
