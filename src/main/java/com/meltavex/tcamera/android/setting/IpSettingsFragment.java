/*
 * A settings screen for switching the server base address used by ApiClient. It shows the current
 * address, and then wires five preset text views and a save button for a custom input field. Each
 * handler takes its source text, trimmed, and applies it the same way: it assigns the static
 * ApiClient.baseUrl, stores the value through both CameraPrefs.setTestApiUrl and
 * PreferenceStore.setIp, and updates the displayed address. All wiring happens in initViews,
 * called from onCreateView after inflation, so rootView must already be set.
 */
package com.meltavex.tcamera.android.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.base.BaseFragment;
import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.utils.CameraPrefs;
import com.meltavex.tcamera.android.utils.DeviceInfo;
import com.meltavex.tcamera.api.ApiClient;

public class IpSettingsFragment extends BaseFragment {
	TextView currentIpView;
	TextView ipView1;
	TextView ipView2;
	TextView ipView3;
	TextView testView;
	TextView xianShangView;
	private TextView uidView;
	EditText customIpInput;
	private ImageView saveButton;

	private void initViews() {
		currentIpView = (TextView) rootView.findViewById(R.id.current_ip_tv);
		// The displayed address is read once here and afterwards updated only by the handlers
		// below.
		currentIpView.setText(ApiClient.baseUrl);
		uidView = (TextView) rootView.findViewById(R.id.current_uid);
		// The label is followed by DeviceInfo.startTime as it stands.
		uidView.setText("当前的uid是: " + DeviceInfo.startTime);
		ipView1 = (TextView) rootView.findViewById(R.id.ipMC1);
		ipView1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each preset's own label text is the address it applies, so editing the layout
				// text changes where requests go.
				String ip = ipView1.getText().toString().trim();
				// The static field changes for the whole process at once. The next two calls
				// persist the value in two separate stores.
				ApiClient.baseUrl = ip;
				new CameraPrefs(TCameraApplication.getInstance()).setTestApiUrl(ip);
				PreferenceStore.getInstance().setIp(ip);
				currentIpView.setText(ip);
			}
		});
		ipView2 = (TextView) rootView.findViewById(R.id.ipMC2);
		ipView2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String ip = ipView2.getText().toString().trim();
				ApiClient.baseUrl = ip;
				new CameraPrefs(TCameraApplication.getInstance()).setTestApiUrl(ip);
				PreferenceStore.getInstance().setIp(ip);
				currentIpView.setText(ip);
			}
		});
		ipView3 = (TextView) rootView.findViewById(R.id.ipMC3);
		ipView3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String ip = ipView3.getText().toString().trim();
				ApiClient.baseUrl = ip;
				new CameraPrefs(TCameraApplication.getInstance()).setTestApiUrl(ip);
				PreferenceStore.getInstance().setIp(ip);
				currentIpView.setText(ip);
			}
		});
		testView = (TextView) rootView.findViewById(R.id.test_TV);
		testView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String ip = testView.getText().toString().trim();
				ApiClient.baseUrl = ip;
				new CameraPrefs(TCameraApplication.getInstance()).setTestApiUrl(ip);
				PreferenceStore.getInstance().setIp(ip);
				currentIpView.setText(ip);
			}
		});
		xianShangView = (TextView) rootView.findViewById(R.id.xian_shang);
		xianShangView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String ip = xianShangView.getText().toString().trim();
				ApiClient.baseUrl = ip;
				new CameraPrefs(TCameraApplication.getInstance()).setTestApiUrl(ip);
				PreferenceStore.getInstance().setIp(ip);
				currentIpView.setText(ip);
			}
		});
		customIpInput = (EditText) rootView.findViewById(R.id.zi_ding_yi);
		saveButton = (ImageView) rootView.findViewById(R.id.save_zidingyi);
		saveButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The typed text is applied without any check, even when the field is empty.
				String ip = customIpInput.getText().toString().trim();
				ApiClient.baseUrl = ip;
				new CameraPrefs(TCameraApplication.getInstance()).setTestApiUrl(ip);
				PreferenceStore.getInstance().setIp(ip);
				currentIpView.setText(ip);
				((InputMethodManager) getActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
						customIpInput.getWindowToken(), 0);
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated with no parent, and initViews depends on rootView being assigned
		// here first.
		rootView = inflater.inflate(R.layout.set_ip_fragment, null);
		initViews();
		return rootView;
	}

}
