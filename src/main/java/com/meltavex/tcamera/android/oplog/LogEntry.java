package com.meltavex.tcamera.android.oplog;

/**
 * One operation record. The database row id, not the time stamp, is the primary key, so two entries
 * made in the same millisecond are both kept.
 */
public class LogEntry {
  long id;  // 数据库主键
  long timeStamp;  // 毫秒
  long uid;
  String opKey;
  String lParam;
  String rParam;
  String extra;
  int added;  // values placed by LogBuilder.add

  LogEntry(String op) {
    opKey = op;
    timeStamp = System.currentTimeMillis();
  }

  /**
   * Replaces '|' and '.' because they separate fields and records in the upload string.
   */
  private String escape(String str) {
    if (str == null) {
      return "";
    } else {
      if (str.indexOf('|') >= 0) {
        str = str.replaceAll("\\|", "-v_");
      }
      if (str.indexOf('.') >= 0) {
        str = str.replaceAll("\\.", "-d_");
      }
      return str;
    }
  }

  /**
   * Always yields four '|'-separated fields, with nulls as empty strings; the time stamp and uid
   * are not included.
   */
  String serialize() {
    StringBuilder sb = new StringBuilder(8);
    sb.append(escape(opKey)).append('|');
    sb.append(escape(lParam)).append('|');
    sb.append(escape(rParam)).append('|');
    sb.append(escape(extra));
    return sb.toString();
  }
}
