/*
 * On click, submits an operation log event and then opens the login screen from the fragment's
 * activity, passing 1 as the second argument.
 */
package com.meltavex.tcamera.android.profile;

import android.view.View;

import com.meltavex.tcamera.android.login.LoginFragment;
import com.meltavex.tcamera.android.oplog.OpLog;

class RegisterPhoneClickListener implements View.OnClickListener {
   final ProfileMainFragment fragment;

   RegisterPhoneClickListener(ProfileMainFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onClick(View view) {
      OpLog.forKey("Tg").action("Da").submit();
      LoginFragment.startLogin(this.fragment.getActivity(), 1);
   }
}
