/* Stand-in for the upload SDK's repackaged (obfuscated) Apache HttpClient/httpmime: httpmime's MultipartEntity. writeTo goes through a(OutputStream), so a subclass that
 * overrides a(OutputStream) sees every byte written. */
package a.a.a.a.f.a;

import a.a.a.a.f.a.a.c;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class g extends MultipartEntity {

	public g(d mode) {
		super(HttpMultipartMode.valueOf(mode.name()));
	}

	/** addPart(name, body) */
	public void a(String name, c body) {
		addPart(name, body);
	}

	/** writeTo(out) */
	public void a(OutputStream out) throws IOException {
		super.writeTo(out);
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		a(out);
	}
}
