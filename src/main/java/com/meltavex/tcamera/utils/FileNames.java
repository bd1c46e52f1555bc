package com.meltavex.tcamera.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * Names (without extension) for uploaded files: the time to the millisecond plus a random
 * number.
 */
public class FileNames {

    private static final Random random = new Random();

    public static String generate() {
        // The format is 17 digits of time followed by 0 to 9999 with no padding. A new
        // SimpleDateFormat is made on each call because the class is not thread-safe. Two names
        // made in one millisecond can still collide.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + random.nextInt(10000);
    }
}
