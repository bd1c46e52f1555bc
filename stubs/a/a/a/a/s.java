/* Stand-in for the upload SDK's repackaged (obfuscated) Apache HttpClient/httpmime: HttpResponse. It hands on to the served httpclient's response. */
package a.a.a.a;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public class s {

	private final HttpResponse response;

	public s(HttpResponse response) {
		this.response = response;
	}

	/** getStatusLine() */
	public ae a() {
		return new ae(response.getStatusLine());
	}

	/** getEntity() */
	public HttpEntity b() {
		return response.getEntity();
	}
}
