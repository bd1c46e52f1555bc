/* Stand-in for the upload SDK's repackaged (obfuscated) Apache HttpClient/httpmime: HttpPost. */
package a.a.a.a.b.a;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;

public class h extends HttpPost {

	public h(String uri) {
		super(uri);
	}

	/** setEntity(entity) */
	public void a(HttpEntity entity) {
		setEntity(entity);
	}

	/** abort() */
	public void i() {
		abort();
	}

	/** releaseConnection() */
	public void l() {
		releaseConnection();
	}
}
