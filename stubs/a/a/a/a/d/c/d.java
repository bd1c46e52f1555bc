/* Stand-in for the upload SDK's repackaged (obfuscated) Apache HttpClient/httpmime: Scheme (final in the served httpclient, so this holds one). */
package a.a.a.a.d.c;

import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SocketFactory;

public class d {

	final Scheme scheme;

	public d(String name, int port, SocketFactory factory) {
		scheme = new Scheme(name, factory, port);
	}
}
