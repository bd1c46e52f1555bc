/*
 * Applies a new avatar URL on the UI thread, posted there by AvatarUrlCallback. It stores the URL
 * in DeviceInfo.lastTag, persists it through the account DAO and clears the default-head state if
 * it is set. It then has the fragment reload its head image.
 */
package com.meltavex.tcamera.android.profile;

import com.meltavex.tcamera.android.dao.AccountDao;
import com.meltavex.tcamera.android.dao.DaoFactory;
import com.meltavex.tcamera.android.dao.DaoType;
import com.meltavex.tcamera.android.dao.NotFoundDaoException;
import com.meltavex.tcamera.android.setting.PreferenceStore;
import com.meltavex.tcamera.android.utils.DeviceInfo;

class ApplyAvatarUrlRunnable implements Runnable {
   final String tinyUrl;
   final AvatarUrlCallback callback;

   ApplyAvatarUrlRunnable(AvatarUrlCallback callback, String tinyUrl) {
      this.callback = callback;
      this.tinyUrl = tinyUrl;
   }

   @Override
   public void run() {
      DeviceInfo.lastTag = this.tinyUrl;

      try {
         AccountDao accountDao = (AccountDao)DaoFactory.getInstance().getDao(DaoType.ACCOUNT);
         accountDao.updateHeadUrl(this.callback.fragment.getActivity(), this.tinyUrl);
      } catch (NotFoundDaoException e) {
         ;
      }

      // Only a flag of 1 triggers the change; the in-memory flag and the stored preference are
      // cleared together.
      if(DeviceInfo.defaultHeadFlag == 1) {
         DeviceInfo.defaultHeadFlag = 0;
         PreferenceStore.getInstance().setDefaultHead(false);
      }

      this.callback.fragment.loadHeadImage();
   }
}
