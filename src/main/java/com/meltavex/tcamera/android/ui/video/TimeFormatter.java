/*
 * Formats milliseconds as mm:ss: for example, 65000 gives 65 s, which becomes 01:05. Inputs of one
 * hour or more return 00:00.
 */
package com.meltavex.tcamera.android.ui.video;

public class TimeFormatter {
    /**
     * One builder is shared and cleared on every call, so calls must come one at a time.
     */
    private static final StringBuilder timeBuilder = new StringBuilder();

    public static String formatTime(long ms) {
        timeBuilder.delete(0, timeBuilder.length());
        if (ms >= 3600000) {
            return "00:00";
        }
        int s = (int) (ms / 1000);

        int m = s % 3600 / 60;
        s = s % 60;

        if (m < 10) {
            timeBuilder.append('0');
        }
        timeBuilder.append(m);
        timeBuilder.append(':');
        if (s < 10) {
            timeBuilder.append('0');
        }
        timeBuilder.append(s);

        return timeBuilder.toString();
    }
}
