/*
 * Screen for entering an hour, minute and second. On a button tap all three are parsed, saved to
 * PreferenceStore and echoed back in the current-time label. The running PushService is then
 * stopped and an "action_start_push_service" broadcast is sent, followed by a success toast.
 * SettingFragment only offers this page in debug mode.
 */
package com.meltavex.tcamera.android.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.base.BaseFragment;
import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.message.PushService;
import com.meltavex.tcamera.android.utils.AppUtils;

public class PushConfigFragment extends BaseFragment implements View.OnClickListener {
    
    private EditText hourInput;
    private EditText minuteInput;
    private EditText secondInput;
    private TextView currentTimeView;
    
    private Button configButton;
    
    /**
     * Needs rootView already inflated, which onCreateView does before calling this. The label is
     * filled from the store before the button listener is set.
     */
    private void initViews(){
        hourInput = (EditText)rootView.findViewById(R.id.push_configure_hour);
        minuteInput = (EditText)rootView.findViewById(R.id.push_configure_minute);
        secondInput = (EditText)rootView.findViewById(R.id.push_configure_second);
        currentTimeView = (TextView)rootView.findViewById(R.id.current_push_time);
        configButton = (Button)rootView.findViewById(R.id.push_configure_configbtn);
        refreshTimeText();
        configButton.setOnClickListener(this);
    }
    
    private void refreshTimeText(){
         // Values are joined without padding, so hour 9, minute 5 and second 0 show as "9:5:0".
         currentTimeView.setText(PreferenceStore.getInstance().getHour() + ":" + PreferenceStore.getInstance().getMinute() + ":" + PreferenceStore.getInstance().getSecond());
    }
    @Override
    public void onClick(View view) {
        // All three fields are read before any is saved: an empty or non-numeric one saves nothing
        // and leaves the page as it is. No range check is applied.
        int hour, minute, second;
        try {
            hour = Integer.valueOf(hourInput.getText().toString());
            minute = Integer.valueOf(minuteInput.getText().toString());
            second = Integer.valueOf(secondInput.getText().toString());
        } catch (NumberFormatException e) {
            return;
        }
        // All three values are saved only after every field has parsed.
        PreferenceStore.getInstance().setHour(hour);
        PreferenceStore.getInstance().setMinute(minute);
        PreferenceStore.getInstance().setSecond(second);
        refreshTimeText();
        // The broadcast is built here and sent only after the service has been stopped.
        Intent intent = new Intent("action_start_push_service");
        Intent start_intent = new Intent(TCameraApplication.getContext(), PushService.class);
        // The service is stopped through the application context so the call does not depend on
        // this fragment's activity.
        TCameraApplication.getContext().stopService(start_intent);
        TCameraApplication.getContext().sendBroadcast(intent);
        AppUtils.showToast("设置成功", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, and initViews runs only afterwards because its lookups go
        // through rootView.
        rootView = inflater.inflate(R.layout.set_push_config_fragment, null);
        initViews();
        return rootView;
    }
}
