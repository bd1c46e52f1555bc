/* Stand-in for the upload SDK's repackaged (obfuscated) Apache HttpClient/httpmime: a pooling client connection manager. */
package a.a.a.a.g.c;

import org.apache.http.impl.conn.PoolingClientConnectionManager;

public class m extends PoolingClientConnectionManager {

	public m(a.a.a.a.d.c.g registry) {
		super(registry.registry());
	}

	/** setMaxTotal(max) */
	public void a(int max) {
		setMaxTotal(max);
	}
}
