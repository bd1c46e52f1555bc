/*
 * Computes the MD5 hash of a string as a lowercase hex string, using one shared MessageDigest.
 */
package com.meltavex.tcamera.android.utils;

import java.security.MessageDigest;

public class Md5Util {
  private static MessageDigest digest = null;
  private static boolean initialized = false;

  public static String md5(String s) {
    return computeMd5(s);
  }

  private static final String[] hexDigits = new String[] { "0", "1", "2", "3",
      "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };

  private static String byteToHex(byte b) {
    // Turns the signed byte into 0..255; e.g. -1 becomes 255, which gives "f"+"f" = "ff", and 10
    // gives "0a".
    int j = b;
    if (j < 0) {
      j += 256;
    }

    return hexDigits[(j / 16)] + hexDigits[(j % 16)];
  }

  public static String bytesToHex(byte[] bytes) {
    StringBuffer hexString = new StringBuffer();
    for (int i = 0; i < bytes.length; i++) {
      hexString.append(byteToHex(bytes[i]));
    }

    return hexString.toString();
  }

  /**
   * Synchronized because the single static MessageDigest holds state between calls and must not be
   * used by two threads at once.
   */
  public synchronized static String computeMd5(String str) {
    // The lookup is attempted only once; if it failed, digest stays null for every later call.
    if (!(initialized)) {
      initialized = true;
      try {
        Md5Util.digest = MessageDigest.getInstance("MD5");
      } catch (Exception e) {
      }
    }
    // Without an MD5 digest the input string is returned unchanged, not a hash.
    if (digest == null) {
      return str;
    }

    // getBytes() uses the platform default charset, so the hash depends on that encoding for
    // non-ASCII text.
    byte[] bytes = digest.digest(str.getBytes());
    String result = null;
    try {
      result = bytesToHex(bytes);
    } catch (Exception e) {
    }
    return result;
  }
}
