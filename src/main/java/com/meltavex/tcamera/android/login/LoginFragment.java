/*
 * A phone-and-password login screen. Text watchers enable the next button only when both fields
 * look plausible. A tap runs stricter checks, disables the button, and starts the login request
 * through runTask. The result arrives in loginCallback: on success it broadcasts finish actions
 * through ActionStack, and on any failure it re-enables the button. Two receivers, registered on
 * the host activity in bindViews and unregistered in onDestroy, close this screen or redirect to
 * registration. The title bar's right button also opens registration.
 */
package com.meltavex.tcamera.android.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.base.BaseFragment;
import com.meltavex.tcamera.android.base.activity.TerminalActivity;

import com.meltavex.tcamera.android.ui.view.EditTextWithClearButton;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.android.utils.RsaEncryptor;
import com.meltavex.tcamera.android.utils.title.TitleBarUtils;

public class LoginFragment extends BaseFragment {

	static String forgetPasswordUrl = "http://account.example/3g/forgetpwd/findpwd?_from=app";
	
	/**
	 * finishLoginAction closes this screen through finishReceiver and is also sent by ActionStack.
	 * accountNotExistAction closes this screen and opens registration.
	 */
	public static String finishLoginAction = "com.meltavex.tcamara.android.FINISH_LOGIN";
	public static String accountNotExistAction = "com.meltavex.tcamara.android.ACCOUNT_NO_EXIST";
	
	static String pendingPhone = null;
	
	int fromType;
	
	int loginState = 0;
	
	/**
	 * Stores fromeType under "from_type", which onCreate reads back into fromType.
	 */
	public static void startLogin(Context context,int fromeType){
		Bundle bundle = new Bundle();
        bundle.putInt("from_type", fromeType);
        TerminalActivity.launchFragment(context, LoginFragment.class, bundle);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a bundle, fromType keeps its default of 0.
		if (mBundle != null) {
			fromType = mBundle.getInt("from_type");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the layout's root layout parameters are not applied.
		// bindViews must run before bindListeners, which uses the views it finds.
		rootView = inflater.inflate(R.layout.login_phone_num_layout, null);
		initTitleBar();
	    setTitle("登录");
		bindViews();
		bindListeners();
		return rootView;
	}
	
	/**
	 * These view fields are filled by bindViews and stay null until onCreateView runs.
	 */
	EditTextWithClearButton phoneInput;
	EditText passwordInput;
	ImageView showPasswordButton;
	private TextView forgetPasswordView;
	
	private Button nextButton;
	
	TextView tipView;
	private void bindViews() {
		phoneInput = (EditTextWithClearButton) rootView.findViewById(R.id.login_input_phone_number);
		passwordInput = (EditText) rootView.findViewById(R.id.login_input_password);
		showPasswordButton = (ImageView) rootView.findViewById(R.id.login_password_to_see);
		forgetPasswordView = (TextView) rootView.findViewById(R.id.login_forget_password);
		tipView = (TextView) rootView.findViewById(R.id.login_tip_text);
		
		nextButton = (Button)rootView.findViewById(R.id.register_next_btn);
		// Starts disabled; updateNextButtonState enables it once the input is plausible.
		nextButton.setEnabled(false);
		
		RsaEncryptor.initKeysAsync();
		// Both receivers are registered on the host activity and removed in onDestroy.
		getActivity().registerReceiver(accountNotExistReceiver,new IntentFilter(accountNotExistAction));
		getActivity().registerReceiver(finishReceiver,new IntentFilter(finishLoginAction));
	}

	private void bindListeners() {
		
		showPasswordButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The selected state doubles as the visibility flag: selected shows the password
				// as plain text, unselected masks it. setSelection then puts the cursor back at
				// the end of the text.
				showPasswordButton.setSelected(!showPasswordButton.isSelected());
				if(showPasswordButton.isSelected()){
					passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}else
					passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
				passwordInput.setSelection(passwordInput.getText().length());
			}
		});
		forgetPasswordView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ForgetPasswordFragment.startForgetPassword(getActivity());
			}
		});
		
		nextButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The button is disabled before the request so a second tap cannot start another
				// login. Every failure callback re-enables it.
				if (!TextUtils.isEmpty(phoneInput.getText())&&!TextUtils.isEmpty(passwordInput.getText())) {
					if (checkPhoneNumber()&&checkPassword()) {
						nextButton.setEnabled(false);
						loginWithPassword();
					}
				}
			}
		});
		phoneInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				updateNextButtonState();
			}
		});
		
		passwordInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				updateNextButtonState();
			}
		});
	}
	
	final void updateNextButtonState() {
		nextButton.setBackgroundResource(R.drawable.register_next_btn_bg);
		nextButton.setEnabled(false);
		// Enabled only for a phone entry of at least 11 characters and a trimmed password of 8 to
		// 20 characters. For example, 11 digits with "abcd1234" enables it, while "abc" keeps it
		// disabled. The exact checks run on tap.
		if (!TextUtils.isEmpty(phoneInput.getText()) && phoneInput.getText().length() >= 11 && !TextUtils.isEmpty(passwordInput.getText()) && passwordInput.getText().toString().trim().length() >= 8 && passwordInput.getText().toString().trim().length() <= 20) {
			nextButton.setBackgroundResource(R.drawable.logout_btn_bg_yellow);
			nextButton.setEnabled(true);
		}
	}

	final boolean checkPhoneNumber() {
		String txt = phoneInput.getText().toString().trim();
		// Requires exactly 11 characters after trimming, a leading '1', and all digits according
		// to AppUtils.isNumeric. Otherwise a toast explains the rule and false is returned.
		if (txt != null && txt.length() == 11 && txt.charAt(0) == '1' && AppUtils.isNumeric(txt)) {
			return true;
		} else {
			AppUtils.showToast("手机号应该为以\"1\"开头的11位数字", false);
			return false;
		}
	}
	final boolean checkPassword() {
		// Checks run in this order: non-empty, at least 8 characters untrimmed, no space, no
		// Chinese characters. The first failure shows its own toast. There is no upper limit here;
		// the limit of 20 only gates the button, and it is applied to trimmed text.
		final String input = passwordInput.getText().toString();
		if (!TextUtils.isEmpty(input)) {
			if (input.length() >= 8) {
				if (input.contains(" ")) {
					AppUtils.showToast("密码不能包含空格", false);
					return false;
				} else {
					if (!AppUtils.containsChinese(input)) {
						return true;
					} else {
						AppUtils.showToast("密码不能包含中文字符", false);
						return false;
					}
				}
			} else {
				AppUtils.showToast("密码至少需要8位", false);
				return false;
			}
		} else {
			AppUtils.showToast("请正确填写密码", false);
			return false;
		}
	}

	final void loginWithPassword() {
		// The Runnable reads both fields when it runs, not when it is queued. The outcome is
		// reported through loginCallback.
		runTask(new Runnable() {
			@Override
			public void run() {
				AccountLoginInfo info = new AccountLoginInfo();
				info.account = phoneInput.getText().toString();
				info.password = passwordInput.getText().toString();
				info.action = "login_account_username";
				AccountLoginRequest.doAccountLoginWithPwd(info, LoginFragment.this, loginCallback);
			}
		});
	}

	final void loginWithVerifyCode() {
		runTask(new Runnable() {
			@Override
			public void run() {
				AccountLoginInfo info = new AccountLoginInfo();
				info.account = phoneInput.getText().toString();
				info.verifyCode = passwordInput.getText().toString();
				info.action = "login_account_verify_code";
				AccountLoginRequest.doAccountLoginWithVerifyCode(info, LoginFragment.this, loginCallback);
			}
		});
	}
	
	@Override
	public View createTitleRightView(Context context, ViewGroup parent) {
		// The title bar's right-hand text button opens the registration screen.
		TextView nextStep = TitleBarUtils.createTextButton(getActivity());

		nextStep.setText("注册");
		nextStep.setTextColor(getActivity().getResources().getColor(R.color.stamp_category_content_divider_bg));
		nextStep.setTextSize(15);
		nextStep.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RegisterFragment.startRegister(getActivity());
			}
		});
		return nextStep;
	}

	Handler mainHandler = new Handler(Looper.getMainLooper());

	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Guarded because the fragment may already be detached when the broadcast arrives.
			if (getActivity() != null) {
				getActivity().finish();
			}
		}
	};
	
	private BroadcastReceiver accountNotExistReceiver =new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			//退出密码输入界面
			if (getActivity() != null) {
				// Finishes the host activity first, then launches registration with whatever
				// getActivity() returns.
				getActivity().finish();
			}
			//进入注册界面
			RegisterFragment.startRegister(getActivity());
		}
	};
	
	/**
	 * onSuccess calls broadcastFinish(true), which also sends finishLoginAction, so this screen
	 * closes through finishReceiver. Every failure path re-enables the button, but only onFailure
	 * and onNetFail show a toast.
	 */
	final AccountLoginListener loginCallback = new AccountLoginListener() {

		@Override
		public void onSuccess(Object ret) {
			ActionStack.INSTANCE.broadcastFinish(true);
		}

		@Override
		public void onProgress(int percent) {

		}

		@Override
		public void onFailure(Throwable error, int errorCode, String msg) {
			nextButton.setEnabled(true);
			AppUtils.showToast(msg, false);
		}

		@Override
		public void onNetFail() {
			nextButton.setEnabled(true);
			AppUtils.showToast("网络异常，请检查网络连接", false);
		}
		
		@Override
		public void onUserInfoVersionError(Throwable error, int errorCode,
				String msg) {
			nextButton.setEnabled(true);
		}
		
		@Override
		public void onEncrypError() {
			nextButton.setEnabled(true);
		}

	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The getActivity() check covers a fragment that is already detached. The receivers
		// themselves are assigned at construction and never reassigned.
		if(getActivity() != null && accountNotExistReceiver != null){
			getActivity().unregisterReceiver(accountNotExistReceiver);
		}
		
		if(getActivity() != null && finishReceiver != null){
			getActivity().unregisterReceiver(finishReceiver);
		}
	}
}
