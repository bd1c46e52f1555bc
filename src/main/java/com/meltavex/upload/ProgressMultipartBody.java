package com.meltavex.upload;

import java.io.IOException;
import java.io.OutputStream;

public class ProgressMultipartBody extends a.a.a.a.f.a.g {

	private final ProgressListener listener;

	public ProgressMultipartBody(a.a.a.a.f.a.d mode, ProgressListener listener) {
		super(mode);
		this.listener = listener;
	}
	
	@Override
	public void a(OutputStream out) throws IOException {
		ProgressOutputStream pos = new ProgressOutputStream(out, listener);
		super.a(pos);
	}
}
