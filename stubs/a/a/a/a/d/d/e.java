/* Stand-in for the upload SDK's repackaged (obfuscated) Apache HttpClient/httpmime: SSLSocketFactory. */
package a.a.a.a.d.d;

import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;

public final class e {

	/** SSLSocketFactory.getSocketFactory() */
	public static SocketFactory a() {
		return SSLSocketFactory.getSocketFactory();
	}
}
