/*
 * Singleton holding a shared stack of broadcast action names. broadcastFinish sends each stacked
 * action, then the login and recommend finish actions, then empties the stack.
 */
package com.meltavex.tcamera.android.login;

import android.content.Intent;
import android.util.Log;

import com.meltavex.tcamera.android.utils.AppUtils;

import java.util.Stack;

public enum ActionStack {
	INSTANCE;

	final static Stack actionStack = new Stack();

	public static String finishRecoAction = "com.meltavex.mobile.android.FINISH_RECO4UNREG";

	/**
	 * With clearAllStack false, the top entry is popped first and pushed back afterwards. It is
	 * therefore neither broadcast nor lost by the clear. pop throws EmptyStackException if the
	 * stack is empty. Iterating a Stack goes from bottom to top.
	 */
	public synchronized void broadcastFinish(boolean clearAllStack) {

		String item = null;
		if (!clearAllStack) {
			item = (String) actionStack.pop();
		}
		for (String action : (Stack<String>) actionStack) {

			Intent intent = new Intent(action);
			Log.e("Trace Register", "Actions :" + action.toString());
			AppUtils.getContext().sendBroadcast(intent);

		}

		clearStack();
		// 关闭登录页面和推荐页面
		AppUtils.getContext().sendBroadcast(new Intent(LoginFragment.finishLoginAction));
		AppUtils.getContext().sendBroadcast(new Intent(finishRecoAction));
				
		if (!clearAllStack) {
			actionStack.push(item);
		}
	
	}



	public void clearStack() {
		actionStack.clear();
	}

}
