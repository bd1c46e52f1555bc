/* Stand-in for the upload SDK's repackaged (obfuscated) Apache HttpClient/httpmime: httpmime's StringBody. */
package a.a.a.a.f.a.a;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.mime.content.StringBody;

public class f extends StringBody implements c {

	public f(String text) throws UnsupportedEncodingException {
		super(text);
	}
}
