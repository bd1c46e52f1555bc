/*
 * Checks LoginFragment and AccountLoginRequest against the server that the StubLogin rule runs.
 * register() first creates an account for PHONE through the verify-code API. submit() opens the
 * login screen in a TerminalActivity, types a phone and password, and taps the button. The tests
 * check a good login, an unknown number, how a wrong password and an unreachable server reach the
 * listener, and the validation of the input before anything is sent.
 */
package com.meltavex.tcamera.android.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.StubLogin;
import com.meltavex.tcamera.android.base.activity.TerminalActivity;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.api.ApiClient;
import com.meltavex.tcamera.api.RequestContext;
import com.meltavex.tcamera.api.ResultCallback;
import com.meltavex.tcamera.utils.json.JsonValue;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

	private static final String PHONE = "13800000021";
	/**
	 * The rule gives each test stub.server. register reads the issued verify code from it.
	 */
	@Rule
	public final StubLogin stub = new StubLogin();

	/**
	 * The callback arrives on another thread. done is volatile so the polling in StubLogin.await
	 * sees the write.
	 */
	private static class Reply implements ResultCallback {
		volatile boolean done;

		public void onResult(RequestContext requestContext, JsonValue jsonValue) {
			done = true;
		}

		void await() throws Exception {
			StubLogin.await(new Callable<Boolean>() {
				public Boolean call() {
					return done;
				}
			});
		}
	}

	/**
	 * The code request must finish before registering, since the code passed on is the one the
	 * server issued for PHONE.
	 */
	private void register() throws Exception {
		Reply code = new Reply();
		ApiClient.getVerifyCode(PHONE, code);
		code.await();
		Reply registered = new Reply();
		ApiClient.registerWithVerifyCode(PHONE, stub.server.verifyCodeFor(PHONE), "secret-pw", registered, null, false, 0);
		registered.await();
	}

	private TerminalActivity submit(String phone, String password) {
		LoginFragment.startLogin(RuntimeEnvironment.getApplication(), 0);
		TerminalActivity activity = StubLogin.startTerminal();
		((EditText) activity.findViewById(R.id.login_input_phone_number)).setText(phone);
		((EditText) activity.findViewById(R.id.login_input_password)).setText(password);
		// The button must be enabled once both fields are filled, or the click below would do
		// nothing.
		assertTrue(activity.findViewById(R.id.register_next_btn).isEnabled());
		activity.findViewById(R.id.register_next_btn).performClick();
		return activity;
	}

	@Test
	public void phoneAndPasswordLogInAndCloseTheScreen() throws Exception {
		register();
		// After a good login the screen finishes, and only then is the logged-in state checked.
		final TerminalActivity activity = submit(PHONE, "secret-pw");
		StubLogin.await(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
		assertTrue(AppUtils.isLoggedIn(activity));
	}

	@Test
	public void unknownPhoneGoesToRegistration() throws Exception {
		// No account was registered for this number. The screen finishes and starts a
		// TerminalActivity that hosts RegisterFragment.
		final TerminalActivity activity = submit("13800000099", "secret-pw");
		StubLogin.await(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(RegisterFragment.class.getName(), next.getStringExtra("arg_fragment_class_name"));
	}

	@Test
	public void unreachableServerIsReportedAsNoNetworkAndWrongPasswordAsRefusal() throws Exception {
		register();
		final StringBuilder events = new StringBuilder();
		AccountLoginListener listener = new AccountLoginListener() {
			public void onSuccess(Object ret) {
				events.append("ok;");
			}

			public void onProgress(int percent) {
			}

			public void onFailure(Throwable error, int errorCode, String msg) {
				events.append("refused " + errorCode + ";");
			}

			public void onNetFail() {
				events.append("no network;");
			}

			public void onUserInfoVersionError(Throwable error, int errorCode, String msg) {
			}

			public void onEncrypError() {
			}
		};
		AccountLoginInfo info = new AccountLoginInfo();
		info.account = PHONE;
		info.password = "wrong-pw-1";
		// The first attempt reaches the server with a wrong password, which comes back through
		// onFailure with code 10002.
		AccountLoginRequest.doAccountLoginWithPwd(info, null, listener);
		StubLogin.await(new Callable<Boolean>() {
			public Boolean call() {
				return events.length() > 0;
			}
		});
		String server = ApiClient.baseUrl;
		// Port 1 on loopback does not answer, so the second attempt goes to onNetFail instead of
		// onFailure.
		ApiClient.baseUrl = "http://127.0.0.1:1/api";
		AccountLoginRequest.doAccountLoginWithPwd(info, null, listener);
		StubLogin.await(new Callable<Boolean>() {
			public Boolean call() {
				// Wait until both events are recorded. The split on ";" gives 2 only after the
				// second one.
				return events.toString().split(";").length == 2;
			}
		});
		// baseUrl is static, and it is put back before asserting.
		ApiClient.baseUrl = server;
		assertEquals("refused 10002;no network;", events.toString());
	}

	@Test
	public void badPhoneOrPasswordIsNotSent() {
		// A number that does not start with 1 is refused with a toast. A password with a space is
		// refused too. In both cases the button stays enabled for another try.
		TerminalActivity activity = submit("23800000021", "secret-pw");
		assertEquals("手机号应该为以\"1\"开头的11位数字", ShadowToast.getTextOfLatestToast());
		activity = submit(PHONE, "secret pw");
		assertEquals("密码不能包含空格", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.findViewById(R.id.register_next_btn).isEnabled());
	}
}
