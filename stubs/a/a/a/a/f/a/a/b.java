/* Stand-in for the upload SDK's repackaged (obfuscated) Apache HttpClient/httpmime: httpmime's ByteArrayBody. */
package a.a.a.a.f.a.a;

import org.apache.http.entity.mime.content.ByteArrayBody;

public class b extends ByteArrayBody implements c {

	public b(byte[] data, String fileName) {
		super(data, fileName);
	}
}
