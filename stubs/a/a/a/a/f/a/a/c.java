/* Stand-in for the upload SDK's repackaged (obfuscated) Apache HttpClient/httpmime: httpmime's ContentBody. */
package a.a.a.a.f.a.a;

import org.apache.http.entity.mime.content.ContentBody;

public interface c extends ContentBody {
}
