package com.meltavex.tcamera.android.publisher.camera;

import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.meltavex.filter.gpuimage.FilterViewBinder;
import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.utils.CameraPrefs;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Hides the camera controls, starts video and audio capture, and drives a 10 ms progress timer
 * until maxRecordTime ticks.
 */
class StartRecordingRunnable implements Runnable {

  final CameraActivity activity;

  StartRecordingRunnable(CameraActivity cameraActivity) {
    activity = cameraActivity;
  }

  @Override
  public void run() {
    activity.topLayout.setVisibility(View.INVISIBLE);
    activity.findViewById(R.id.stamp_button_layout).setVisibility(View.INVISIBLE);
    activity.findViewById(R.id.filter_button_layout).setVisibility(View.INVISIBLE);

    activity.recordingFinished = true;

    // Video capture starts before audio, and both start before recording is flagged true.
    activity.startRecording();
    activity.audioRecorder.start();
    FilterViewBinder.onRecordingStarted();

    activity.recording = true;
    activity.recordStartTime = System.currentTimeMillis();
    Log.e("CameraActivity", "startDecodeMp4 before");
    
    activity.videoProgress.setProgress(0);
    activity.videoTimeLayout.setVisibility(View.VISIBLE);

    activity.videoTick = 0;
    activity.recordTimer = new Timer();
    // Runs on the Timer thread, not the UI thread; each tick is 10 ms, so maxRecordTime 1000 gives
    // ten seconds.
    activity.recordTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        activity.videoTick++;
        activity.videoProgress.setProgress(activity.videoTick);
        // Equality, not >=, so the stop sequence runs once; the timer is cancelled inside this
        // branch.
        if (activity.videoTick == activity.maxRecordTime) {
          // The touch timer and task are dropped first so a long press can't restart recording
          // after the automatic stop.
          if (activity.touchTimer != null) {
            activity.touchTimer.purge();
            activity.touchTimer.cancel();
          }
          activity.touchTimer = null;
          if (activity.touchTask != null) {
            activity.touchTask.cancel();
          }
          activity.touchTask = null;

          activity.recordingFinished = false;
          if (activity.audioRecorder != null) {
            activity.audioRecorder.stop(false);
          }
          activity.recording = false;
          activity.stopRecording();
          activity.recordTimer.cancel();
          activity.recordEndTime = System.currentTimeMillis();
          // Only this progress reset is posted to the UI thread; the tick updates above call the
          // view from the Timer thread.
          activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
              activity.videoProgress.setProgress(0);
            }

          });
          activity.openVideoResult();
          activity.touchMillis = 0;
        }
      }
    }, 0, 10);

    // 拍第一个视频的时候加一个特效动画引导
    CameraPrefs cameraPrefs = new CameraPrefs(TCameraApplication.getContext());
    boolean isOpenCamera = cameraPrefs.isFirstOpenVideo();
    if (isOpenCamera) {
      activity.videoRecordingGuide.setVisibility(View.VISIBLE);
      Animation animation = AnimationUtils.loadAnimation(activity.context, R.anim.camera_guide_anim);
      activity.videoRecordingGuide.startAnimation(animation);
    }
  }
}
