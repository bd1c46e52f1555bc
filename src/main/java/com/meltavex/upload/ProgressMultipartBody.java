/*
 * Multipart request body that wraps the output stream at write time, so that every byte it emits,
 * part headers included, is counted and reported to the listener.
 */
package com.meltavex.upload;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class ProgressMultipartBody extends MultipartEntity {

	private final ProgressListener listener;

	public ProgressMultipartBody(HttpMultipartMode mode, ProgressListener listener) {
		super(mode);
		this.listener = listener;
	}
	
	@Override
	public void writeTo(OutputStream out) throws IOException {
		ProgressOutputStream pos = new ProgressOutputStream(out, listener);
		super.writeTo(pos);
	}
}
