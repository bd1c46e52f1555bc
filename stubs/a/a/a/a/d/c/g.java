/* Stand-in for the upload SDK's repackaged (obfuscated) Apache HttpClient/httpmime: SchemeRegistry (final in the served httpclient, so this holds one). */
package a.a.a.a.d.c;

import org.apache.http.conn.scheme.SchemeRegistry;

public class g {

	private final SchemeRegistry registry = new SchemeRegistry();

	/** register(scheme) */
	public void a(d scheme) {
		registry.register(scheme.scheme);
	}

	/** The registry itself. */
	public SchemeRegistry registry() {
		return registry;
	}
}
