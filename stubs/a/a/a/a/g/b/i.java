/* Stand-in for the upload SDK's repackaged (obfuscated) Apache HttpClient/httpmime: DefaultHttpClient. */
package a.a.a.a.g.b;

import java.io.IOException;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

public class i extends DefaultHttpClient implements a.a.a.a.b.j {

	public i(ClientConnectionManager manager, HttpParams params) {
		super(manager, params);
	}

	/** execute(request) */
	@Override
	public a.a.a.a.s a(HttpUriRequest request) throws IOException {
		return new a.a.a.a.s(execute(request));
	}
}
