package com.meltavex.tcamera.android.utils;

/**
 * CrashHandler 在生成crash日志时，可能需要收集user_id 和 app_version.
 */
public interface CrashInfoProvider {

    /**
     * Version string to record in crash logs.
     */
    public String getAppVersion();

    /**
     * User id to record in crash logs.
     */
    public String getUserId();

}
