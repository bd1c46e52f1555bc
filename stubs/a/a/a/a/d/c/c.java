/* Stand-in for the upload SDK's repackaged (obfuscated) Apache HttpClient/httpmime: PlainSocketFactory. */
package a.a.a.a.d.c;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;

public final class c {

	/** PlainSocketFactory.getSocketFactory() */
	public static SocketFactory a() {
		return PlainSocketFactory.getSocketFactory();
	}
}
