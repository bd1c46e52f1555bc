/*
 * Output stream filter that forwards each write unchanged and then reports the cumulative byte
 * count to the listener.
 */
package com.meltavex.upload;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ProgressOutputStream extends FilterOutputStream {
	private final ProgressListener listener;
	private long bytesWritten;
	
	public ProgressOutputStream(OutputStream out, ProgressListener listener) {
		super(out);
		this.listener = listener;
		bytesWritten = 0;
	}

	@Override
	public void write(int oneByte) throws IOException {
		out.write(oneByte);
		bytesWritten++;
		listener.onProgress(bytesWritten);
	}

	@Override
	public void write(byte[] buffer, int offset, int length) throws IOException {
		// Passes the whole range on in one call, unlike the FilterOutputStream default, which
		// writes and would report byte by byte.
		out.write(buffer, offset, length);
		bytesWritten += length;
		listener.onProgress(bytesWritten);
	}
	
}
