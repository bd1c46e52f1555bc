/* Stand-in for the upload SDK's repackaged (obfuscated) Apache HttpClient/httpmime: HttpConnectionParams. */
package a.a.a.a.j;

import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class c {

	/** setConnectionTimeout(params, ms) */
	public static void c(HttpParams params, int timeout) {
		HttpConnectionParams.setConnectionTimeout(params, timeout);
	}

	/** setSoTimeout(params, ms) */
	public static void a(HttpParams params, int timeout) {
		HttpConnectionParams.setSoTimeout(params, timeout);
	}
}
