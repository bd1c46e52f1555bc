/*
 * Turns a batch of log entries into one string with records joined by '.', signs it with an MD5 of
 * that string plus DeviceInfo.secretKey, and sends both through ApiClient.opLog.
 */
package com.meltavex.tcamera.android.oplog;

import com.meltavex.tcamera.android.utils.DeviceInfo;
import com.meltavex.tcamera.api.ApiClient;
import com.meltavex.tcamera.android.utils.Md5Util;

import java.util.Collection;

public class LogUploader {

    LogUploader() {
    }

    private String sign(String data) {
        final String token = Md5Util.md5(data + DeviceInfo.secretKey);
        return token;
    }

    private String serialize(Collection<LogEntry> entries) {
        // The capacity assumes about 25 characters per entry; the builder grows if more are
        // needed.
        StringBuilder sb = new StringBuilder(entries.size() * 25);
        for (LogEntry entry : entries) {
            if (sb.length() > 0) {
                sb.append('.');
            }
            sb.append(entry.serialize());
        }
        return sb.toString();
    }

    void upload(Collection<LogEntry> entries) {
        final String message = serialize(entries);
        final String signature = sign(message);
        ApiClient.opLog(message, signature);
    }
}
