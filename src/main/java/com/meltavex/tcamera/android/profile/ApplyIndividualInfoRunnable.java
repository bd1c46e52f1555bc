/*
 * Writes the user's login streak, level and experience from an IndividualInfoCallback response
 * into the profile views on the UI thread. It also copies the same numbers into static DeviceInfo
 * fields. A null json or a response that AppUtils.isResponseOk rejects leaves the views and the
 * statics unchanged.
 */
package com.meltavex.tcamera.android.profile;

import android.text.TextUtils;

import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.android.utils.DeviceInfo;
import com.meltavex.tcamera.api.RequestContext;
import com.meltavex.tcamera.utils.json.JsonObject;

class ApplyIndividualInfoRunnable implements Runnable {
   final RequestContext request;
   final JsonObject json;
   final IndividualInfoCallback callback;

   ApplyIndividualInfoRunnable(IndividualInfoCallback callback, JsonObject json, RequestContext request) {
      this.callback = callback;
      this.json = json;
      this.request = request;
   }

   @Override
   public void run() {
      if(this.json != null && AppUtils.isResponseOk(this.request, this.json)) {
         this.callback.fragment.continuousLoginText.setText("" + this.json.getNum("loginDay_duration"));
         this.callback.fragment.levelText.setText("Lv." + this.json.getNum("grade"));
         this.callback.fragment.totalExpText.setText("" + this.json.getNum("nextGrade_empiric_value"));
         // The bar's maximum is the experience needed for the next grade and its progress is the
         // experience already earned; for example, max 200 and progress 50 fill a quarter of the
         // bar.
         this.callback.fragment.progressBar.setMax((int)this.json.getNum("nextGrade_empiric_value"));
         this.callback.fragment.currentExpText.setText("" + this.json.getNum("already_nextGrade_empiric_value"));
         this.callback.fragment.progressBar.setProgress((int)this.json.getNum("already_nextGrade_empiric_value"));
         // The avatar is reloaded only when head_url is non-empty; otherwise the image already
         // shown stays.
         if(!TextUtils.isEmpty(this.json.getString("head_url"))) {
            this.callback.fragment.headImage.loadUri(this.json.getString("head_url"));
         }

         // Narrowed with (int) just like the bar values above; the text views show the number
         // before narrowing.
         DeviceInfo.loginDays = (int)this.json.getNum("loginDay_duration");
         DeviceInfo.grade = (int)this.json.getNum("grade");
         DeviceInfo.nextGradeExp = (int)this.json.getNum("nextGrade_empiric_value");
         DeviceInfo.currentExp = (int)this.json.getNum("already_nextGrade_empiric_value");
      }

   }
}
