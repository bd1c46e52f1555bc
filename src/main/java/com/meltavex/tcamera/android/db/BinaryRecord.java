/*
 * Plain holder for a row id, a time value and a byte array, stored as given.
 */
package com.meltavex.tcamera.android.db;

public class BinaryRecord {
	private long rowId;
	private long time;
	private byte[] data;

	public long getRowId() {
		return rowId;
	}

	public void setRowId(long rowId) {
		this.rowId = rowId;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public byte[] getData() {
		return data;
	}
}
