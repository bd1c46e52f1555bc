/*
 * Orders files oldest first by modification time. It returns only the sign of the long difference,
 * because the difference itself could overflow an int.
 */
package com.meltavex.tcamera.android.img.recycling;

import java.io.File;
import java.util.Comparator;

class LastModifiedComparator implements Comparator {

  @Override
  public int compare(Object lhs, Object rhs) {
    File left = (File) lhs;
    File right = (File) rhs;

    long diff = left.lastModified() - right.lastModified();

    if (diff < 0) {
      return -1;
    } else if (diff > 0) {
      return 1;
    } else {
      return 0;
    }
  }
}
