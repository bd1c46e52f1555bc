/* Stand-in for the upload SDK's repackaged (obfuscated) Apache HttpClient/httpmime: httpmime's FileBody. */
package a.a.a.a.f.a.a;

import java.io.File;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.FileBody;

public class e extends FileBody implements c {

	public e(File file, String mimeType) {
		super(file, ContentType.create(mimeType));
	}
}
