/*
 * A feedback screen where text is typed, a live counter shows its trimmed length against a 200
 * limit, and a submit action sends the text. After each edit the text watcher recomputes the
 * shared length field and recolours the submit button and counter for three ranges: under 10, over
 * the limit, and in between. submitFeedback gates on that same field, hides the keyboard, sends
 * the text through ApiClient, waits one second and closes the activity. The reply shows a toast
 * only when the response succeeds and its result field equals 1. The hint line gets fixed
 * character-range styling.
 */
package com.meltavex.tcamera.android.setting;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.base.BaseFragment;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.api.ApiClient;
import com.meltavex.tcamera.api.RequestContext;
import com.meltavex.tcamera.api.ResultCallback;
import com.meltavex.tcamera.utils.json.JsonObject;
import com.meltavex.tcamera.utils.json.JsonValue;

public class FeedbackFragment extends BaseFragment implements OnClickListener {
	private RelativeLayout backButton;
	TextView submitButton;
	EditText contentInput;
	TextView countView;
	private TextView hintView;
	/**
	 * Trimmed character count from the most recent edit. It stays 0 until the first edit, so
	 * submitting untouched input is rejected.
	 */
	int length;
	/**
	 * submitFeedback compares against the literal 200, so both limits have to change together.
	 */
	int maxLength = 200;

	private void initListeners() {
		backButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		contentInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Trimming means "  hello  " counts 5, and input of only spaces counts 0.
				length = contentInput.getText().toString().trim().length();
				countView.setText(length + "/" + maxLength);
				// Example: 9 characters give a grey button, 201 characters also give a grey button
				// plus a red counter, and anything from 10 to 200 enables the submit colour.
				if (length < 10) {
					submitButton.setTextColor(getResources().getColor(
							R.color.common_edit_text_text_hint));
					countView.setTextColor(getResources().getColor(
							R.color.stamp_category_content_divider_bg));
				} else if (length > maxLength) {
					submitButton.setTextColor(getResources().getColor(
							R.color.common_edit_text_text_hint));
					countView.setTextColor(getResources()
							.getColor(R.color.red));
				} else {
					submitButton.setTextColor(getResources().getColor(
							R.color.setting_feedback_submit_color));
					countView.setTextColor(getResources().getColor(
							R.color.stamp_category_content_divider_bg));
				}
			}
		});
	}

	private void submitFeedback() {
		// Only trimmed lengths from 10 to 200 inclusive pass this check.
		if (length == 0 || length < 10 || length > 200) {
			return;
		}
		((InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
				contentInput.getWindowToken(), 0);
		sendFeedback();
		// The request is not awaited, so this pause only delays closing the screen, and the toast
		// may arrive after the activity has finished.
		try {
			Thread.sleep(1000);
			getActivity().finish();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private void sendFeedback() {
		// The untrimmed text is sent, including any leading and trailing whitespace.
		ApiClient.addFeedback(contentInput.getText().toString(),
				new ResultCallback() {

					@Override
					public void onResult(RequestContext requestContext,
							JsonValue result) {
						// Non-object results, failed responses and any result other than 1 are
						// ignored silently.
						if (result instanceof JsonObject) {
							JsonObject json = (JsonObject) result;
							if (AppUtils.isResponseSuccess(requestContext, json)) {
								if (json.getLong("result") == 1) {
									AppUtils.showToast("感谢您的反馈，我们会尽快处理", false);
								}
							}
						}
					}
				});
	}

	private SpannableString buildHintText() {
		String textStr = "关注“小贴相机”官方微信公众号，";
		SpannableString spannable = new SpannableString(textStr);
		// End offsets are exclusive: characters 2 to 7 are enlarged by 8 percent, and characters 3
		// to 6 are also coloured black.
		spannable.setSpan(new RelativeSizeSpan(1.08f), 2, 8,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable.setSpan(new ForegroundColorSpan(Color.BLACK), 3, 7,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}

	@Override
	public void onClick(View view) {
		// Clicks are dispatched by view id, and any other id is ignored.
		switch (view.getId()) {
		case R.id.feedback_back:
			getActivity().finish();
			break;
		case R.id.feedback_submit:
			submitFeedback();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.setting_feed_back_layout, null);
		backButton = (RelativeLayout) rootView.findViewById(R.id.feedback_back);
		submitButton = (TextView) rootView.findViewById(R.id.feedback_submit);
		// The submit button starts grey because length is 0 until the text changes.
		submitButton.setTextColor(getResources().getColor(
				R.color.common_edit_text_text_hint));
		contentInput = (EditText) rootView.findViewById(R.id.feedback_text);
		countView = (TextView) rootView.findViewById(R.id.feedback_text_count);
		// The counter starts as "0/200" until the first edit.
		countView.setText(length + "/" + maxLength);
		hintView = (TextView) rootView.findViewById(R.id.text_line1);
		hintView.setText(buildHintText());
		initListeners();
		return rootView;
	}

}
